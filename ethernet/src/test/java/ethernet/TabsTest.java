/*
 * Loads each information tab straight from the ModemStandIn and reads back the shown values by
 * caption through valueOf, which pairs a caption with the text the same number of places further
 * on in the values panel. Expected figures follow the modem's default properties: serial number,
 * counters, CMV values and the VPI/VCI list. One test first writes 16 bytes into the parameter
 * block at offset 512 so that the CMV list tab has an entry to show.
 */
package ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ValneTra.ETHCommand;

public class TabsTest extends ModemTest {

    @Test
    public void aboutTabReadsTheModemInDataPump() {
        // Values on this tab begin with a blank, so the expected strings do too.
        tabAbout tab = new tabAbout(true);
        tab.LoadValues();
        assertEquals(" SN00000001", valueOf(tab, "Serial number:"));
        assertEquals(" 1.72", valueOf(tab, "Software version:"));
        assertEquals(" Annex A Splitter, no option", valueOf(tab, "Splitter type:"));
        assertEquals(" 00-0a-0b-0c-0d-0e", valueOf(tab, "MAC address:"));
        assertEquals(" Auto-Negotiation", valueOf(tab, "Ethernet mode:"));
    }

    @Test
    public void atmTabShowsTheStatusCounters() {
        tabATM tab = new tabATM();
        tab.LoadValues();
        assertEquals("123456", valueOf(tab, "RX cells:"));
        assertEquals("4", valueOf(tab, "TX OAM cells:"));
        assertEquals("2", valueOf(tab, "F4 loopback segment TX:"));
        assertEquals("35", valueOf(tab, "Detected VCI:"));
        assertEquals("1", valueOf(tab, "RX dropped cells (fast):"));
        // Only the prefix is compared, since the seconds keep counting between the modem's reply
        // and the check.
        assertTrue(valueOf(tab, "Link-up time:").startsWith("0 Days 01:00:"));
    }

    @Test
    public void statusPhysicalAndErrorTabsShowTheCMVs() {
        tabStatus status = new tabStatus();
        status.LoadValues();
        assertEquals("Data pump & OAM", valueOf(status, "Modem state:"));
        assertEquals("0x02", valueOf(status, "Line type:"));
        assertEquals("8000", valueOf(status, "DSL rate down (kbit/s):"));
        assertEquals("1024", valueOf(status, "DSL rate up (kbit/s):"));
        assertEquals("Fast", valueOf(status, "Latency path down:"));
        assertEquals("Interleaved", valueOf(status, "Latency path up:"));
        // The API version is compared with ETHCommand's own constant, not with a value from the
        // modem.
        assertEquals(ETHCommand.ApiVersionStr, valueOf(status, "API version:"));

        tabPhysical physical = new tabPhysical();
        physical.LoadValues();
        assertEquals("12", valueOf(physical, "SNR margin down:"));
        assertEquals("15", valueOf(physical, "Attenuation up:"));
        assertEquals("1", valueOf(physical, "Framing mode:"));
        assertEquals("4", valueOf(physical, "Interleave delay up:"));

        tabDSLErrors errors = new tabDSLErrors();
        errors.LoadValues();
        assertEquals("5", valueOf(errors, "CRC errors down:"));
        assertEquals("3", valueOf(errors, "CRC errors up:"));
        assertEquals("7", valueOf(errors, "Corrected RS errors:"));
        assertEquals("0x0c", valueOf(errors, "Cell delineation:"));
    }

    @Test
    public void configurationTabReadsTheParameters() {
        tabConfiguration tab = new tabConfiguration();
        tab.LoadValues();
        List<String> t = texts(tab);
        // t.toString() is the failure message, listing every text shown when the address is
        // missing.
        assertTrue(t.toString(), t.contains("10.0.0.138"));
        assertTrue(t.contains("8"));
        assertTrue(t.contains("35"));
    }

    @Test
    public void vpiVciAndCmvListsAreRead() {
        // Writes through the same test-mode upload and download the list tabs use, before either
        // tab loads its values.
        setParameters(512, new byte[] {0x5C, 0x53, 0x10, 0x11, (byte) 0xDC, (byte) 0xDC, 'A', 'R', 'E', 'T', 0x2C, 0x01, 0x34, 0x12, 0x78, 0x56});

        tabVPIVCI vpivci = new tabVPIVCI();
        vpivci.LoadValues();
        List<String> t = texts(vpivci);
        // indexOfSubList needs the six texts side by side in this order: row number, VPI and VCI
        // of two rows in turn.
        assertTrue(t.toString(), Collections.indexOfSubList(t, Arrays.asList("1", "8", "35", "2", "0", "35")) >= 0);

        tabCMVList cmvList = new tabCMVList();
        cmvList.LoadValues();
        t = texts(cmvList);
        // The entry must follow its row number "1" directly.
        assertTrue(t.toString(), Collections.indexOfSubList(t, Arrays.asList("1", "CW RATE 300 12345678")) >= 0);
    }

    @Test
    public void pipeLockTabShowsTheBridgeState() {
        // texts() marks a selected button with a leading "*", so "*Off" is the current bridge
        // state and "On" the choice not taken.
        tabPipeLock tab = new tabPipeLock(true, null);
        tab.LoadValues();
        List<String> t = texts(tab);
        assertTrue(t.toString(), t.contains("*Off"));
        assertTrue(t.contains("On"));
    }
}
