/*
 * Follows the main window from start to a lost link: it must show Operational with the 8000 and
 * 1024 rates and a selected Off button, open and close About showing the serial number, and show
 * Disconnected once the modem is stopped.
 */
package ethernet;

import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;

import org.junit.Test;

public class MainWindowTest extends ModemTest {

    @Test
    public void mainWindowReachesOperationalShowsAboutThenFallsBackToDisconnected() throws Exception {
        final frmADIEthernet frame = new frmADIEthernet();
        waitFor("operational with rates", 30000, () -> texts(frame).contains("Operational") && texts(frame).contains("8000")
                && texts(frame).contains("1024") && texts(frame).contains("*Off"));
        click(frame.getContentPane(), Resources.getString("Main.btnAbout"));
        final JDialog about = dialog(Resources.getString("AboutTitle"));
        assertTrue(texts(about).contains(" SN00000001"));
        click(about, Resources.getString("btnOK"));
        waitFor("about closed", 10000, () -> !about.isShowing());
        // stopModem sets modem to null, so the @After call that follows does nothing.
        stopModem();
        waitFor("disconnected", 90000, () -> texts(frame).contains("Disconnected"));
    }
}
