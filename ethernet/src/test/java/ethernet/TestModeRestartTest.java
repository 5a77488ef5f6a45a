/*
 * Starts the modem in state 10, the state the ModemStandIn enters for test mode, and checks that
 * the main window reports test mode and then has the modem restarted, seen once a status reply's
 * second byte is no longer MS_TESTMODE.
 */
package ethernet;

import java.util.Properties;

import org.junit.Test;

import ValneTra.ETHCommand;
import modem.ModemStandIn;

public class TestModeRestartTest extends ModemTest {

    Properties modemProperties() throws Exception {
        Properties p = ModemStandIn.defaults();
        p.setProperty("state", "10");
        return p;
    }

    @Test
    public void aModemLeftInTestModeIsRestarted() throws Exception {
        // the parameter block's first byte, VPI 8, has bit 0x08 set: that asks for a restart
        final frmADIEthernet frame = new frmADIEthernet();
        waitFor("test mode shown", 30000, () -> texts(frame).contains(Resources.getString("ModemTest")));
        waitFor("restarted", 30000, () -> {
            // A new command is made on each poll, so every try scans for the modem again.
            ETHCommand command = command();
            return command.getModemStatus() == 1 && command.getData()[1] != ETHCommand.MS_TESTMODE;
        });
    }
}
