/*
 * Holds the main window given at construction and calls its AdminPage from keyPressed only when T
 * comes with both Control and Shift held; any other key is ignored.
 */
package ethernet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Ctrl+Shift+T on the main window opens the technician window.
 */
public class TechnicianKeyAdapter extends KeyAdapter {
    private frmADIEthernet frame;

    public TechnicianKeyAdapter(frmADIEthernet frame) {
        this.frame = frame;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_T && e.isControlDown() && e.isShiftDown())
            frame.AdminPage();
    }
}
