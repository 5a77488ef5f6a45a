// Stand-in for the Windows tray library, which no registry serves: only the members the program
// calls, backed by java.awt.SystemTray where it is supported.
package traylib;

public interface TrayIconCallback {
    int callback(int message);
}
