/*
 * Checks the three block decoders of ValneTra against hand-built byte arrays. ATMStat is checked
 * field by field and for its length check. DynamicParameters and PermanentParameters must give
 * back through toByte the exact block they parsed, and spot checks compare the text their getters
 * make from chosen bytes.
 */
package ValneTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParametersTest {

    @Test
    public void atmStatDecodesTheDataPumpReply() {
        // Bytes 2 to 5 hold 0x00015F90, which is 90000 seconds, that is 1 day and 3600 seconds,
        // hence "1 Day 01:00:00". Bytes 10 to 13 set the top bit, so readInt gives a negative TX
        // count. Byte 15, 0xFA, reads unsigned as 250, and the last two bytes, 0x0D48, make the
        // timer 3400.
        byte[] reply = {0x04, 0x08, 0x00, 0x01, 0x5F, (byte) 0x90, 0x00, 0x00, 0x01, 0x00, (byte) 0x80, 0x00, 0x00, 0x02,
                0x05, (byte) 0xFA, 0x01, 0x02, 1, 2, 3, 4, 5, 6, 7, 8, 0x02, 0x01, 0x0D, 0x48};
        ATMStat stat = new ATMStat("Day", "Days");
        assertTrue(stat.makeATMParams(reply));
        assertEquals(90000L, stat.getLinkUpTime());
        assertEquals("1 Day 01:00:00", stat.getLinkUpTimeStr());
        assertEquals(256, stat.getRXCellCount());
        assertEquals(0x80000002, stat.getTXCellCount());
        assertEquals(5, stat.getRXOAMCount());
        assertEquals(250, stat.getTXOAMCount());
        assertEquals(258, stat.getInvalidVPIVCI());
        assertEquals(1, stat.getF4LBSegemetRX());
        assertEquals(4, stat.getF4LBEnd2EndTX());
        assertEquals(5, stat.getF5LBSegemetRX());
        assertEquals(8, stat.getF5LBEnd2EndTX());
        assertEquals(2, stat.getBridgeState());
        assertEquals(1, stat.getBridgeAutoState());
        assertEquals(3400, stat.getBridgeAutoTimer());

        // Rewriting the link-up bytes to 59 seconds gives a day count of zero, which takes the
        // plural word.
        reply[2] = 0;
        reply[3] = 0;
        reply[4] = 0;
        reply[5] = 59;
        stat.makeATMParams(reply);
        assertEquals("0 Days 00:00:59", stat.getLinkUpTimeStr());
    }

    @Test
    public void atmStatRefusesAShortReply() {
        ATMStat stat = new ATMStat("Day", "Days");
        assertFalse(stat.makeATMParams(new byte[] {0x00, 0x07}));
        // 29 bytes is one short of ATMStat.LENGTH; neither call changes a field, so the link-up
        // time keeps its default of 0.
        assertFalse(stat.makeATMParams(new byte[29]));
        assertEquals(0L, stat.getLinkUpTime());
    }

    @Test
    public void dynamicParametersParseAndToByteAgree() {
        byte[] block = new byte[42];
        // Since 7 and 256 share no factor, the pattern gives each of the 42 bytes a different
        // value, so a byte that toByte writes to the wrong place shows up. Byte 0 is 1 and bytes 1
        // and 2 are 8 and 15, the values the VPI and VCI checks expect.
        for (int i = 0; i < block.length; i++)
            block[i] = (byte) (i * 7 + 1);
        block[3] = 1;  // VC
        block[4] = 2;  // receive only
        block[5] = 9;  // DSL mode out of range
        block[19] = 0; // auto-config codes start at 1
        block[21] = 3;
        block[26] = (byte) 192;
        block[27] = (byte) 168;
        block[28] = 1;
        block[29] = (byte) 254;
        block[41] = (byte) 0x85; // negative byte
        DynamicParameters p = new DynamicParameters(block);
        assertArrayEquals(block, p.toByte());
        assertEquals(1, p.getVPI());
        assertEquals((8 << 8) | 15, p.getVCI());
        assertEquals("VC", p.getEncapType());
        assertEquals("Receive only", p.getFCS());
        assertEquals("Unknown", p.getDSLMode());
        assertEquals("Unknown", p.getAutoConfig());
        assertEquals("Do not use PF4, do not use DIAG 9", p.getLinkDropType());
        assertEquals("192.168.1.254", p.getGatewayIP());
        assertEquals("Unknown", p.getEthernetOperatingMode());
        // One byte under the 42 the parser needs is refused.
        assertFalse(new DynamicParameters().makeDynamicParams(new byte[41]));
    }

    @Test
    public void permanentParametersParseAndToByteAgree() {
        byte[] block = new byte[125];
        for (int i = 0; i < block.length; i++)
            block[i] = (byte) ('A' + i % 26);
        // A zero at byte 11 ends the type text, so getType reads only the eleven letters before
        // it.
        block[11] = 0;            // ends the type string
        block[77] = 0x12;         // chip vendor ID
        block[78] = 0x34;
        block[83] = 0x30;         // splitter: Annex B in-line filter
        block[116] = 0x10;        // dying gasp
        block[117] = 0x00;        // MAC 00-1a-...
        block[118] = 0x1A;
        block[124] = 2;           // processor type
        PermanentParameters p = new PermanentParameters(block);
        assertArrayEquals(block, p.toByte());
        assertEquals("ABCDEFGHIJK", p.getType());
        assertEquals("0x1234", p.getDSLChipVID());
        assertEquals("Annex B In-Line-Filter", p.getSplitterType());
        assertEquals(PermanentParameters.ANNEX_B, p.getAnnexType());
        assertEquals("Enabled", p.getDyingGasp());
        assertTrue(p.getMacAddress().startsWith("00-1a-"));
        assertEquals(2, p.getProcessorType());

        // Changing the splitter and processor bytes and parsing again checks the fallbacks for
        // codes that have no name.
        block[83] = 0x05;
        block[124] = 9;
        p = new PermanentParameters(block);
        assertEquals("Unknown", p.getSplitterType());
        assertEquals(PermanentParameters.ANNEX_NONE, p.getAnnexType());
        assertEquals("Unknown", p.getADIPID());
    }
}
