package ethernet;

import ValneTra.ETHCommand;
import ValneTra.Utils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Base of the Status, Physical and DSL errors tabs: captions on the left and values on the right,
 * paired by row, laid out as tabATM is. A value that was not read shows "Unknown".
 */
abstract class tabReadings extends JPanel implements Refreshable {
    private JPanel pnlConstant = new JPanel(new GridBagLayout());
    private JPanel pnlValue = new JPanel(new GridBagLayout());
    private JLabel[] lblValues;

    tabReadings(String[] captionKeys) {
        setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(148, 145, 140)));
        lblValues = new JLabel[captionKeys.length];
        for (int i = 0; i < captionKeys.length; i++) {
            pnlConstant.add(new JLabel(Resources.getString(captionKeys[i])), Utils.setConstraints(0, i, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
            lblValues[i] = new JLabel();
            pnlValue.add(lblValues[i], Utils.setConstraints(0, i, 1, 1, 0, 0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 70, 2, 2), 0, 0));
        }
        setLayout(new GridLayout(1, 2));
        add(pnlConstant);
        add(pnlValue);
    }

    /**
     * Shows each value in its row; null shows "Unknown".
     */
    void setValues(String[] values) {
        for (int i = 0; i < lblValues.length; i++)
            lblValues[i].setText(values[i] == null ? Resources.getString("Unknown") : values[i]);
    }

    /**
     * Scans and reads the status. Returns the modem state, or -1 when the modem does not answer.
     */
    static int readState(ETHCommand com) {
        if (com.Scan() == ETHCommand.SUCCESS && com.getModemStatus() == ETHCommand.SUCCESS)
            return com.getData()[1];
        return -1;
    }

    /**
     * A CMV reading in decimal, or null when the read failed.
     */
    static String dec(long cmv) {
        return cmv == ETHCommand.CMV_ERROR ? null : String.valueOf(cmv);
    }

    /**
     * A CMV reading in hex, or null when the read failed.
     */
    static String hex(long cmv) {
        return cmv == ETHCommand.CMV_ERROR ? null : "0x" + Utils.toHexString(cmv);
    }
}
