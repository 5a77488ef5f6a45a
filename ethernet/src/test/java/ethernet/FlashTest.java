/*
 * Drives firmware flashing against the ModemStandIn: the flash dialog's upgrade from a file,
 * restore of the factory image, closing the warning, refusal of an image with a bad CRC, and
 * flashImage's keep-or-replace setting flags called without the dialog. Test images are built from
 * the bundled factory image, patched line by line and given a new CRC. After each run the modem's
 * count of received blocks and bytes, and its link-up time, show what actually reached it.
 */
package ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ValneTra.DynamicParameters;
import ValneTra.ETHCommand;
import ValneTra.flashImage;

public class FlashTest extends ModemTest {

    /**
     * The factory image with the ten setting flags given (lines 17 to 26), its block grown by 32
     * bytes to 1056, and its CRC line made right or wrong.
     */
    static File image(String flags, boolean rightCrc) throws Exception {
        // Lines are addressed by index: 16 to 25 hold the flags, 27 the block length, 29 is
        // appended once more to grow the data, and 3 holds the CRC.
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(flashDialog.class.getResourceAsStream("1.72_LAN_42E2EA53.img")));
        for (String line; (line = in.readLine()) != null;)
            lines.add(line);
        in.close();
        // Each flag line becomes "0" plus one character of flags, so "0010000000" sets only the
        // line at index 18 to "01".
        for (int i = 0; i < 10; i++)
            lines.set(16 + i, "0" + flags.charAt(i));
        // 0x420 is 1056, the grown block length written in hex.
        lines.set(27, "0420");
        lines.add(lines.get(29));
        CRC32 crc = new CRC32();
        // The CRC covers every line except index 3, each with its CRLF ending as Cp1252 bytes,
        // matching the CRLF endings written out below.
        for (int i = 0; i < lines.size(); i++)
            if (i != 3)
                crc.update((lines.get(i) + "\r\n").getBytes("Cp1252"));
        // XOR with 1 flips the lowest bit, so a wrong CRC differs from the true one by exactly one
        // bit; Long.toHexString drops leading zeros.
        lines.set(3, Long.toHexString(crc.getValue() ^ (rightCrc ? 0 : 1)).toUpperCase());
        File file = File.createTempFile("image", ".img");
        file.deleteOnExit();
        PrintWriter out = new PrintWriter(file);
        for (String line : lines)
            out.print(line + "\r\n");
        out.close();
        return file;
    }

    static JDialog openFlashDialog() throws Exception {
        // invokeLater returns at once; dialog() then polls up to 60 s for a showing window with
        // the upgrade title.
        SwingUtilities.invokeLater(() -> new flashDialog(new JFrame()));
        return dialog(Resources.getString("SWUpgrade"));
    }

    @Test
    public void upgradeFromAFileSendsTheImageThenRestarts() throws Exception {
        File image = image("0000000000", true);
        JDialog dlg = openFlashDialog();
        // The path field is found by its initial text, the working directory's canonical path, and
        // replaced by the temporary image's path.
        type(dlg, new File(".").getCanonicalPath(), image.getPath());
        click(dlg, Resources.getString("btnUpgrade"));
        answer(Resources.getString("InitailMessage"), 0);
        answer(Resources.getString("SWUpgradeDone"), 0);
        // The ModemStandIn takes only a 6-byte first block and 1024-byte data blocks, so 6 + 1056
        // bytes in three blocks means 6, 1024 and a 32-byte last block.
        assertEquals(3, modem.getFlashBlocks());
        assertEquals(6 + 1056, modem.getFlashData().length);
        // A link-up time under 60 s shows the modem was restarted after the flash.
        assertTrue(status().getLinkUpTime() < 60);
    }

    @Test
    public void closingTheWarningFlashesNothing() throws Exception {
        final JDialog dlg = openFlashDialog();
        click(dlg, Resources.getString("btnRestore"));
        // CLOSED_OPTION (-1) closes the warning box instead of answering it; the flash dialog must
        // then close too, with no block sent.
        answer(Resources.getString("InitailMessage"), JOptionPane.CLOSED_OPTION);
        waitFor("flash dialog closed", 10000, () -> !dlg.isShowing());
        assertEquals(0, modem.getFlashBlocks());
    }

    @Test
    public void anImageWithAWrongCrcIsRefused() throws Exception {
        File image = image("0000000000", false);
        JDialog dlg = openFlashDialog();
        type(dlg, new File(".").getCanonicalPath(), image.getPath());
        click(dlg, Resources.getString("btnUpgrade"));
        answer(Resources.getString("InitailMessage"), 0);
        answer(Resources.getString("FeCrcCheckError"), 0);
        click(dlg, Resources.getString("btnCancel"));
        assertEquals(0, modem.getFlashBlocks());
    }

    @Test
    public void restoreFlashesTheFactoryImage() throws Exception {
        JDialog dlg = openFlashDialog();
        click(dlg, Resources.getString("btnRestore"));
        answer(Resources.getString("InitailMessage"), 0);
        answer(Resources.getString("SWUpgradeDone"), 0);
        // Restoring the factory image sends two blocks, one fewer than the grown test image.
        assertEquals(2, modem.getFlashBlocks());
        assertTrue(status().getLinkUpTime() < 60);
    }

    @Test
    public void annexAndProcessorAreReadFromTheModem() throws Exception {
        flashImageEx image = new flashImageEx(null, true);
        assertEquals("_AnxA", image.getAnnexTypeStr());
        assertEquals("_E2", image.getEagleID());
    }

    @Test
    public void theFlagsKeepOrReplaceEachSettingAfterAFlash() throws Exception {
        setParameters(4, new byte[] {2, 1}); // FCS: receive only, DSL mode: G.DMT

        // FCS keeps the modem's value (00), DSL mode takes the image's (01)
        assertTrue(new flashImage().FlashUpgrade(image("0010000000", true).getPath()));
        // Calling FlashUpgrade directly skips the dialog but must still send the same three
        // blocks.
        assertEquals(3, modem.getFlashBlocks());
        assertEquals(6 + 1056, modem.getFlashData().length);

        // After a flash the ModemStandIn falls back to its factory parameters, so FCS reading
        // "Receive only" proves the program wrote the kept value back, while DSL mode shows the
        // factory "Multimode" instead of the G.DMT set before.
        ETHCommand command = command();
        command.getDynamicParameters();
        DynamicParameters p = new DynamicParameters(command.getData());
        assertEquals("Receive only", p.getFCS());
        assertEquals("Multimode", p.getDSLMode());
    }
}
