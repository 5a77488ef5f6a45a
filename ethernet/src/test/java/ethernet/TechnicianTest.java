/*
 * Opens the technician window with Ctrl+Shift+T on the main window and accepts the advice to lock
 * the pipe, after which the modem's bridge state must read PIPE_ON. It then restarts the modem
 * from that window, checks for a fresh link-up, closes the window and waits for the main window to
 * show Operational again.
 */
package ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ValneTra.ETHCommand;

public class TechnicianTest extends ModemTest {

    @Test
    public void technicianKeyLocksThePipeAndTheTechnicianWindowRestartsTheModem() throws Exception {
        final frmADIEthernet frame = new frmADIEthernet();
        waitFor("operational", 30000, () -> texts(frame).contains("Operational"));
        // The key event is dispatched on the event thread straight to the content pane, carrying
        // both the Ctrl and Shift masks with VK_T.
        SwingUtilities.invokeLater(() -> frame.getContentPane().dispatchEvent(new KeyEvent(frame.getContentPane(), KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_T, 'T')));
        answer(Resources.getString("RecommendLock"), 0);
        answer(Resources.getString("Admin.PipeLockDone"), 0);
        JDialog technician = dialog(Resources.getString("Administration"));
        assertEquals(ETHCommand.PIPE_ON, status().getBridgeState());

        click(technician, Resources.getString("Admin.Restart"));
        answer(Resources.getString("Admin.RestartDone"), 0);
        assertTrue(status().getLinkUpTime() < 60);
        click(technician, Resources.getString("Admin.Cancel"));
        waitFor("main window back", 30000, () -> frame.isShowing() && texts(frame).contains("Operational"));
    }
}
