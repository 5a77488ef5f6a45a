package ethernet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;

import ValneTra.ATMStat;
import ValneTra.ETHCommand;
import modem.ModemStandIn;

/**
 * Starts the modem stand-in in this test JVM, which runs in its own loopback-only network
 * namespace (stubs/bin/java), and offers ways to read what the windows show.
 */
public abstract class ModemTest {
    static ModemStandIn modem;

    /**
     * The stand-in's starting state; a test class may change it.
     */
    Properties modemProperties() throws Exception {
        return ModemStandIn.defaults();
    }

    @Before
    public void startModem() throws Exception {
        CommandFactory.setResource();
        modem = new ModemStandIn(modemProperties());
        modem.start();
    }

    @After
    public void stopModem() throws Exception {
        if (modem != null)
            modem.stop();
        modem = null;
    }

    /**
     * The texts of every label, text field, button and table cell in the container, in order;
     * a selected button is marked with a leading "*".
     */
    static List<String> texts(Component c) {
        List<String> texts = new ArrayList<String>();
        if (c instanceof JLabel)
            texts.add(((JLabel) c).getText());
        else if (c instanceof JTextComponent)
            texts.add(((JTextComponent) c).getText());
        else if (c instanceof AbstractButton)
            texts.add((((AbstractButton) c).isSelected() ? "*" : "") + ((AbstractButton) c).getText());
        else if (c instanceof JTable) {
            JTable t = (JTable) c;
            for (int r = 0; r < t.getRowCount(); r++)
                for (int col = 0; col < t.getColumnCount(); col++)
                    texts.add(String.valueOf(t.getValueAt(r, col)));
        }
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                texts.addAll(texts(child));
        return texts;
    }

    /**
     * The text shown right after the caption (the value of a caption/value tab).
     */
    static String valueOf(Component c, String caption) {
        List<String> t = texts(c);
        int i = t.indexOf(caption);
        // captions and values lie in two panels of equal row count
        int rows = t.size() / 2;
        return i < 0 ? null : t.get(i + rows);
    }

    /**
     * A command that has found the modem.
     */
    static ETHCommand command() {
        ETHCommand command = CommandFactory.CreateCommand();
        command.Scan();
        return command;
    }

    /**
     * Writes bytes into the modem's parameter block at offset, as the list tabs do.
     */
    static void setParameters(int offset, byte[] bytes) {
        ETHCommand command = command();
        command.TestMode(true);
        command.setParameterUpLoad();
        byte[] block = command.getData();
        System.arraycopy(bytes, 0, block, offset, bytes.length);
        command.setParameterDownLoad(block);
        command.TestMode(false);
    }

    /**
     * The modem's data-pump status reply, read as the program reads it.
     */
    static ATMStat status() {
        ETHCommand command = command();
        command.getModemStatus();
        ATMStat stat = new ATMStat("Day", "Days");
        if (!stat.makeATMParams(command.getData()))
            throw new AssertionError("not in data pump");
        return stat;
    }

    static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(200);
        }
    }

    /**
     * Waits for a message box showing the message, then answers it with the option (0 is OK or
     * Yes).
     */
    static void answer(final String message, final int option) throws Exception {
        final JOptionPane[] pane = new JOptionPane[1];
        waitFor(message, 60000, () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    if (message.equals(p.getMessage()))
                        pane[0] = p;
                }
            return pane[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> pane[0].setValue(option));
    }

    /**
     * The showing dialog with this title.
     */
    static JDialog dialog(final String title) throws Exception {
        final JDialog[] found = new JDialog[1];
        waitFor(title, 60000, () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
                    found[0] = (JDialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Clicks the button with this text, on the event thread, without waiting for what it starts.
     */
    static void click(Container c, final String text) {
        final AbstractButton button = (AbstractButton) find(c, AbstractButton.class, text);
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    /**
     * Sets the text of the text field that shows oldText.
     */
    static void type(Container c, String oldText, final String text) throws Exception {
        final JTextField field = (JTextField) find(c, JTextField.class, oldText);
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    private static Component find(Component c, Class<?> type, String text) {
        if (type.isInstance(c) && text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JTextField) c).getText()))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, type, text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
