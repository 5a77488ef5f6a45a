package ethernet;

import ValneTra.ETHCommand;
import ValneTra.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Tab that edits the device's list of CW entries. It reads the list in test mode and writes it
 * back into the uploaded parameter block.
 */
public class tabCMVList extends JPanel implements Refreshable {
  /*
   CMV list tab
  */
 
  //**************Verticals Buttons
  private JPanel pnlButton = new JPanel();
  private JButton btnUp = new JButton();
  private JButton btnDown = new JButton();
  private JButton btnRemove = new JButton();
  private JButton btnApply = new JButton();
  //**************Verticals textBox
  private JPanel pnlValue = new JPanel();
  private JButton btnAdd = new JButton();
  //**************Table
  private JPanel pnlTable = new JPanel();
  private String[] columnNames = {Resources.getString("CMVList.Row"), Resources.getString("CMVList.CMV")};
  private ListTable table = new ListTable(new ListTableModel(columnNames, 16, 1));
  private JScrollPane scpTable = new JScrollPane(table);
  private final String msgTitle = Resources.getString("CMVListTitle");
  private JLabel lblValue = new JLabel();
  private JTextField txtOffset = new JTextField(10);
  private JLabel lblCMV = new JLabel();
  private JTextField txtCMV = new JTextField(10);
  private JLabel lblOffset = new JLabel();
  private JTextField txtValue = new JTextField(10);

  /**
   * Created once with the panel and reused for every scan, read and apply.
   */
  private ETHCommand command = CommandFactory.CreateCommand();

  public tabCMVList() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    setTexts();
    addListeners();
    addButtonPanel();
    addTablePanel();
    addValuePanel();
    addAllPanels();
  }

  private void setTexts() {
    lblCMV.setText(Resources.getString("CMV.lblCMV"));
    lblValue.setText(Resources.getString("CMV.lblValue"));
    lblOffset.setText(Resources.getString("CMV.lblOffset"));
    btnAdd.setText(Resources.getString("CMVList.btnAdd"));
    btnUp.setText(Resources.getString("CMVList.btnUp"));
    btnDown.setText(Resources.getString("CMVList.btnDown"));
    btnRemove.setText(Resources.getString("CMVList.btnRemove"));
    btnApply.setText(Resources.getString("CMVList.btnApply"));
  }

  private void addListeners() {
    btnUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        table.MoveRows(true);
      }
    });
    btnDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        table.MoveRows(false);
      }
    });
    btnRemove.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        table.RemoveSelectedRow();
      }
    });
    btnApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        performApply();
      }
    });
    btnAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        performAdd();
      }
    });
  }

  private void addButtonPanel() {
    pnlButton.setLayout(new GridBagLayout());
    pnlButton.setBorder(BorderFactory.createEtchedBorder());
    pnlButton.add(btnApply, Utils.setConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(22, 22, 21, 7), 29, 0));
    pnlButton.add(btnRemove, Utils.setConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(23, 22, 0, 7), 11, 0));
    pnlButton.add(btnDown, Utils.setConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(22, 22, 0, 7), 25, 0));
    pnlButton.add(btnUp, Utils.setConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(18, 22, 0, 7), 41, 0));
  }

  private void addTablePanel() {
    pnlTable.setLayout(null);
    scpTable.setBounds(new Rectangle(10, 18, 287, 222));
    pnlTable.add(scpTable, null);
  }

  private void addValuePanel() {
    pnlValue.setLayout(new GridBagLayout());
    pnlValue.setBorder(BorderFactory.createEtchedBorder());
    pnlValue.add(lblCMV, Utils.setConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(22, 22, 0, 7), 0, 0));
    pnlValue.add(txtCMV, Utils.setConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(22, 30, 0, 0), -8, 0));
    pnlValue.add(lblOffset, Utils.setConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(22, 22, 0, 0), 0, 0));
    pnlValue.add(txtOffset, Utils.setConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(22, 30, 0, 0), -8, 0));
    pnlValue.add(lblValue, Utils.setConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(22, 22, 22, 0), 0, 0));
    pnlValue.add(txtValue, Utils.setConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(22, 30, 22, 0), -8, 0));
    pnlValue.add(btnAdd, Utils.setConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 122, 0, 27), 20, 0));
  }

  private void addAllPanels() {
    setLayout(new GridBagLayout());
    add(pnlTable, Utils.setConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(14, 15, 43, 0), 328, 16));
    add(pnlValue, Utils.setConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 27, 0, 20), 0, -2));
    add(pnlButton, Utils.setConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(32, 15, 63, 20), 2, 0));
  }

  void performAdd() {
    if (!CheckValues())
      return;
    /*
     Add a new line to the table. After checking the syntax we create a
     string of the following format: CW XXXX XX XXXXXXXX
    */
    String[] data = new String[2];
    data[0] = "";
    // Row format is "CW <CMV> <decimal offset> <hex value>", e.g. "CW ABCD 300 12345678". rowStr
    // parses exactly this layout back.
    data[1] = "CW " + txtCMV.getText().trim() + " " + txtOffset.getText().trim() + " " + txtValue.getText().trim();
    data[1] = data[1].toUpperCase();
    table.NewRow(data);
  }

  /*
   This function sets the tables values from the buffer
  */
  private void CMVListParse(ETHCommand command) {
    byte[] buffer = command.getData();
    // Entries are 16 bytes each; the list ends at the first entry not starting with 92
    for (int i = 0; i < 16 * 16; i += 16) {
      if (buffer[i] != 92)
        break;
      // CMV characters are stored swapped in pairs: "ABCD" is held as B, A, D, C in bytes 6..9.
      String row = "CW " + (char) buffer[i + 7] + (char) buffer[i + 6] + (char) buffer[i + 9] + (char) buffer[i + 8];
      // The offset is little-endian in bytes 10..11 and shown in decimal: 0x2C, 0x01 gives 300.
      row += " " + ((Utils.unsignedByte(buffer[i + 11]) * 256) + Utils.unsignedByte(buffer[i + 10]));
      // The value's high word is in bytes 12..13 and its low word in 14..15, each little-endian.
      // Bytes 34 12 78 56 are shown as 12345678.
      row += " " + Utils.toHexString(Utils.unsignedByte(buffer[i + 13])) + Utils.toHexString(Utils.unsignedByte(buffer[i + 12]));
      row += Utils.toHexString(Utils.unsignedByte(buffer[i + 15]));
      row += Utils.toHexString(Utils.unsignedByte(buffer[i + 14]));
      String[] data = new String[2];
      data[0] = "1";
      data[1] = row.toUpperCase();
      table.NewRow(data);
    }
  }

  private void DynNonDataPump(ETHCommand command) {
    /*
     Test mode.
     Run this first!
    */
    if (command.TestMode(true) == ETHCommand.FAIL)
      return;

    /*
     Get the diagnostics data
    */
    if (command.TestReadCMVList() == ETHCommand.FAIL) {
      command.TestMode(false);
      return;
    }

    CMVListParse(command);

    /*
     Return from test mode.
    */
    command.TestMode(false);
    return; // everybody is fine
  }

  /*
   Check the values in the edit boxes.
  */
  private boolean CheckValues() {
    // check the CMV
    if (txtCMV.getText().trim().toUpperCase().length() != 4) {
      //--Display warning.
      Utils.MessageBox(this, Resources.getString("CMVList.NotValid"), msgTitle, JOptionPane.ERROR_MESSAGE);
      //--Clear box and set focus
      txtCMV.setText("");
      txtCMV.requestFocus();
      //--Indicate error
      return false;
    }
    // check the offset
    boolean error = false;
    int offsetValue;
    try {
      offsetValue = Integer.parseInt(txtOffset.getText().trim());
    } catch(Exception ex) {
      offsetValue = -1;
      error = true;
    }
    // check range
    error |= ((offsetValue < 0) || (offsetValue > 0xFFFF));
    if (error) {
      //--Display warning.
      Utils.MessageBox(this, Resources.getString("CMV.InvalidOffset"), msgTitle, JOptionPane.ERROR_MESSAGE);
      //--Clear box and set focus
      txtOffset.setText("");
      txtOffset.requestFocus();
      //--Indicate error
      return false;
    }
    // check the value
    long valueValue;
    try {
      valueValue = Long.parseLong(txtValue.getText().trim(), 16);
    } catch(Exception ex) {
      valueValue = -1;
      error = true;
    }
    // check range
    error |= ((valueValue < 0L) || (valueValue > 0xFFFFFFFFL));
    if (error) {
      //--Display warning.
      Utils.MessageBox(this, Resources.getString("CMV.InvalidValue"), msgTitle, JOptionPane.ERROR_MESSAGE);
      //--Clear box and set focus
      txtValue.setText("");
      txtValue.requestFocus();
      //--Indicate error
      return false;
    }
    return true; // everybody is fine
  }

  /*
   this private class parses the original string to CMV command, offset, and value.
  */
  private class rowStr {
    String CMV;
    short offset;
    int value;

    public rowStr(String str) {
      // Layout expected: "CW " prefix, 4-character CMV, a space, the decimal offset, then the hex
      // value after the last space.
      if ((str.length() < 17) && (!str.substring(0, 2).equalsIgnoreCase("CW")))
        return;
      str = str.substring(3);
      this.CMV = str.substring(0, 4);
      str = str.substring(5);
      int space = str.lastIndexOf(' ');
      String offset = str.substring(0, space);
      String value = str.substring(space + 1);
      // Any parse failure sets both offset and value to 0 rather than leaving them partly set.
      try {
        this.offset = (short) Integer.parseInt(offset);
        this.value = (int) Long.parseLong(value, 16);
      } catch(Exception e) {
        this.offset = 0;
        this.value = 0;
      }
    }

    String getCMV() {
      return CMV.toUpperCase();
    }

    short getOffset() {
      return offset;
    }

    int getValue() {
      return value;
    }
  }

  ;

  /*
   This function copies the display values in the table to the buffer
  */
  private byte[] copyDisplayValues() {
    // 256 bytes holds 16 entries of 16 bytes, the same layout CMVListParse reads.
    byte[] buffer = new byte[256]; // data to return

    ListTableModel model = (ListTableModel) table.getModel();
    byte numOfRows = (byte) model.getLastRow();
    for (int rowNum = 0, index = 0; index < numOfRows * 16; ++rowNum, index += 16) {
      String row = model.getValueAt(rowNum, 1).toString(); // the second column holds the row string

      rowStr r = new rowStr(row); // parse CMV, offset, value
      // Each entry starts with a fixed 6-byte header. The first byte is the '\\' marker
      // CMVListParse tests for.
      buffer[index] = '\\';
      buffer[index + 1] = 'S';
      buffer[index + 2] = 16;
      buffer[index + 3] = 17;
      buffer[index + 4] = (byte)-36;
      buffer[index + 5] = (byte)-36;
      String CMV = r.getCMV();
      // The swapped character order mirrors CMVListParse, so a list survives a write and read-back
      // unchanged.
      buffer[index + 6] = (byte) CMV.charAt(1);
      buffer[index + 7] = (byte) CMV.charAt(0);
      buffer[index + 8] = (byte) CMV.charAt(3);
      buffer[index + 9] = (byte) CMV.charAt(2);
      short offset = r.getOffset();
      // Little-endian offset: 300 is stored as 0x2C, 0x01.
      buffer[index + 10] = (byte) (offset & 0x00FF);
      buffer[index + 11] = (byte) ((offset & 0xFF00) >> 8);
      int value = r.getValue();
      // 0x12345678 is stored as 34 12 78 56: high word first, each word low byte first.
      buffer[index + 12] = (byte) ((value & 0x00FF0000) >> 16);
      buffer[index + 13] = (byte) ((value & 0xFF000000) >> 24);
      buffer[index + 14] = (byte) (value & 0x000000FF);
      buffer[index + 15] = (byte) ((value & 0x0000FF00) >> 8);
    }
    // fill rest of buffer with zeros
    for (int i = numOfRows * 16; i < buffer.length; i++)
      buffer[i] = 0;
    return buffer;
  }

  /*
   This function sends the list to the drive and waits
   for a status response.
  */
  private void performApply() {
    // Only operate does work here. The dialog runs it and then shows the success or fail string.
    operation operation = new operation() {
      /* 
      The 'setData' and the 'postOperate' functions are not needed in this case
      */
      public void setData(Object obj) {
      }

      public boolean operate() {
        return setParameters();
      }

      public void postOperate() {
      }

      public String getSuccessString() {
        return Resources.getString("CMVList.UpgradeDone");
      }

      public String getFailString() {
        return Resources.getString("CMVList.UpgradeFailed");
      }
    };
    // Done - now do the operation
    new messageDialog(this, msgTitle, Resources.getString("OperationInProgress"), operation, !Utils.isMac());
  }

  /*
   This function enters test mode, uploads the parameters from the drive,
   replaces the list in the buffer,
   downloads the buffer to the drive,
   and restarts the drive.
  */
  private boolean setParameters() {
    /*
     First - run test mode command
    */
    if (command.TestMode(true) == ETHCommand.FAIL)
      return false;

    /*
     Set parameters - upload data from drive
    */
    if (command.setParameterUpLoad() == ETHCommand.FAIL) {
      command.TestMode(false);
      return false;
    }

    // Only the 256 bytes from 0x200 are replaced. The rest of the uploaded parameter block is
    // written back unchanged.
    byte[] bufferOrg = command.getData(); // use original data, change only list
    // copy display values from table to buffer instead of the regular data
    byte[] buffer = copyDisplayValues();
    // apply changes to original buffer; the list begins at 0x200
    for (int index = 0; index < buffer.length; index++) {
      bufferOrg[0x200 + index] = buffer[index];
    }
    /*
     Set new ParameterValues - download data to drive
    */
    if (command.setParameterDownLoad(bufferOrg) == ETHCommand.FAIL) {
      command.TestMode(false);
      return false;
    }

    // The drive is restarted after the download, and the display is then reloaded from the drive.
    if (!command.restartOperation())
      return false;

    LoadValues(); // reload the display from the drive
    return true;
  }

  private void setEnabledEverything(boolean state) {
    btnUp.setEnabled(state);
    btnDown.setEnabled(state);
    btnRemove.setEnabled(state);
    btnApply.setEnabled(state);
    btnAdd.setEnabled(state);
    lblCMV.setEnabled(state);
    lblOffset.setEnabled(state);
    lblValue.setEnabled(state);

    txtCMV.setEnabled(state);
    txtOffset.setEnabled(state);
    txtValue.setEnabled(state);
    // Disabling also empties the table, so no stale list stays visible.
    if (!state)
      table.RemoveAllRows();
    scpTable.setEnabled(state);
    table.setEnabled(state);
  }

  /*
   Clear the boxes and the table and enable the controls
  */
  public void Clear() {
    txtCMV.setText("");
    txtOffset.setText("");
    txtValue.setText("");
    setEnabledEverything(true);
    table.RemoveAllRows();
  }

  /*
   Load values
  */
  public void LoadValues() {
    int scanStatus = command.Scan();
    // Any scan status other than 1 disables the tab.
    if (scanStatus != ETHCommand.SUCCESS) {
      /* our communication with the server is in trouble. disable everything */
      setEnabledEverything(false);
      return;
    }
    // Clear re-enables the controls and empties the table. The list is refilled only when the
    // modem status is 1.
    Clear();
    if (command.getModemStatus() == ETHCommand.SUCCESS) {
      DynNonDataPump(command);
    }
  }
}
