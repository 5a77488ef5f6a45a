// Stand-in for the Windows tray library, which no registry serves: only the members the program
// calls, backed by java.awt.SystemTray where it is supported.
package traylib;

public class TrayIconException extends Exception {
    public TrayIconException(String message) {
        super(message);
    }
}
