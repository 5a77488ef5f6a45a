// Stand-in for the Windows tray library, which no registry serves: only the members the program
// calls, backed by java.awt.SystemTray where it is supported.
package traylib;

import java.awt.PopupMenu;

/**
 * The tray icon's menu. The AWT menu is made on first use, so building the menu costs nothing
 * where there is no tray.
 */
public class TrayIconPopup {
    private PopupMenu menu;
    private java.util.Vector items = new java.util.Vector();

    public void addMenuItem(TrayIconPopupSimpleItem item) {
        items.add(item);
    }

    PopupMenu getMenu() {
        if (menu == null) {
            menu = new PopupMenu();
            for (int i = 0; i < items.size(); i++) {
                TrayIconPopupSimpleItem item = (TrayIconPopupSimpleItem) items.get(i);
                if (item instanceof TrayIconPopupSeparator)
                    menu.addSeparator();
                else
                    menu.add(item.item);
            }
        }
        return menu;
    }
}
