// Stand-in for the Windows tray library, which no registry serves: only the members the program
// calls, backed by java.awt.SystemTray where it is supported and doing nothing where it is not.
package traylib;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;

public class WindowsTrayIcon {
    private TrayIcon icon;

    /**
     * Messages another running instance; -1 means there is none.
     */
    public static int sendWindowsMessage(String appName, int message) {
        return -1;
    }

    public static void initTrayIcon(String appName) {
    }

    public static void cleanUp() {
    }

    public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
        icon = new TrayIcon(image.getScaledInstance(width, height, Image.SCALE_DEFAULT));
    }

    public void setVisible(boolean visible) {
        if (!SystemTray.isSupported())
            return;
        try {
            if (visible)
                SystemTray.getSystemTray().add(icon);
            else
                SystemTray.getSystemTray().remove(icon);
        }
        catch (AWTException e) {
        }
    }

    public void setPopup(TrayIconPopup popup) {
        icon.setPopupMenu(popup == null ? null : popup.getMenu());
    }

    public void setImage(Image image, int width, int height) throws TrayIconException, InterruptedException {
        icon.setImage(image.getScaledInstance(width, height, Image.SCALE_DEFAULT));
    }

    public void setToolTipText(String tooltip) {
        icon.setToolTip(tooltip);
    }

    public void freeIcon() {
        setVisible(false);
    }

    public void addActionListener(ActionListener listener) {
        icon.addActionListener(listener);
    }
}
