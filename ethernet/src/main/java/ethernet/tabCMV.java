/*
 * A Swing tab that reads or writes one CMV value on the device. The user types a four-character
 * CMV name, a decimal offset and, for writes, a hex value. Both buttons call performCMV, which
 * validates the input with CheckValues, echoes the command text into the result pane, calls the
 * shared ETHCommand and appends either a failure line or the returned data. LoadValues creates
 * that command object and decides whether the controls are enabled, so it has to run before either
 * button is used.
 */
package ethernet;

import ValneTra.ETHCommand;
import ValneTra.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class tabCMV extends JPanel implements Refreshable {
  /*
   CMV Tab implementation
  */
  JPanel pnlButtons = new JPanel();
  JPanel pnlResult = new JPanel();
  JScrollPane paneResult = new JScrollPane();
  JButton btnRead = new JButton();
  JButton btnWrite = new JButton();
  JTextPane txtResult = new JTextPane();
  JPanel pnlData = new JPanel();
  JLabel lblValue = new JLabel();
  JTextField txtOffset = new JTextField(10);
  JLabel lblCMV = new JLabel();
  JTextField txtCMV = new JTextField(10);
  JLabel lblOffset = new JLabel();
  JTextField txtValue = new JTextField(10);
  /**
   * Set by CheckValues to the trimmed, upper-cased CMV text, then read by sentCMV and performCMV.
   */
  private String CMVSTR;
  /**
   * Kept as a signed short, so offsets from 32768 to 65535 are stored as negative numbers (40000
   * becomes -25536); sentCMV passes it through Utils.unsignedShort before printing it.
   */
  private short offset;
  /**
   * Filled only on the write path of CheckValues; a read leaves the previous value in place.
   */
  private int value;
  private final String errTitle = Resources.getString("CMVTitle");
  /**
   * Static, so every tabCMV instance shares the object that the most recent LoadValues call
   * created.
   */
  private static ETHCommand command;

  public tabCMV() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    setTexts();
    addDataPanel();
    addButtonPanel();
    addResultPanel();
    // Data panel at the top left, buttons at the top right, and the result pane on the second row
    // spanning both columns.
    setLayout(new GridBagLayout());
    add(pnlData, Utils.setConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(21, 22, 0, 0), 0, -3));
    add(pnlButtons, Utils.setConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(39, 90, 23, 15), 0, 0));
    add(pnlResult, Utils.setConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(17, 8, 23, 7), 0, -2));
  }

  private void setTexts() {
    lblValue.setText(Resources.getString("CMV.lblValue"));
    lblCMV.setText(Resources.getString("CMV.lblCMV"));
    lblOffset.setText(Resources.getString("CMV.lblOffset"));
    btnRead.setText(Resources.getString("CMV.btnRead"));
    btnWrite.setText(Resources.getString("CMV.btnWrite"));
  }

  private void addDataPanel() {
    pnlData.setLayout(new GridBagLayout());
    pnlData.add(txtOffset, Utils.setConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(32, 37, 0, 10), -5, 0));
    pnlData.add(lblCMV, Utils.setConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 7), 0, 0));
    pnlData.add(txtCMV, Utils.setConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 38, 0, 10), -3, 0));
    pnlData.add(lblOffset, Utils.setConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(34, 15, 0, 0), 0, 0));
    pnlData.add(lblValue, Utils.setConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(31, 15, 13, 0), 0, 0));
    pnlData.add(txtValue, Utils.setConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(29, 38, 13, 10), -7, 0));
  }

  private void addButtonPanel() {
    pnlButtons.setLayout(new GridBagLayout());
    btnRead.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        performCMV(false);
      }
    });
    btnWrite.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        performCMV(true);
      }
    });
    pnlButtons.add(btnWrite, Utils.setConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 8, 19, 23), 30, 0));
    pnlButtons.add(btnRead, Utils.setConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(19, 8, 0, 23), 30, 0));
  }

  private void addResultPanel() {
    pnlResult.setLayout(new GridBagLayout());
    txtResult.setBackground(getBackground());
    // Disabled here so the user cannot type into the log; setComponentEnabled later switches it
    // together with the other controls.
    txtResult.setEnabled(false);
    txtResult.setBorder(BorderFactory.createLoweredBevelBorder());
    paneResult.getViewport().add(txtResult, null);
    pnlResult.add(paneResult, Utils.setConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 14, 0, 10), 308, 171));
  }

  /*
   Check the values of the controls.
  */
  private boolean CheckValues(boolean write) {
    // Assigned before the length check, so a rejected entry still stays in CMVSTR.
    CMVSTR = txtCMV.getText().trim().toUpperCase();

    // CMV has to have four characters 
    if (CMVSTR.length() != 4) {
      //--Display warning.
      Utils.MessageBox(this, Resources.getString("CMV.NotValid"), errTitle, JOptionPane.ERROR_MESSAGE);
      //--Clear box and set focus
      txtCMV.setText("");
      txtCMV.requestFocus();
      //--Indicate error
      return false;
    }
    //--Check the Offset
    boolean error = false;
    int offsetValue;
    try {
      // Parsed as decimal, so "12" gives 12, while "0x10" or an empty box throws and is mapped to
      // -1.
      offsetValue = Integer.parseInt(txtOffset.getText().trim());
    } catch(Exception ex) {
      offsetValue = -1;
      error = true;
    }
    // check range
    error |= ((offsetValue < 0) || (offsetValue > 0xFFFF));
    if (error) {
      //--Display warning.
      Utils.MessageBox(this, Resources.getString("CMV.InvalidOffset"), errTitle, JOptionPane.ERROR_MESSAGE);
      //--Clear box and set focus
      txtOffset.setText("");
      txtOffset.requestFocus();
      //--Indicate error
      return false;
    }
    // Narrowing cast: 65535 becomes -1 as a short, but the bit pattern is unchanged.
    this.offset = (short) offsetValue;
    
    // Reads skip the value check, so the value box may be empty or invalid when Read is pressed.
    if (write) {
      // check the value
      long valueValue;
      try {
        // Parsed as hex into a long so that "FFFFFFFF" (4294967295) passes the range check; the
        // later int cast turns it into -1.
        valueValue = Long.parseLong(txtValue.getText().trim(), 16);
      } catch(Exception ex) {
        valueValue = -1;
        error = true;
      }

      // check range
      error |= ((valueValue < 0L) || (valueValue > 0xFFFFFFFFL));
      if (error) {
        //--Display warning.
        Utils.MessageBox(this, Resources.getString("CMV.InvalidValue"), errTitle, JOptionPane.ERROR_MESSAGE);
        //--Clear box and set focus
        txtValue.setText("");
        txtValue.requestFocus();
        //--Indicate error
        return false;
      }
      this.value = (int) valueValue;
    }
    return true; // everybody is fine
  }


  /*
   This function returns the string of the CMV command that was sent.
  */
  private String sentCMV(boolean write) {
    String CMVString;
    // Echo text: "CW", the CMV, then the offset and value in hex, for example "CW ABCD" followed
    // by the hex of 5 and of 0x1F. A read omits the value.
    if (write)
      CMVString = "CW " + CMVSTR.toUpperCase() + " " + Utils.toHexString(Utils.unsignedShort(offset)) + " " +
                  Utils.toHexString(Utils.unsignedInt(value));
    else
      CMVString = "CR " + CMVSTR.toUpperCase() + " " + Utils.toHexString(Utils.unsignedShort(offset));
    return CMVString;
  }

  /*
   This functions sends the command to the device, sets the text box to the status before sending the
   command and then sets the status after the action.
  */
  private void performCMV(boolean write) {
    int operationStatus;
    if (!CheckValues(write))
      return;
    // A read empties the value box first, because the result appears in the log and not in that
    // box.
    if (!write)
      txtValue.setText("");
    // The command is logged before it is sent, so a failure line always follows its own command.
    txtResult.setText(txtResult.getText() + "\n" + sentCMV(write));
    if (write) {
      operationStatus = command.CMVWriteOperation(CMVSTR, offset, value);
    } else {
      operationStatus = command.CMVReadOperation(CMVSTR, offset);
    }
    // Any status other than SUCCESS logs the wrong-CMV message. Otherwise CMVData extracts the
    // word from the command's data buffer, and it is logged in hex. Both paths end with a dashed
    // separator.
    if (operationStatus != ETHCommand.SUCCESS)
      txtResult.setText(txtResult.getText() + "\n" + Resources.getString("CMV.WrongCMV") + "\n----------------");
    else {
      long data = command.CMVData(command.getData());
      txtResult.setText(txtResult.getText() + "\n" + Resources.getString("CMV.resultHex") + Utils.toHexString(data, 8)
          + "\n----------------");

    }
  }

  /*
   Clear the boxes
  */
  private void Clear() {
    txtCMV.setText("");
    txtOffset.setText("");
    txtValue.setText("");
    txtResult.setText("");
  }

  /*
   Enable or disable the controls
  */
  private void setComponentEnabled(boolean state) {
    // Also toggles txtResult, which overrides the disabled state set in addResultPanel.
    txtCMV.setEnabled(state);
    txtOffset.setEnabled(state);
    txtValue.setEnabled(state);
    txtResult.setEnabled(state);
    btnRead.setEnabled(state);
    btnWrite.setEnabled(state);
    lblCMV.setEnabled(state);
    lblOffset.setEnabled(state);
    lblValue.setEnabled(state);
  }

  /*
   Load values
  */
  public void LoadValues() {
    Clear();
    // Every load replaces the shared static command, so the other tabs of this class use the new
    // one too.
    command = CommandFactory.CreateCommand();
    int scanStatus = command.Scan();
    // A failed scan or a failed modem status disables every control and leaves the boxes cleared.
    if (scanStatus == ETHCommand.FAIL || command.getModemStatus() == ETHCommand.FAIL) {
      setComponentEnabled(false);
      return;
    } else {
      // The controls are enabled only when the second byte of the scanned data equals MS_DATAPUMP.
      setComponentEnabled(command.getData()[1] == ETHCommand.MS_DATAPUMP);
    }
  }

};
