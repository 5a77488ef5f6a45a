// Stand-in for the Windows tray library, which no registry serves: only the members the program
// calls, backed by java.awt.SystemTray where it is supported.
package traylib;

import java.awt.MenuItem;
import java.awt.event.ActionListener;

/**
 * A plain entry of the tray menu.
 */
public class TrayIconPopupSimpleItem {
    final MenuItem item;

    public TrayIconPopupSimpleItem(String text) {
        this(new MenuItem(text));
    }

    TrayIconPopupSimpleItem(MenuItem item) {
        this.item = item;
    }

    public void addActionListener(ActionListener listener) {
        item.addActionListener(listener);
    }

    public void setEnabled(boolean enabled) {
        item.setEnabled(enabled);
    }
}
