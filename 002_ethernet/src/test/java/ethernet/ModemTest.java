package ethernet;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;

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

    static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(200);
        }
    }
}
