/*
 * Starts the main window, presses Restart, waits up to 60 s for the restart progress dialog to
 * close, then checks that the modem has a fresh link-up and that status polling shows Operational
 * and the 8000 rate again.
 */
package ethernet;

import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;

import org.junit.Test;

public class MainRestartTest extends ModemTest {

    @Test
    public void restartRestartsTheModemAndPollingGoesOn() throws Exception {
        final frmADIEthernet frame = new frmADIEthernet();
        waitFor("operational", 30000, () -> texts(frame).contains("Operational"));
        click(frame.getContentPane(), Resources.getString("Main.btnRestart"));
        final JDialog progress = dialog(Resources.getString("GeneralRestart"));
        waitFor("restart done", 60000, () -> !progress.isShowing());
        assertTrue(status().getLinkUpTime() < 60);
        waitFor("operational again", 30000, () -> texts(frame).contains("Operational") && texts(frame).contains("8000"));
    }
}
