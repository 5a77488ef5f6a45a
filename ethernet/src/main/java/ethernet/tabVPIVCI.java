package ethernet;

import ValneTra.ETHCommand;
import ValneTra.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class tabVPIVCI extends JPanel implements Refreshable
{
	private String[] columnNames = { "Row", "VPI", "VCI" };

	private JPanel pnlTable = new JPanel();
	private ListTable table = new ListTable(new ListTableModel(columnNames, 64, 1));
	private JPanel pnlButtons = new JPanel();
	private JButton btnUp = new JButton();
	private JButton btnDown = new JButton();
	private JButton btnRemove = new JButton();
	private JButton btnApply = new JButton();
	private JScrollPane scpane = new JScrollPane(table);
	private JTextField txtVPI = new JTextField(3);
	private JTextField txtVCI = new JTextField(3);
	private JPanel pnlValues = new JPanel();
	private JLabel lblVPI = new JLabel();
	private JLabel lblVCI = new JLabel();
	private JButton btnAdd = new JButton();
	/**
	 * The ranges 0 to 255 and 0 to 65535 match the one-byte VPI and two-byte VCI fields in the
	 * device list.
	 */
	private TextSpinner spnVPI = new TextSpinner(txtVPI, 0, 255, 0, true);
	private TextSpinner spnVCI = new TextSpinner(txtVCI, 0, 65535, 0, true);
	private ETHCommand command;
	private final String msgTitle = Resources.getString("tabVPIVCITitle");

	/**
	 * Constructor
	 */
	public tabVPIVCI()
	{
		try
		{
			// An exception during setup is only printed, so the panel may be left partly built.
			jbInit();
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Initial class methods, presentation and listeners
	 */
	private void jbInit() throws Exception
	{
		setTexts();
		addListeners();
		addButtonPanel();
		addValuePanel();
		addTablePanel();
		addAllPanels();
	}// method

	/**
	 * Translate texts
	 */
	private void setTexts()
	{
		lblVPI.setText(Resources.getString("VPIVCI.lblVPI"));
		lblVCI.setText(Resources.getString("VPIVCI.lblVCI"));
		btnUp.setText(Resources.getString("VPIVCI.btnUp"));
		btnDown.setText(Resources.getString("VPIVCI.btnDown"));
		btnRemove.setText(Resources.getString("VPIVCI.btnRemove"));
		btnApply.setText(Resources.getString("VPIVCI.btnApply"));
		btnAdd.setText(Resources.getString("VPIVCI.btnAdd"));
	}// method

	/**
	 * Adds all panels to the panel and sets the panel layout
	 */
	private void addAllPanels()
	{
		setLayout(new GridBagLayout());
		add(pnlValues, Utils.setConstraints(0, 0, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						25, 32, 0, 31), -51, -9));
		add(pnlTable, Utils.setConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				new Insets(31, 19, 10, 0), 291, 12));
		add(pnlButtons, Utils.setConstraints(1, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(28, 16, 28, 30), 0, 13));

	}// method

	/**
	 * Adds the table panel and the table to it
	 */
	private void addTablePanel()
	{
		// With a null layout the scroll pane has no size until setBounds gives it one.
		pnlTable.setLayout(null);
		scpane.setBounds(new Rectangle(12, 4, 233, 256));
		pnlTable.add(scpane, null);
	}// method

	/**
	 * Adds the values panel, its controls
	 */
	private void addValuePanel()
	{
		pnlValues.setLayout(new GridBagLayout());
		pnlValues.setBorder(BorderFactory.createEtchedBorder());
		pnlValues.add(lblVPI, Utils.setConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						14, 30, 0, 0), 0, 0));
		pnlValues.add(spnVPI, Utils.setConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(14, 0, 0, 0), 40, 0));
		pnlValues.add(lblVCI, Utils.setConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						14, 30, 14, 0), 0, 0));
		pnlValues.add(spnVCI, Utils.setConstraints(1, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(14, 0, 14, 0), 40, 0));
		pnlValues.add(btnAdd, Utils.setConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 130, 35, 25), 30, 0));
	}// method

	/**
	 * Add buttons to the button panel
	 */
	private void addButtonPanel()
	{
		pnlButtons.setLayout(new GridBagLayout());
		pnlButtons.setBorder(BorderFactory.createEtchedBorder());
		pnlButtons.add(btnUp, Utils.setConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						7, 21, 0, 21), 32, 0));
		pnlButtons.add(btnDown, Utils.setConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						28, 21, 0, 21), 16, 0));
		// Placement follows gridy, not add order, so Remove (row 2) sits above Apply (row 3).
		pnlButtons.add(btnApply, Utils.setConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(
						44, 22, 19, 20), 20, 0));
		pnlButtons.add(btnRemove, Utils.setConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(
						47, 21, 0, 21), 2, 0));

	}// method

	/**
	 * Adds listeners to the panel controls
	 */
	private void addListeners()
	{
		// move the selected row up
		btnUp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				table.MoveRows(true);
			}
		});
		// move the selected row down
		btnDown.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				table.MoveRows(false);
			}
		});
		// remove the selected row
		btnRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				table.RemoveSelectedRow();
			}
		});
		// set parameters
		btnApply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				performApply();
			}
		});
		// add a row to the table with the entered values
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				performAdd();
			}
		});
	}// method

	/**
	 * Check values and add a new row to the table
	 */
	private void performAdd()
	{
		if (!checkValidity())
		{
			return;
		}
		String row[] = { "", txtVPI.getText().trim(), txtVCI.getText().trim() };
		table.NewRow(row);
	}// method

	/**
	 * Parses the uploaded VPI,VCI list and adds it to the table
	 * 
	 * @param command
	 *            the command
	 */
	private void VPIVCIListParse(ETHCommand command)
	{
		byte data[] = command.getData();

		try
		{
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(data));
			// readByte is signed, so a count byte above 127 reads as negative and the loop adds no
			// rows.
			int numberOfItems = dataInputStream.readByte();

			for (int index = 0; index < numberOfItems; index++)
			{
				String rowData[] = new String[3];
				// Each entry is a one-byte VPI followed by a two-byte big-endian VCI, the same
				// layout copyDisplayValues writes.
				byte vpi = dataInputStream.readByte();
				short vci = dataInputStream.readShort();
				rowData[0] = "1"; // valid
				rowData[1] = String.valueOf(Utils.unsignedByte(vpi));
				rowData[2] = String.valueOf(Utils.unsignedShort(vci));
				table.NewRow(rowData);
			}// for
		} catch (IOException e)
		{
			// Data shorter than the count promises ends in an EOFException, and rows parsed before
			// it stay in the table.
			e.printStackTrace();
		}
	}// method

	/**
	 * UP-LOads VPI,VCI list
	 * 
	 * @param command
	 *            the command
	 */
	private void DynNonDataPump(ETHCommand command)
	{
		/* set test mode - on */
		if (command.TestMode(true) == ETHCommand.FAIL)
			return;
		/* read the VPI,VCI list */
		if (command.TestReadVPIVCIList() == ETHCommand.FAIL)
		{
			command.TestMode(false);
			return;
		}
		/* parse and add data to the table */
		VPIVCIListParse(command);
		/* set test mode - off */
		command.TestMode(false);
	}// method

	/** Copies the table values into a buffer for the ETHCommand */
	private byte[] copyDisplayValues(byte[] oldData)
	{
		ListTableModel tableModel = (ListTableModel) table.getModel();
		// stuff the model into some data
		ByteArrayOutputStream dtaOutStream = new ByteArrayOutputStream();
		DataOutputStream dataOutStream = new DataOutputStream(dtaOutStream);
		try
		{
			// save items
			byte lastRow = (byte) tableModel.getLastRow();
			dataOutStream.writeByte(lastRow);
			// Always writes all 64 slots, padding unused rows with zero VPI and VCI, so the output
			// is a fixed 1 + 64 * 3 = 193 bytes whatever the row count.
			for (int i = 0; i < 64; i++)
				if (i < lastRow)
				{
					{
						byte vpi;
						short vci;
						try
						{
							// Narrowing keeps the low bits, so the bytes written match the
							// unsigned value. For example, VPI 200 becomes (byte) -56, which is
							// written as 0xC8. VCI 40000 likewise wraps to a short, and writeShort
							// writes the same two bytes.
							vpi = (byte) Integer.parseInt(tableModel
									.getValueAt(i, 1).toString());

							vci = (short) Integer.parseInt(tableModel
									.getValueAt(i, 2).toString());
						} catch (Exception e)
						{
							// Any cell that fails to parse aborts the whole buffer, and
							// setParameters then returns false before anything is downloaded.
							return null;
						}
						dataOutStream.writeByte(vpi);
						dataOutStream.writeShort(vci);
					}
				} else
				{
					dataOutStream.writeByte(0);
					dataOutStream.writeShort(0);
				}
			dataOutStream.flush();
		} catch (Exception e)
		{
			return null;
		}
		return dtaOutStream.toByteArray();
	}// method

	/**
	 * Downloads the VPI,VCI table
	 */
	private boolean setParameters()
	{
		/* set test mode - on */
		if (command.TestMode(true) == ETHCommand.FAIL)
			return false;
		/* up-load the current parameters */
		if (command.setParameterUpLoad() == ETHCommand.FAIL)
		{
			command.TestMode(false);
			return false;
		}
		// invalid table values, leave test mode and return error
		byte data[] = command.getData();
		byte localData[] = copyDisplayValues(data);
		if (localData == null)
		{
			command.TestMode(false);
			return false;
		}
		/*--- overwrite the list part of the uploaded parameters ---*/
		for (int i = 0; i < localData.length; i++)
		{
			// The list block starts at byte 64 of the uploaded parameters and is 193 bytes long,
			// so bytes 64 to 256 are replaced and everything else is written back unchanged. A
			// data array shorter than 257 bytes throws ArrayIndexOutOfBoundsException here.
			data[64 + i] = localData[i];
		}
		/* set parameters */
		if (command.setParameterDownLoad(data) == ETHCommand.FAIL)
		{
			command.TestMode(false);
			return false;
		}
		/* re-start modem */
		if (!command.restartOperation())
			return false;
		/* reload the displayed data */
		LoadValues();
		return true;
	}// method

	/**
	 * Applies all values displayed on the table
	 */
	private void performApply()
	{
		// operate runs setParameters, whose result selects the success or failure text the dialog
		// shows.
		operation op = new operation()
		{

			public void setData(Object object)
			{
			}

			public boolean operate()
			{
				return setParameters();
			}

			public void postOperate()
			{
			}

			public String getSuccessString()
			{
				return Resources.getString("Config.UpgradeDone");
			}

			public String getFailString()
			{
				return Resources.getString("Config.UpgradeFailed");
			}
		};// anon class
		new messageDialog(this, msgTitle, Resources
				.getString("OperationInProgress"), op,!Utils.isMac());
	}// method

	/**
	 * Check VPI and VCI values
	 * 
	 * @return true if the values are within the valid values
	 */
	private boolean checkValidity()
	{

		if (!spnVPI.isTextValid())
		{
			Utils.MessageBox(this, Resources.getString("Config.VPIError"),
					msgTitle, JOptionPane.ERROR_MESSAGE);
			// The invalid field is emptied and focused, and no row is added.
			txtVPI.setText("");
			txtVPI.requestFocus();
			return false;
		}
		if (!spnVCI.isTextValid())
		{
			Utils.MessageBox(this, Resources.getString("Config.VPIError"),
					msgTitle, JOptionPane.ERROR_MESSAGE);
			txtVCI.setText("");
			txtVCI.requestFocus();
			return false;
		}
		return true;
	}// method

	/**
	 * Sets the enabledness of the display components
	 * 
	 * @param enable
	 *            true to enable all controls
	 */
	private void setEnabledEverything(boolean enable)
	{
		btnUp.setEnabled(enable);
		btnDown.setEnabled(enable);
		btnRemove.setEnabled(enable);
		btnApply.setEnabled(enable);
		btnAdd.setEnabled(enable);
		lblVPI.setEnabled(enable);
		lblVCI.setEnabled(enable);
		// Rows are dropped only when disabling; enabling leaves the table contents alone.
		if (!enable)
			table.RemoveAllRows();
		table.setEnabled(enable);
		scpane.setEnabled(enable);
		spnVCI.setSpinnerEnabled(enable);
		spnVPI.setSpinnerEnabled(enable);
	}// method

	/**
	 * Clears the display and enables all controls
	 */
	public void Clear()
	{
		txtVPI.setText("0");
		txtVCI.setText("0");
		setEnabledEverything(true);
		table.RemoveAllRows();
	}// method

	/**
	 * Reads the device and refreshes the displayed values
	 */
	public void LoadValues()
	{
		command = CommandFactory.CreateCommand();
		if (command.Scan() != ETHCommand.SUCCESS)
		{
			// A failed scan also removes all rows, so no stale list remains visible.
			setEnabledEverything(false);
			return;
		}
		// zero controls for the warm-start (new device identified)
		Clear();
		// The list is read only for modem status 1; otherwise the table stays empty but enabled.
		if (command.getModemStatus() == ETHCommand.SUCCESS)
			DynNonDataPump(command);
	}// method
}// class
