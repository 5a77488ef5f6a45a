/*
 * Builds the three mode buttons, the timer spinner and the Apply button, lays them out at once
 * only for the technician tab, and fills them from the status reply in LoadValues. Apply maps the
 * selected button to a mode byte, and pipeLockOperation sends that mode with the spinner's value
 * on the messageDialog worker thread. When a main window is given, the token from its blockState
 * is handed back to unblockState in postOperate. A successful send is first reported to that
 * window through updatePipe.
 */
package ethernet;

import ValneTra.ATMStat;
import ValneTra.ETHCommand;
import ValneTra.Utils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Pipe (bridge) lock controls: On, Off or Auto with its timer in seconds. Used as a tab of the
 * technician window (adminPage) and as a panel of the main window, which passes itself as frm.
 */
public class tabPipeLock extends JPanel implements Refreshable {
    private boolean adminPage;
    private mainPage frm;
    private ButtonGroup grpPipe = new ButtonGroup();
    private JRadioButton rdbOn = new JRadioButton();
    private JRadioButton rdbOff = new JRadioButton();
    private JRadioButton rdbAuto = new JRadioButton();
    private JLabel lblTimer = new JLabel();
    private JTextField txtTimer = new JTextField(5);
    /**
     * 0 to 65535 matches the unsigned 16-bit auto timer that ATMStat reads; wrap is off, so the
     * arrows stop at the ends.
     */
    private TextSpinner spnTimer = new TextSpinner(txtTimer, 0, 65535, 0, false);
    private JButton btnApply = new JButton();

    public tabPipeLock(boolean adminPage, mainPage frm) {
        this.adminPage = adminPage;
        this.frm = frm;
        rdbOn.setText(Resources.getString("PipeLock.rdbOn"));
        rdbOff.setText(Resources.getString("PipeLock.rdbOff"));
        rdbAuto.setText(Resources.getString("PipeLock.rdbAuto"));
        lblTimer.setText(Resources.getString("PipeLock.lblTimer"));
        btnApply.setText(Resources.getString("PipeLock.btnApply"));
        grpPipe.add(rdbOn);
        grpPipe.add(rdbOff);
        grpPipe.add(rdbAuto);
        // With no button selected, as after Clear or an unknown bridge state, Apply sends nothing.
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (rdbOn.isSelected())
                    pipeLockOperation(ETHCommand.PIPE_ON);
                else if (rdbOff.isSelected())
                    pipeLockOperation(ETHCommand.PIPE_OFF);
                else if (rdbAuto.isSelected())
                    pipeLockOperation(ETHCommand.PIPE_AUTO);
            }
        });
        // For the main window the panel stays empty until addPanel is called.
        if (adminPage)
            addPanel();
    }

    public void addPanel() {
        // Only the technician tab gets the etched border; the main window's panel gets the same
        // grid without it.
        if (adminPage)
            setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(148, 145, 140)));
        setLayout(new GridBagLayout());
        Insets insets = new Insets(2, 5, 2, 5);
        // Row 0 holds the three mode buttons; row 1 holds the timer caption, the spinner and the
        // Apply button, which sits at the right of its cell.
        add(rdbOn, Utils.setConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        add(rdbOff, Utils.setConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        add(rdbAuto, Utils.setConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        add(lblTimer, Utils.setConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        add(spnTimer, Utils.setConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(btnApply, Utils.setConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
    }

    public void enablePipeLock(boolean enabled) {
        rdbOn.setEnabled(enabled);
        rdbOff.setEnabled(enabled);
        rdbAuto.setEnabled(enabled);
        lblTimer.setEnabled(enabled);
        spnTimer.setSpinnerEnabled(enabled);
        btnApply.setEnabled(enabled);
    }

    /**
     * No mode selected and every control disabled.
     */
    public void Clear() {
        grpPipe.clearSelection();
        enablePipeLock(false);
    }

    /**
     * Shows the modem's bridge state (0 on, 1 off, 2 auto) and its auto timer.
     */
    public void SetRadio(byte bridgeState, int autoTimer) {
        switch (bridgeState) {
            case ETHCommand.PIPE_ON:
                rdbOn.setSelected(true);
                break;
            case ETHCommand.PIPE_OFF:
                rdbOff.setSelected(true);
                break;
            case ETHCommand.PIPE_AUTO:
                rdbAuto.setSelected(true);
                break;
            default:
                // Any other value leaves no button selected, but the timer below is still shown.
                grpPipe.clearSelection();
        }
        spnTimer.setCurrentValue(autoTimer);
    }

    /**
     * Sends the lock mode with the timer shown. The main window's polling is held meanwhile and
     * told of the new mode after success.
     */
    public void pipeLockOperation(final byte mode) {
        // Both values are read here on the calling thread and kept as finals, so operate and
        // postOperate use them rather than the later state of the controls.
        final int timer = spnTimer.getCurrentValue();
        final int state = (frm != null) ? frm.blockState() : -1;
        operation op = new operation() {
            private boolean success;

            public boolean operate() {
                ETHCommand command = CommandFactory.CreateCommand();
                // The && keeps PipeLock from being sent when Scan fails. success is kept in a
                // field because postOperate runs later and needs it.
                success = command.Scan() == ETHCommand.SUCCESS && command.PipeLock(mode, timer) == ETHCommand.SUCCESS;
                return success;
            }

            public void postOperate() {
                if (frm == null)
                    return;
                if (success)
                    frm.updatePipe(mode);
                // Runs on failure too, so whenever a main window exists the held state is handed
                // back.
                frm.unblockState(state);
            }

            public String getSuccessString() {
                return Resources.getString("Admin.PipeLockDone");
            }

            public String getFailString() {
                return Resources.getString("Admin.PipeLockFailed");
            }
        };
        new messageDialog(this, Resources.getString("Admin.PipeLock"), Resources.getString("OperationInProgress"), op, !Utils.isMac());
    }

    /**
     * Reads the bridge state from the status reply; the controls work only in data pump (8).
     */
    public void LoadValues() {
        ETHCommand command = CommandFactory.CreateCommand();
        // The controls are filled and enabled only in data pump. In any other state, or when the
        // modem does not answer, they are disabled and keep what they last showed.
        if (tabReadings.readState(command) == ETHCommand.MS_DATAPUMP) {
            ATMStat stat = new ATMStat(Resources.getString("Day"), Resources.getString("Days"));
            // command still holds the status reply that readState fetched, and the bridge state
            // and timer come from bytes 26 to 29 of that reply.
            stat.makeATMParams(command.getData());
            SetRadio(stat.getBridgeState(), stat.getBridgeAutoTimer());
            enablePipeLock(true);
        }
        else
            enablePipeLock(false);
    }
}
