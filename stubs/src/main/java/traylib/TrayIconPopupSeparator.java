// Stand-in for the Windows tray library, which no registry serves: only the members the program
// calls, backed by java.awt.SystemTray where it is supported.
package traylib;

/**
 * A line between tray menu entries; it may be added more than once.
 */
public class TrayIconPopupSeparator extends TrayIconPopupSimpleItem {
    public TrayIconPopupSeparator() {
        super((java.awt.MenuItem) null);
    }
}
