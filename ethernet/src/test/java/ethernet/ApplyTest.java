/*
 * Each test loads a tab from the modem, changes its fields with type, clicks a button found by its
 * text and answers the dialog that reports the result. It then reads the modem back with a new
 * command to check what was written or left unchanged.
 */
package ethernet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import ValneTra.ATMStat;
import ValneTra.DynamicParameters;
import ValneTra.ETHCommand;

public class ApplyTest extends ModemTest {

    @Before
    public void setDialogOwner() {
        // Gives messageDialog a frame to own the dialogs that the Apply buttons open.
        messageDialog.setDefault(new JFrame());
    }

    @Test
    public void configurationApplyWritesTheEditedParameters() throws Exception {
        tabConfiguration tab = new tabConfiguration();
        tab.LoadValues();
        // Each type call names the text a field shows now and the text to put there.
        type(tab, "35", "36");
        type(tab, "10.0.0.138", "10.0.0.2");
        click(tab, Resources.getString("Config.btnApply"));
        answer(Resources.getString("Config.UpgradeDone"), 0);
        ETHCommand command = command();
        command.getDynamicParameters();
        DynamicParameters p = new DynamicParameters(command.getData());
        assertEquals(36, p.getVCI());
        // The VPI was not edited and keeps its value.
        assertEquals(8, p.getVPI());
        assertEquals("10.0.0.2", p.getGatewayIP());
    }

    @Test
    public void aGatewayThatDoesNotResolveOrIsEmptyStopsTheApply() throws Exception {
        tabConfiguration tab = new tabConfiguration();
        tab.LoadValues();
        type(tab, "10.0.0.138", "no.such.host.invalid");
        click(tab, Resources.getString("Config.btnApply"));
        answer(Resources.getString("Config.IPAddressError"), 0);
        // the refused field is cleared; an empty gateway is refused as well
        click(tab, Resources.getString("Config.btnApply"));
        answer(Resources.getString("Config.IPAddressError"), 0);
        ETHCommand command = command();
        command.getDynamicParameters();
        // After both refusals nothing was written, so the gateway loaded at the start is still
        // there.
        assertEquals("10.0.0.138", new DynamicParameters(command.getData()).getGatewayIP());
    }

    @Test
    public void vpiVciListApplyWritesTheList() throws Exception {
        tabVPIVCI tab = new tabVPIVCI();
        tab.LoadValues();
        type(tab, "0", "1");
        type(tab, "0", "32");
        click(tab, Resources.getString("VPIVCI.btnAdd"));
        click(tab, Resources.getString("VPIVCI.btnApply"));
        answer(Resources.getString("Config.UpgradeDone"), 0);
        ETHCommand command = command();
        command.TestMode(true);
        command.TestReadVPIVCIList();
        // Compares only the first eleven bytes of the list read back in test mode.
        assertArrayEquals(new byte[] {3, 8, 0, 35, 0, 0, 35, 1, 0, 32, 0}, Arrays.copyOf(command.getData(), 11));
    }

    @Test
    public void cmvListApplyWritesTheList() throws Exception {
        tabCMVList tab = new tabCMVList();
        tab.LoadValues();
        type(tab, "", "RATE");
        type(tab, "", "300");
        type(tab, "", "92345678");
        click(tab, Resources.getString("CMVList.btnAdd"));
        click(tab, Resources.getString("CMVList.btnApply"));
        answer(Resources.getString("CMVList.UpgradeDone"), 0);
        ETHCommand command = command();
        command.TestMode(true);
        command.TestReadCMVList();
        assertArrayEquals(new byte[] {0x5C, 0x53, 0x10, 0x11, (byte) 0xDC, (byte) 0xDC, 'A', 'R', 'E', 'T', 0x2C, 0x01, 0x34, (byte) 0x92, 0x78, 0x56, 0},
                Arrays.copyOf(command.getData(), 17));
    }

    @Test
    public void pipeLockOperationSetsTheBridge() throws Exception {
        final tabPipeLock tab = new tabPipeLock(true, null);
        tab.LoadValues();
        // LoadValues put the modem's timer, 0, in the spinner; the test changes it to 5.
        type(tab, "0", "5");
        // pipeLockOperation opens a dialog, so it runs on the event thread while this thread waits
        // for the dialog and answers it.
        SwingUtilities.invokeLater(() -> tab.pipeLockOperation(ETHCommand.PIPE_AUTO));
        answer(Resources.getString("Admin.PipeLockDone"), 0);
        ATMStat stat = status();
        assertEquals(ETHCommand.PIPE_AUTO, stat.getBridgeState());
        // Besides the mode, the modem reports its auto state as waiting and keeps the timer that
        // was sent.
        assertEquals(ETHCommand.PIPE_AUTO_WAITING, stat.getBridgeAutoState());
        assertEquals(5, stat.getBridgeAutoTimer());
    }
}
