/*
 * Calls ETHCommand directly, with no window, against the ModemStandIn: scan and status decoded
 * through ATMStat, CMV reads and writes, the test signal, a refused request, a restart and a scan
 * with nobody answering. Results are checked against ETHCommand.SUCCESS and FAIL, and a refused
 * request must leave the next call working.
 */
package ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ValneTra.ATMStat;
import ValneTra.ETHCommand;

public class ProtocolTest extends ModemTest {

    @Test
    public void scanAndStatusDecodeWithATMStat() {
        ETHCommand command = CommandFactory.CreateCommand();
        assertEquals(ETHCommand.SUCCESS, command.Scan());
        assertEquals(ETHCommand.SUCCESS, command.getModemStatus());
        ATMStat stat = new ATMStat("Day", "Days");
        assertTrue(stat.makeATMParams(command.getData()));
        // These counts and the PIPE_OFF bridge state come from the ModemStandIn's default
        // properties.
        assertEquals(123456, stat.getRXCellCount());
        assertEquals(65432, stat.getTXCellCount());
        assertEquals(2, stat.getInvalidVPIVCI());
        assertEquals(8, stat.getF5LBEnd2EndTX());
        assertEquals(ETHCommand.PIPE_OFF, stat.getBridgeState());
    }

    @Test
    public void cmvReadAndWriteAsTheCMVTabCallsThem() {
        ETHCommand command = command();
        assertEquals(ETHCommand.SUCCESS, command.CMVReadOperation("RATE", (short) 0));
        assertEquals(0x00FA0020L, command.CMVData(command.getData()));
        assertEquals(ETHCommand.SUCCESS, command.CMVWriteOperation("CNTL", (short) 300, 0xFEDCBA98));
        assertEquals(ETHCommand.SUCCESS, command.CMVReadOperation("CNTL", (short) 300));
        // 0xFEDCBA98 has its top bit set; matching the long constant shows that CMVData gives the
        // unsigned 32-bit value.
        assertEquals(0xFEDCBA98L, command.CMVData(command.getData()));
        // A three-letter and a five-letter name both fail, while the four-letter names above
        // succeed.
        assertEquals(ETHCommand.FAIL, command.CMVReadOperation("RAT", (short) 0));
        assertEquals(ETHCommand.FAIL, command.CMVWriteOperation("RATES", (short) 0, 1));
    }

    @Test
    public void testSignalIsWrittenAndReadBack() {
        ETHCommand command = command();
        assertEquals(ETHCommand.SUCCESS, command.TestSignalWriteOperation(0x00C80A01));
        assertEquals(0x00C80A01L, command.getTestSignalData());
    }

    @Test
    public void aRefusedCommandFails() {
        ETHCommand command = command();
        // flash data outside flash programming is refused with a NACK
        assertEquals(ETHCommand.FAIL, command.flashDownloadData(new byte[6], (byte) 0, ETHCommand.BLOCK_FIRST));
        assertEquals(ETHCommand.SUCCESS, command.getModemStatus());
    }

    @Test
    public void restartGoesThroughBootToDataPump() {
        // status() throws unless the modem is in data pump, so restartOperation must return only
        // once the restart has gone through boot and auto-configuration.
        assertTrue(CommandFactory.CreateCommand().restartOperation());
        assertTrue(status().getLinkUpTime() < 60);
    }

    @Test
    public void scanFailsWithNoModemAnswering() throws Exception {
        stopModem();
        assertEquals(ETHCommand.FAIL, CommandFactory.CreateCommand().Scan());
    }
}
