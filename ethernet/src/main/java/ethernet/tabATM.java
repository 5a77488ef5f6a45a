/*
 * Shows ATM link statistics as two columns: captions on the left, set once from Resources when the
 * panel is built, and values on the right, filled by LoadValues. LoadValues resets its state, then
 * runs a scan command. Only when the scan and the modem status both report SUCCESS and byte 1 of
 * the returned data equals MS_DATAPUMP does it parse the ATM counters, fetch the dynamic
 * parameters and read the dropped-cell counts. It then redraws every value label through GetStr,
 * which shows the localized "Unknown" text whenever atmValid is false. Each caption lines up with
 * its value because both columns add their labels in the same gridy order.
 */
package ethernet;

import ValneTra.ATMStat;
import ValneTra.DynamicParameters;
import ValneTra.ETHCommand;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Panel laid out in the constructor; the value column stays empty until LoadValues runs for the
 * first time.
 */
public class tabATM extends JPanel implements Refreshable {
    /**
     * Left and right halves of the panel; the GridLayout(1,2) set in addPanel gives each the same
     * width.
     */
    private JPanel pnlConstant = new JPanel();
    private JPanel pnlValue = new JPanel();

    private JLabel lblLinkUpTime = new JLabel();
    private JLabel lblRXCells = new JLabel();
    private JLabel lblTXCells = new JLabel();
    private JLabel lblRXOAMCells = new JLabel();
    private JLabel lblTXOAMCells = new JLabel();
    private JLabel lblInvalidVPIVCI = new JLabel();
    private JLabel lblF4LBSegemetRX = new JLabel();
    private JLabel lblF4LBSegemetTX = new JLabel();
    private JLabel lblF4LBEnd2EndRX = new JLabel();
    private JLabel lblF4LBEnd2EndTX = new JLabel();
    private JLabel lblF5LBSegemetRX = new JLabel();
    private JLabel lblF5LBSegemetTX = new JLabel();
    private JLabel lblF5LBEnd2EndRX = new JLabel();
    private JLabel lblF5LBEnd2EndTX = new JLabel();

    private JLabel lblDetectedVPI = new JLabel();
    private JLabel lblDetectedVCI = new JLabel();
    private JLabel lblDetectedEncap = new JLabel();

    private JLabel lblRXDropped_Fast = new JLabel();
    private JLabel lblRXDropped_Inter = new JLabel();

    /**
     * Value labels; each one sits at the same gridy row as its caption, so adding, removing or
     * reordering a row means changing AddConstantPanel, AddValuePanel, setConstantLabels and
     * setValueLabels together.
     */
    private JLabel lblLinkUpTimeVal = new JLabel();
    private JLabel lblRXCellsVal = new JLabel();
    private JLabel lblTXCellsVal = new JLabel();
    private JLabel lblRXOAMCellsVal = new JLabel();
    private JLabel lblTXOAMCellsVal = new JLabel();
    private JLabel lblInvalidVPIVCIVal = new JLabel();
    private JLabel lblF4LBSegemetRXVal = new JLabel();
    private JLabel lblF4LBSegemetTXVal = new JLabel();
    private JLabel lblF4LBEnd2EndRXVal = new JLabel();
    private JLabel lblF4LBEnd2EndTXVal = new JLabel();
    private JLabel lblF5LBSegemetRXVal = new JLabel();
    private JLabel lblF5LBSegemetTXVal = new JLabel();
    private JLabel lblF5LBEnd2EndRXVal = new JLabel();
    private JLabel lblF5LBEnd2EndTXVal = new JLabel();

    private JLabel lblDetectedVPIVal = new JLabel();
    private JLabel lblDetectedVCIVal = new JLabel();
    private JLabel lblDetectedEncapVal = new JLabel();

    private JLabel lblRXDropped_FastVal = new JLabel();
    private JLabel lblRXDropped_InterVal = new JLabel();

    /**
     * Dropped-cell counts as text; they stay null unless the last scan found a data pump, and
     * GetStr shows null as "Unknown".
     */
    private String RXDropped_FastStr;
    private String RXDropped_InterStr;

    /**
     * Built with the localized words for day and days; LoadValues refills this object in place
     * through makeATMParams.
     */
    ATMStat atmInfo = new ATMStat(Resources.getString("Day"), Resources.getString("Days"));
    DynamicParameters dynInfo = new DynamicParameters();

    /**
     * Gate for every value label, including the dynamic and dropped-cell rows; nullStrings clears
     * it at the start of each LoadValues.
     */
    private boolean atmValid;

    //Construct the panel
    public tabATM()
    {
        // A failure during layout is only printed, so the panel can be left partly built.
        try  {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    //Component initialization

    void jbInit() throws Exception  {
        // Layout comes first, then the captions; the value labels keep no text until LoadValues is
        // called.
        addPanel();
        setConstantLabels();
    }

    void addPanel() {
        this.setBorder(new EtchedBorder(EtchedBorder.LOWERED,Color.white,new Color(148, 145, 140)));
        AddConstantPanel();
        AddValuePanel();
        this.setLayout(new GridLayout(1,2));
        this.add(pnlConstant);
        this.add(pnlValue);
    }

    //Panels
    void AddConstantPanel() {
        // One constraints object is reused for every row; GridBagLayout keeps its own copy of the
        // constraints on each add, so changing gridy afterwards does not move rows that were
        // already added.
        GridBagConstraints c = new GridBagConstraints();
        pnlConstant.setLayout(new GridBagLayout());

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2,2,2,2);

        pnlConstant.add(lblLinkUpTime, c);
        c.gridx = 0;
        c.gridy = 1;
        pnlConstant.add(lblRXCells, c);
        c.gridx = 0;
        c.gridy = 2;
        pnlConstant.add(lblTXCells, c);
        c.gridx = 0;
        c.gridy = 3;
        pnlConstant.add(lblRXOAMCells, c);
        c.gridx = 0;
        c.gridy = 4;
        pnlConstant.add(lblTXOAMCells, c);
        c.gridx = 0;
        c.gridy = 5;
        pnlConstant.add(lblInvalidVPIVCI, c);
        c.gridx = 0;
        c.gridy = 6;
        pnlConstant.add(lblF4LBSegemetRX, c);
        c.gridx = 0;
        c.gridy = 7;
        pnlConstant.add(lblF4LBSegemetTX, c);
        c.gridx = 0;
        c.gridy = 8;
        pnlConstant.add(lblF4LBEnd2EndRX, c);
        c.gridx = 0;
        c.gridy = 9;
        pnlConstant.add(lblF4LBEnd2EndTX, c);
        c.gridx = 0;
        c.gridy = 10;
        pnlConstant.add(lblF5LBSegemetRX, c);
        c.gridx = 0;
        c.gridy = 11;
        pnlConstant.add(lblF5LBSegemetTX, c);
        c.gridx = 0;
        c.gridy = 12;
        pnlConstant.add(lblF5LBEnd2EndRX, c);
        c.gridx = 0;
        c.gridy = 13;
        pnlConstant.add(lblF5LBEnd2EndTX, c);
        c.gridx = 0;
        c.gridy = 14;
        pnlConstant.add(lblDetectedVPI, c);
        c.gridx = 0;
        c.gridy = 15;
        pnlConstant.add(lblDetectedVCI, c);
        c.gridx = 0;
        c.gridy = 16;
        pnlConstant.add(lblDetectedEncap, c);

        // Rows 17 and 18 hold the dropped-cell captions and must match the rows of the value
        // labels in AddValuePanel.
        c.gridx = 0;
        c.gridy = 17;
        pnlConstant.add(lblRXDropped_Fast, c);
        c.gridx = 0;
        c.gridy = 18;
        pnlConstant.add(lblRXDropped_Inter, c);
    }

    //Panels
    void AddValuePanel() {
        GridBagConstraints c = new GridBagConstraints();
        pnlValue.setLayout(new GridBagLayout());

        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = 0;
        // The 70-pixel left inset keeps the values apart from the caption column, and the EAST
        // anchor right-aligns each value within its cell.
        c.insets = new Insets(2,70,2,2);
        pnlValue.add(lblLinkUpTimeVal, c);
        c.gridx = 0;
        c.gridy = 1;
        pnlValue.add(lblRXCellsVal, c);
        c.gridx = 0;
        c.gridy = 2;
        pnlValue.add(lblTXCellsVal, c);
        c.gridx = 0;
        c.gridy = 3;
        pnlValue.add(lblRXOAMCellsVal, c);
        c.gridx = 0;
        c.gridy = 4;
        pnlValue.add(lblTXOAMCellsVal, c);
        c.gridx = 0;
        c.gridy = 5;
        pnlValue.add(lblInvalidVPIVCIVal, c);
        c.gridx = 0;
        c.gridy = 6;
        pnlValue.add(lblF4LBSegemetRXVal, c);
        c.gridx = 0;
        c.gridy = 7;
        pnlValue.add(lblF4LBSegemetTXVal, c);
        c.gridx = 0;
        c.gridy = 8;
        pnlValue.add(lblF4LBEnd2EndRXVal, c);
        c.gridx = 0;
        c.gridy = 9;
        pnlValue.add(lblF4LBEnd2EndTXVal, c);
        c.gridx = 0;
        c.gridy = 10;
        pnlValue.add(lblF5LBSegemetRXVal, c);
        c.gridx = 0;
        c.gridy = 11;
        pnlValue.add(lblF5LBSegemetTXVal, c);
        c.gridx = 0;
        c.gridy = 12;
        pnlValue.add(lblF5LBEnd2EndRXVal, c);
        c.gridx = 0;
        c.gridy = 13;
        pnlValue.add(lblF5LBEnd2EndTXVal, c);
        c.gridx = 0;
        c.gridy = 14;
        pnlValue.add(lblDetectedVPIVal, c);
        c.gridx = 0;
        c.gridy = 15;
        pnlValue.add(lblDetectedVCIVal, c);
        c.gridx = 0;
        c.gridy = 16;
        pnlValue.add(lblDetectedEncapVal, c);

        c.gridx = 0;
        c.gridy = 17;
        pnlValue.add(lblRXDropped_FastVal, c);
        c.gridx = 0;
        c.gridy = 18;
        pnlValue.add(lblRXDropped_InterVal, c);
    }

    /**
     * A long is first turned into decimal text, so this path never passes null; for example, 1234
     * becomes "1234", yet it still shows as "Unknown" while atmValid is false.
     */
    private String GetStr(long val) {
        return GetStr(Long.toString(val));
    }

    /**
     * Returns val only when the last load was valid and val is non-null; in every other case it
     * returns the localized "Unknown" string.
     */
    private String GetStr(String val) {
        if (atmValid == true)
            if (val != null)
                return val;
        return Resources.getString("Unknown");
    }

    private void setConstantLabels() {
        lblLinkUpTime.setText(Resources.getString("lblLinkUpTime"));
        lblRXCells.setText(Resources.getString("lblRXCells"));
        lblTXCells.setText(Resources.getString("lblTXCells"));
        lblRXOAMCells.setText(Resources.getString("lblRXOAMCells"));
        lblTXOAMCells.setText(Resources.getString("lblTXOAMCells"));
        lblInvalidVPIVCI.setText(Resources.getString("lblInvalidVPIVCI"));
        lblF4LBSegemetRX.setText(Resources.getString("lblF4LBSegemetRX"));
        lblF4LBSegemetTX.setText(Resources.getString("lblF4LBSegemetTX"));
        lblF4LBEnd2EndRX.setText(Resources.getString("lblF4LBEnd2EndRX"));
        lblF4LBEnd2EndTX.setText(Resources.getString("lblF4LBEnd2EndTX"));
        lblF5LBSegemetRX.setText(Resources.getString("lblF5LBSegemetRX"));
        lblF5LBSegemetTX.setText(Resources.getString("lblF5LBSegemetTX"));
        lblF5LBEnd2EndRX.setText(Resources.getString("lblF5LBEnd2EndRX"));
        lblF5LBEnd2EndTX.setText(Resources.getString("lblF5LBEnd2EndTX"));
        lblDetectedVPI.setText(Resources.getString("lblDetectedVPI"));
        lblDetectedVCI.setText(Resources.getString("lblDetectedVCI"));
        lblDetectedEncap.setText(Resources.getString("lblDetectedEncap"));

        lblRXDropped_Fast.setText(Resources.getString("lblRXDropped_Fast"));
        lblRXDropped_Inter.setText(Resources.getString("lblRXDropped_Inter"));
    }

    /**
     * Reads atmInfo and dynInfo as they currently stand. Data left over from an earlier scan never
     * shows after a failed one, because GetStr masks everything once atmValid is false.
     */
    private void setValueLabels() {
        lblLinkUpTimeVal.setText(GetStr(atmInfo.getLinkUpTimeStr()));
        lblRXCellsVal.setText(GetStr(atmInfo.getRXCellCount()));
        lblTXCellsVal.setText(GetStr(atmInfo.getTXCellCount()));
        lblRXOAMCellsVal.setText(GetStr(atmInfo.getRXOAMCount()));
        lblTXOAMCellsVal.setText(GetStr(atmInfo.getTXOAMCount()));
        lblInvalidVPIVCIVal.setText(GetStr(atmInfo.getInvalidVPIVCI()));
        lblF4LBSegemetRXVal.setText(GetStr(atmInfo.getF4LBSegemetRX()));
        lblF4LBSegemetTXVal.setText(GetStr(atmInfo.getF4LBSegemetTX()));
        lblF4LBEnd2EndRXVal.setText(GetStr(atmInfo.getF4LBEnd2EndRX()));
        lblF4LBEnd2EndTXVal.setText(GetStr(atmInfo.getF4LBEnd2EndTX()));
        lblF5LBSegemetRXVal.setText(GetStr(atmInfo.getF5LBSegemetRX()));
        lblF5LBSegemetTXVal.setText(GetStr(atmInfo.getF5LBSegemetTX()));
        lblF5LBEnd2EndRXVal.setText(GetStr(atmInfo.getF5LBEnd2EndRX()));
        lblF5LBEnd2EndTXVal.setText(GetStr(atmInfo.getF5LBEnd2EndTX()));

        lblDetectedVPIVal.setText(GetStr(dynInfo.getVPI()));
        lblDetectedVCIVal.setText(GetStr(dynInfo.getVCI()));
        lblDetectedEncapVal.setText(GetStr(dynInfo.getEncapType()));

        lblRXDropped_FastVal.setText(GetStr(RXDropped_FastStr));
        lblRXDropped_InterVal.setText(GetStr(RXDropped_InterStr));

    }

    /**
     * Clears the state of the previous load, so a scan that fails or finds no data pump cannot
     * leave the old dropped-cell counts on screen.
     */
    private void nullStrings(){
        RXDropped_FastStr = null;
        RXDropped_InterStr = null;

        atmValid = false;
    }

    public void LoadValues() {
        int result;
        // A new command object is created on every load.
        ETHCommand com = CommandFactory.CreateCommand();

        nullStrings();

        result = com.Scan();

        // The scan result and the modem status must both be SUCCESS; otherwise atmValid stays
        // false and every value shows "Unknown".
        if (result == ETHCommand.SUCCESS && com.getModemStatus() == ETHCommand.SUCCESS)
        {
            // In the assignment that follows, the && short-circuits, so makeATMParams runs only
            // for a data pump, and a false return from it also leaves atmValid false. Reading
            // bytes[1] needs the data to hold at least two bytes.
            byte[] bytes = com.getData();

            // split status information into applicable sections
            atmValid = bytes[1] == ETHCommand.MS_DATAPUMP && atmInfo.makeATMParams(bytes);

            // This branch runs for a data pump even when makeATMParams returned false; the dynamic
            // values and drop counts are then fetched but still show as "Unknown".
            if (bytes[1] == ETHCommand.MS_DATAPUMP)
            {
                // get the dynamic information
                com.getDynamicParameters();
                // getData now returns the response to getDynamicParameters and replaces the scan
                // bytes, so these two calls must stay in this order.
                bytes = com.getData();
                dynInfo.makeDynamicParams(bytes);

                // The false argument fills the Fast string and the true argument fills the Inter
                // string; String.valueOf turns each result into text that is not null.
                RXDropped_FastStr = String.valueOf(com.getRXDroppedCells(false));
                RXDropped_InterStr = String.valueOf(com.getRXDroppedCells(true));

            }
        }

        // Runs on every call, so a failed scan still redraws the labels, all as "Unknown".
        setValueLabels();
    }
}
