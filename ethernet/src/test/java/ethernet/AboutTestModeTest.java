/*
 * Sets the modem's state to 7 through modemProperties and checks that tabAbout(true) still fills
 * its serial, firmware and LED rows outside data pump.
 */
package ethernet;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

import ValneTra.ETHCommand;
import modem.ModemStandIn;

public class AboutTestModeTest extends ModemTest {

    Properties modemProperties() throws Exception {
        Properties p = ModemStandIn.defaults();
        p.setProperty("state", "7");
        return p;
    }

    @Test
    public void aboutTabReadsTheModemInTestModeOutsideDataPump() {
        tabAbout tab = new tabAbout(true);
        tab.LoadValues();
        assertEquals(" SN00000001", valueOf(tab, "Serial number:"));
        assertEquals(" 0x05100172", valueOf(tab, "Bridge firmware version:"));
        assertEquals(" on separate LEDs", valueOf(tab, "TX/RX indication:"));
        ETHCommand command = command();
        // Reading the status afterwards checks that loading the tab left the modem in its state.
        command.getModemStatus();
        assertEquals(ETHCommand.MS_AUTOCONFIG, command.getData()[1]);
    }
}
