/*
 * A Swing panel that shows a device's connection parameters and writes them back to it. LoadValues
 * scans for the device and, when its status is good, reads a parameter block and fills the
 * controls. Apply checks the fields, then, inside a progress dialog, uploads the block again,
 * overlays the edited bytes and downloads it. Choosing DSL mode index 5 puts the panel in a
 * test-signal state: the regular fields are disabled, the tone/wide controls are enabled, and
 * Apply instead packs those values into one int and writes it. currCmbDSLModeIx and
 * prevNonTestSignalDSLMode track the mode index so the combo's change events can tell user choices
 * from loads.
 */
package ethernet;

import ValneTra.DynamicParameters;
import ValneTra.ETHCommand;
import ValneTra.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class tabConfiguration extends JPanel implements Refreshable {
    private JLabel lblVPI = new JLabel();
    private JLabel lblVCI = new JLabel();
    private JLabel lblEncapType = new JLabel();
    private JLabel lblFCS = new JLabel();
    private JLabel lblDSLMode = new JLabel();
    private JLabel lblAutoconfig = new JLabel();
    private JLabel lblRTCCActivate = new JLabel();
    private JLabel lblGatewayIP = new JLabel();
    private JLabel lblLinkDropType = new JLabel();
    private JLabel lblF5EthernetLink = new JLabel();
    private JTextField txtVPI = new JTextField(3);
    /**
     * The 0–255 range fits the single byte copyValues writes; above 127 the Java byte is negative,
     * e.g. 200 becomes -56, with the same bits.
     */
    private TextSpinner spnVPI = new TextSpinner(txtVPI, 0, 255, 0, true);
    private JTextField txtVCI = new JTextField(5);
    /**
     * The 0–65535 range fits the two-byte short copyValues writes, which DataOutputStream writes
     * high byte first.
     */
    private TextSpinner spnVCI = new TextSpinner(txtVCI, 0, 65535, 0, true);
    private JComboBox cmbEncapType = new JComboBox(DynamicParameters.EncapTypeArr);
    private JComboBox cmbFCS = new JComboBox(DynamicParameters.FCSArr);
    private JComboBox cmbDSLMode = new JComboBox(DynamicParameters.DSLModeArr);
    private JComboBox cmbAutoConfig = new JComboBox(DynamicParameters.AutoConfigArr);
    private JCheckBox cbRTCCActivate = new JCheckBox();
    private JComboBox cmbLinkDropType = new JComboBox(DynamicParameters.LinkDropTypeArr);
    private JCheckBox cbF5EthernetLink = new JCheckBox();
    private JTextField txtGatewayIP = new JTextField(15);
    private JButton btnApply = new JButton();
    private final String msgTitle = Resources.getString("ConfigTitle");
    /**
     * Used only by LoadValues; setParameters and handleTestSignal each create their own command.
     */
    ETHCommand command=CommandFactory.CreateCommand();

    /**
     * Mode index restored when the user declines test-signal mode; every load and every non-test
     * selection overwrites it.
     */
    private int prevNonTestSignalDSLMode=4;
    /**
     * Stays -1 until a device read sets it, so handleCmbDSLModeChange ignores combo events fired
     * before the first load.
     */
    private int currCmbDSLModeIx=-1;

    private JLabel lblBIN=new JLabel();
    private JLabel lblValue=new JLabel();
    private JTextField txtBIN=new JTextField(15);
    private JTextField txtValue=new JTextField(15);
    private ButtonGroup grpTestSignal=new ButtonGroup();
    private JRadioButton rdbTone=new JRadioButton();
    private JRadioButton rdbWide=new JRadioButton();
    private int currToneWideMode; // 1=TONE, 2=WIDE;

    public tabConfiguration() {
        try {
            // If building fails, the stack trace is printed and the panel is left as far as it
            // got.
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    void jbInit() throws Exception {

        // setConstantLabels runs after the listeners, but setSelected fires no action event, so it
        // sets currToneWideMode itself.
        addPanel();
        addListeners();
        setConstantLabels();
    }

    void addPanel(){
        this.setBorder(new EtchedBorder(EtchedBorder.LOWERED,Color.white,new Color(148,145,140)));
        grpTestSignal.add(rdbTone);
        grpTestSignal.add(rdbWide);
        // Two columns: labels in column 0 anchored west, their controls in column 1 anchored east,
        // one row per setting.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc=new GridBagConstraints();

        //LEFT SIDE:
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(20,2,5,2);
        add(lblVPI,gbc);

        gbc.insets = new Insets(5,2,5,2);
        gbc.gridx = 0;
        gbc.gridy = 1;
        add(lblVCI,gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        add(lblEncapType,gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        add(lblFCS,gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        add(lblAutoconfig,gbc);

        gbc.gridx = 0;
        gbc.gridy = 5;
        add(lblRTCCActivate,gbc);

        gbc.gridx = 0;
        gbc.gridy = 6;
        add(lblGatewayIP,gbc);

        gbc.gridx = 0;
        gbc.gridy = 7;
        add(lblLinkDropType,gbc);

        gbc.gridx = 0;
        gbc.gridy = 8;
        add(lblF5EthernetLink,gbc);

        // Row 9 is replaced by row 10 before anything is added, so row 9 holds nothing and takes
        // no height.
        gbc.gridx = 0;
        gbc.gridy = 9;
        gbc.gridx = 0;
        gbc.gridy = 10;
        add(lblDSLMode,gbc);

        gbc.gridx = 0;
        gbc.gridy = 11;
        // The test-signal rows: the Tone/Wide pair, then BIN and power value, which
        // setTestSignalCtrls enables only in mode index 5.
        add(rdbTone,gbc);

        gbc.gridx = 0;
        gbc.gridy = 12;
        add(lblBIN,gbc);

        gbc.gridx = 0;
        gbc.gridy = 13;
        add(lblValue,gbc);

// RIGHT SIDE:
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(20,2,5,2);
        gbc.anchor = GridBagConstraints.EAST;
        add(spnVPI,gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.insets = new Insets(5,2,5,2);
        add(spnVCI,gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        add(cmbEncapType,gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        add(cmbFCS,gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        add(cmbAutoConfig,gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        add(cbRTCCActivate,gbc);

        gbc.gridx = 1;
        gbc.gridy = 6;
        add(txtGatewayIP,gbc);

        gbc.gridx = 1;
        gbc.gridy = 7;
        add(cmbLinkDropType,gbc);

        gbc.gridx = 1;
        gbc.gridy = 8;
        add(cbF5EthernetLink,gbc);

        gbc.gridx = 1;
        gbc.gridy = 9;
        gbc.gridx = 1;
        gbc.gridy = 10;
        add(cmbDSLMode,gbc);

        gbc.gridx = 1;
        gbc.gridy = 11;
        add(rdbWide,gbc);

        gbc.gridx = 1;
        gbc.gridy = 12;
        add(txtBIN,gbc);

        gbc.gridx = 1;
        gbc.gridy = 13;
        add(txtValue,gbc);

        gbc.insets = new Insets(10,5,10,10);
        gbc.gridx = 1;
        gbc.gridy = 14;
        add(btnApply,gbc);

    }

    public void addListeners(){
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performApply();
            }
        });
        // Fires for user picks and also for setSelectedItem or setSelectedIndex calls from code,
        // which is why the handler guards on the tracked index.
        cmbDSLMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleCmbDSLModeChange();
            }
        });
        // Tone needs both a BIN and a power value, Wide only a power value; currToneWideMode
        // records which, for handleTestSignal and setTestSignalCtrls.
        rdbTone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lblBIN.setEnabled(true);
                lblValue.setEnabled(true);
                txtBIN.setEnabled(true);
                txtValue.setEnabled(true);
                currToneWideMode=1;
            }
        });
        rdbWide.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lblBIN.setEnabled(false);
                lblValue.setEnabled(true);
                txtBIN.setEnabled(false);
                txtValue.setEnabled(true);
                currToneWideMode=2;
            }
        });
    }

    /**
     * Host names are also accepted, because getByName resolves them, which may do a lookup. An
     * empty text is refused, as getByName would take it for the loopback address.
     */
    private boolean isIPAddressValid(String pIPAddress) {

        if(pIPAddress.length()==0)
            return false;
        try {
            InetAddress.getByName(pIPAddress);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the raw address bytes, four for IPv4 and sixteen for IPv6, or null if the text
     * cannot be resolved.
     */
    private byte[] IPAddressToByte(String pStr){
        InetAddress ip=null;
        try {
            ip=InetAddress.getByName(pStr);
        } catch (Exception e) {
            return null;
        }
        return ip.getAddress();
    }

    /**
     * Checks VPI, VCI, then the gateway address; the first bad field is reported, cleared and
     * focused, and later fields are not checked.
     */
    private boolean checkValidity(){
        if(!spnVPI.isTextValid()){
            Utils.MessageBox(this,Resources.getString("Config.VPIError"),msgTitle,JOptionPane.ERROR_MESSAGE);
            txtVPI.setText("");
            txtVPI.requestFocus();
            return false;
        }
        if(!spnVCI.isTextValid()){
            Utils.MessageBox(this,Resources.getString("Config.VCIError"),msgTitle,JOptionPane.ERROR_MESSAGE);
            txtVCI.setText("");
            txtVCI.requestFocus();
            return false;
        }
        if(!isIPAddressValid(txtGatewayIP.getText().trim())){
            Utils.MessageBox(this,Resources.getString("Config.IPAddressError"),msgTitle,JOptionPane.ERROR_MESSAGE);
            txtGatewayIP.setText("");
            txtGatewayIP.requestFocus();
            return false;
        }
        return true;
    }

    private void handleCmbDSLModeChange(){
        if(currCmbDSLModeIx==-1)
            return;

        int newCmbDSLModeIx=cmbDSLMode.getSelectedIndex();

        if(newCmbDSLModeIx==currCmbDSLModeIx) // no change is needed at all.
            return;

        // Index 5 is the test-signal mode, as DynNonDataPump also treats it.
        if(newCmbDSLModeIx==5){  // user wants to set the device to testSignal-mode.

        int res=Utils.WarningBox(this,Resources.getString("Config.TestSignalModeWarning"),msgTitle,JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION);
        if(res==JOptionPane.YES_OPTION){

            // currCmbDSLModeIx still holds the old index here, so performApply takes the normal
            // path and writes the block with DSL mode byte 5; only afterwards is the index set to
            // 5, so later Apply clicks go to handleTestSignal.
            performApply();
        setTestSignalCtrls(true);
        currCmbDSLModeIx=newCmbDSLModeIx;
        }

        else{ // if User pressed "CANCEL" or "Xed" the message box then set the combo back to nonTestSignal mode.
            // This fires another change event that re-enters the method; the tracked index still
            // equals the previous non-test one, so it stops at the no-change check.
            cmbDSLMode.setSelectedIndex(prevNonTestSignalDSLMode);
            currCmbDSLModeIx=prevNonTestSignalDSLMode;
            setTestSignalCtrls(false);
        }
        }
        else{
            // Any other mode becomes both the current index and the fallback for a later declined
            // switch to test-signal mode.
            setTestSignalCtrls(false);
            currCmbDSLModeIx=newCmbDSLModeIx;
            prevNonTestSignalDSLMode=newCmbDSLModeIx;
        }
    }

    private void performApply(){
    // In test-signal mode, Apply sends the tone/wide settings instead of the parameter block and
    // skips the field checks.
    if(currCmbDSLModeIx==5){
        handleTestSignal();
        return;
    }
        if(!checkValidity())
            return;
        // operate reports setParameters' result; postOperate and setData do nothing here.
        operation op=new operation(){
            public boolean operate(){
                return setParameters();
            }
            public void postOperate(){
            }

            public void setData(Object pData){}
            public String getSuccessString(){
                return Resources.getString("Config.UpgradeDone");
            }
            public String getFailString(){
                return Resources.getString("Config.UpgradeFailed");
            }


        };
        new messageDialog(this,msgTitle,Resources.getString("OperationInProgress"),op,!Utils.isMac());
    }

    /**
     * Builds the 42-byte head of the block: VPI at 0, VCI at 1–2, encapsulation, FCS and DSL mode
     * at 3–5, device bytes 6–18, auto-config, F5 and link-drop at 19–21, device bytes 22–25,
     * gateway at 26–29, device bytes 30–39, RTCC at 40 and a constant 2 at 41. Any exception, such
     * as a short pData or a null gateway, yields null.
     */
    private byte[] copyValues(byte[] pData){
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        DataOutputStream dos=new DataOutputStream(bos);

        try{
            dos.writeByte((byte)spnVPI.getCurrentValue());
            dos.writeShort((short)spnVCI.getCurrentValue());
            dos.writeByte((byte)cmbEncapType.getSelectedIndex());
            dos.writeByte((byte)cmbFCS.getSelectedIndex());
            dos.writeByte((byte)cmbDSLMode.getSelectedIndex());

            // keep these bytes as read from the device:
            for (int i=6;i<=18;i++)
                dos.writeByte(pData[i]);

            // The combo index is stored one higher, so its first entry is written as 1.
            dos.writeByte((byte)(cmbAutoConfig.getSelectedIndex()+1));
            dos.writeByte(cbF5EthernetLink.isSelected()?1:0);
            dos.writeByte((byte)cmbLinkDropType.getSelectedIndex());

            // keep these bytes as read from the device:
            for (int i=22;i<=25;i++)
                dos.writeByte(pData[i]);

            // Only four bytes are written, the IPv4 layout; a null from an unresolvable address
            // makes write throw, and the method returns null.
            byte[] gatewayIP=IPAddressToByte(txtGatewayIP.getText().trim());
            dos.write(gatewayIP,0,4);

            for (int i=30;i<=39;i++)
                dos.writeByte(pData[i]);

            dos.writeByte((byte)(cbRTCCActivate.isSelected()?1:0));
            dos.writeByte(2);

            dos.flush();
        }catch(Exception e){
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * Order: scan, enter test mode, upload the current block, overlay the edited head, download,
     * restart, reload. Failures after test mode is entered call TestMode(false), except a failed
     * restart; a failed scan also disables the panel.
     */
    private boolean setParameters(){
        ETHCommand command=CommandFactory.CreateCommand();
        if(command.Scan()!=ETHCommand.SUCCESS){
            setEnabledEverything(false);
            return false;
        }

        if(command.TestMode(true)==ETHCommand.FAIL)
            return false;

        if(command.setParameterUpLoad()==ETHCommand.FAIL){
            command.TestMode(false);
            return false;
        }

        byte[] pData=command.getData();
        byte[] ModemData=copyValues(pData);
        if(ModemData==null){
            command.TestMode(false);
            return false;
        }

        // Only the first 42 bytes are overwritten, so the rest of the uploaded block goes back as
        // read; the block must be at least that long.
        for (int i=0;i<ModemData.length;i++)
            pData[i]=ModemData[i];

        if(command.setParameterDownLoad(pData)==ETHCommand.FAIL){
            command.TestMode(false);
            return false;
        }
        if(!command.restartOperation()){
            return false;
        }
        // Refreshes the controls from the device so they show what it now holds.
        LoadValues();
        return true;
    }

    private void setConstantLabels(){

        lblVPI.setText(Resources.getString("Config.lblVPI"));
        lblVCI.setText(Resources.getString("Config.lblVCI"));
        lblEncapType.setText(Resources.getString("Config.lblEncapType"));
        lblFCS.setText(Resources.getString("Config.lblFCS"));
        lblDSLMode.setText(Resources.getString("Config.lblDSLMode"));
        lblAutoconfig.setText(Resources.getString("Config.lblAutoconfig"));
        lblRTCCActivate.setText(Resources.getString("Config.lblRTCCActivate"));
        lblGatewayIP.setText(Resources.getString("Config.lblGatewayIP"));
        lblLinkDropType.setText(Resources.getString("Config.lblLinkDropType"));
        lblF5EthernetLink.setText(Resources.getString("Config.lblF5EthernetLink"));
        cbRTCCActivate.setText(Resources.getString("Config.cbRTCCActivate"));
        cbF5EthernetLink.setText(Resources.getString("Config.cbF5EthernetLink"));
        btnApply.setText(Resources.getString("Config.btnApply"));

        lblBIN.setText(Resources.getString("Config.lblBIN"));
        lblValue.setText(Resources.getString("Config.lblValue"));
        rdbTone.setText(Resources.getString("Config.rdbTone"));
        rdbWide.setText(Resources.getString("Config.rdbWide"));

        rdbTone.setSelected(true);
        currToneWideMode=1;
    }

    /**
     * Reads the live parameters between TestMode(true) and TestMode(false), fills the controls,
     * then syncs the tracked mode index and the test-signal controls with the combo.
     */
    private void DynNonDataPump(ETHCommand command){

        if(command.TestMode(true)==ETHCommand.FAIL)
            return;
        // On a failed read, the controls and tracked index are left as they were.
        if (command.TestReadDynamic()==ETHCommand.FAIL){
            command.TestMode(false);
            return;
        }

        dynamicParse(command);
        command.TestMode(false);

        // Taken from the combo after parsing, so it matches the item actually shown even if the
        // parsed one was not in the list.
        currCmbDSLModeIx=cmbDSLMode.getSelectedIndex();
        if(currCmbDSLModeIx!=5){ // 5= testSignal
            prevNonTestSignalDSLMode =currCmbDSLModeIx;
            setTestSignalCtrls(false);
        }
        else
            setTestSignalCtrls(true);
    }

    private void dynamicParse(ETHCommand command){
        byte[] pData = command.getData();
        DynamicParameters par = new DynamicParameters();
        // If the data cannot be parsed, no control changes.
        if(par.makeDynamicParams(pData)){
            spnVPI.setCurrentValue(par.getVPI());
            spnVCI.setCurrentValue(par.getVCI());
            cmbEncapType.setSelectedItem(par.getEncapType());
            cmbFCS.setSelectedItem(par.getFCS());
            // Set before the combo changes: when this value equals the new combo index, the event
            // it fires stops at the handler's no-change check instead of counting as a user
            // choice.
            currCmbDSLModeIx=par.getDSLModeValue();
            // A non-editable JComboBox ignores an item that is not in its list and keeps the old
            // selection.
            cmbDSLMode.setSelectedItem(par.getDSLMode());
            cmbAutoConfig.setSelectedItem(par.getAutoConfig());
            cbRTCCActivate.setSelected(par.getRTCCActivate());
            cmbLinkDropType.setSelectedItem(par.getLinkDropType());
            cbF5EthernetLink.setSelected(par.getCheckWF5());
            txtGatewayIP.setText(par.getGatewayIP());
        }
    }

    /**
     * getComponents gives only direct children, and the spinners' text fields are not direct
     * children of this panel, so the spinners get their own call.
     */
    private void setEnabledEverything(boolean pState){
        Component Comps[];
        Comps=this.getComponents();
        for (int i=0;i<Comps.length;i++){
            Comps[i].setEnabled(pState);
        }
        spnVCI.setSpinnerEnabled(pState);
        spnVPI.setSpinnerEnabled(pState);
    }

    /**
     * A failed scan greys the whole panel, and a good one enables it all; only a good device
     * status goes on to read values, otherwise the controls keep their prior contents.
     */
    public void LoadValues(){

        if(command.Scan()!=ETHCommand.SUCCESS){
            setEnabledEverything(false);
            return;
        }
        setEnabledEverything(true);
        if(command.getModemStatus()==ETHCommand.SUCCESS)
            DynNonDataPump(command);
    }

    /**
     * true is the test-signal state: Tone/Wide and power value on, BIN only while Tone is chosen,
     * every regular control off; false reverses it.
     */
    private void setTestSignalCtrls(boolean pState){

        rdbTone.setEnabled(pState);
        rdbWide.setEnabled(pState);
        if(pState && currToneWideMode==2){
            lblBIN.setEnabled(false);
            txtBIN.setEnabled(false);
        }
        else{
            lblBIN.setEnabled(pState);
            txtBIN.setEnabled(pState);
        }
        lblValue.setEnabled(pState);
        txtValue.setEnabled(pState);

        lblVPI.setEnabled(!pState);
        lblVCI.setEnabled(!pState);
        lblEncapType.setEnabled(!pState);
        lblFCS.setEnabled(!pState);
        lblAutoconfig.setEnabled(!pState);
        lblRTCCActivate.setEnabled(!pState);
        lblGatewayIP.setEnabled(!pState);
        lblLinkDropType.setEnabled(!pState);
        lblF5EthernetLink.setEnabled(!pState);
        txtVPI.setEnabled(!pState);
        txtVCI.setEnabled(!pState);
        cmbEncapType.setEnabled(!pState);
        cmbFCS.setEnabled(!pState);
        cmbAutoConfig.setEnabled(!pState);
        cbRTCCActivate.setEnabled(!pState);
        cmbLinkDropType.setEnabled(!pState);
        cbF5EthernetLink.setEnabled(!pState);
        txtGatewayIP.setEnabled(!pState);
        spnVCI.setSpinnerEnabled(!pState);
        spnVPI.setSpinnerEnabled(!pState);
    }

    // returns -1 for text that is not a number, so the range checks reject it
    private long parseValue(String pText){
        try{
            return Integer.parseInt(pText.trim());
        }catch(NumberFormatException e){
            return -1;
        }
    }

    private void handleTestSignal(){
        long binValue=0;
        long powerValueTone=0;
        long powerValueWide=0;
        long modMode=currToneWideMode; // 1 for tone, 2 for wide.

        if(currToneWideMode==1){  // TONE
            binValue=parseValue(txtBIN.getText());
            // Each value must fit one byte, 0 to 255; unparsable text arrives as -1 and is refused
            // here.
            if(binValue > 255 || binValue < 0){
                Utils.MessageBox(this, Resources.getString("Config.binNumberError"), Resources.getString("Config.TestSignalCaption"),JOptionPane.ERROR_MESSAGE);
                return;
            }
            powerValueTone=parseValue(txtValue.getText());
            if(powerValueTone > 255 || powerValueTone < 0){
                Utils.MessageBox(this, Resources.getString("Config.tonePowerError"), Resources.getString("Config.TestSignalCaption"),JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else{ // WIDE
            powerValueWide=parseValue(txtValue.getText());
            if(powerValueWide > 255 || powerValueWide < 0){
                Utils.MessageBox(this, Resources.getString("Config.widebandPowerError"), Resources.getString("Config.TestSignalCaption"),JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        ETHCommand command=CommandFactory.CreateCommand();
        if(command.Scan()!=ETHCommand.SUCCESS){
            Utils.MessageBox(this, Resources.getString("Config.scanError"), Resources.getString("Config.TestSignalCaption"),JOptionPane.ERROR_MESSAGE);
            return;
        }

        // One byte per field: mode in bits 0–7, BIN in 8–15, tone power in 16–23, wide power in
        // 24–31; fields of the unused mode stay 0. Tone with BIN 10 and power 200 gives 1 + 2560 +
        // 13107200 = 13109761.
        long valueToWrite= modMode | (binValue<<8) | (powerValueTone<<16) | (powerValueWide<<24);

        // The cast keeps the low 32 bits, so a wide power of 128 or more sets the top bit and
        // makes the int negative.
        if(command.TestSignalWriteOperation((int)valueToWrite) != ETHCommand.SUCCESS){
            Utils.MessageBox(this, Resources.getString("Config.TestSignalFailed"), Resources.getString("Config.TestSignalCaption"),JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The value read back must equal the packed value, or the write is reported as invalid.
        if(command.getTestSignalData() != valueToWrite){
            Utils.MessageBox(this, Resources.getString("Config.TestSignalInvalid"), Resources.getString("Config.TestSignalCaption"),JOptionPane.ERROR_MESSAGE);
            return;
        }

        Utils.MessageBox(this, Resources.getString("Config.TestSignalValid"), Resources.getString("Config.TestSignalCaption"),JOptionPane.INFORMATION_MESSAGE);
    }
}
