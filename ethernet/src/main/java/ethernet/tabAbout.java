/*
 * Builds a two-column Swing panel that pairs localized captions with GUI and device version
 * details, and fills in the values by querying the modem through an ETHCommand. The constructor
 * lays out both columns and sets the captions. Unless this is the admin variant, it then calls
 * LoadValues. LoadValues clears the cached strings, scans for a device and reads the modem status,
 * then fetches dynamic and permanent parameters either directly or inside test mode, depending on
 * a mode byte. Parsed results land in the String fields, and setValueLabels copies them into the
 * value column. The adminPage flag, fixed at construction, adds eight rows and switches the outer
 * layout.
 */
package ethernet;

import ValneTra.DynamicParameters;
import ValneTra.ETHCommand;
import ValneTra.PermanentParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class tabAbout extends JPanel implements Refreshable
{
    /**
     * Fixed at construction; it decides the outer layout, whether rows 14 to 21 exist, and whether
     * values load inside the constructor.
     */
    private boolean adminPage;
	
	private JPanel pnlConstant = new JPanel();
	private JPanel pnlValue = new JPanel();
	/**
	 * Shared by every addComp call. AddConstantPanel and AddValuePanel each set its anchor and
	 * insets first, and only gridx and gridy change per row. GridBagLayout copies the constraints
	 * on add, so later changes do not move rows already placed.
	 */
	GridBagConstraints cons = new GridBagConstraints();
	
	/**
	 * Caption column; each caption shares its grid row with its value label below, for example
	 * lblDSLChip with lblDSLChipVIDVal.
	 */
	private JLabel lblGuiVersion = new JLabel();
	private JLabel lblSWVersion = new JLabel();
	private JLabel lblHWVersion = new JLabel();
	private JLabel lblProductType = new JLabel();
	private JLabel lblProductID = new JLabel();
	private JLabel lblProductRevision = new JLabel();
	private JLabel lblSerialNo = new JLabel();
	private JLabel lblDSLFWVersion = new JLabel();
	private JLabel lblBridgeFWVersion = new JLabel();
	private JLabel lblFPGAVersion = new JLabel();
	private JLabel lblSplitterVersion = new JLabel();
	private JLabel lblCtlTxRxLED = new JLabel();
	private JLabel lblEthernetOperatingMode = new JLabel();
	private JLabel lblMacAddress = new JLabel();
	private JLabel lblIPMulticast = new JLabel();
	private JLabel lblDSLChip = new JLabel();
	private JLabel lblSplitterType = new JLabel();
	private JLabel lblDyingGasp = new JLabel();
	private JLabel lblDSLProviderCode = new JLabel();
	private JLabel lblManufactured = new JLabel();
	private JLabel lblHCPVersion = new JLabel();	
	
	private JLabel lblGuiVersionVal = new JLabel();
	private JLabel lblSWVersionVal = new JLabel();
	private JLabel lblHWVersionVal = new JLabel();
	private JLabel lblProductTypeVal = new JLabel();
	private JLabel lblProductIDVal = new JLabel();
	private JLabel lblProductRevisionVal = new JLabel();
	private JLabel lblSerialNoVal = new JLabel();
	private JLabel lblDSLFWVersionVal = new JLabel();
	private JLabel lblBridgeFWVersionVal = new JLabel();
	private JLabel lblFPGAVersionVal = new JLabel();
	private JLabel lblSplitterVersionVal = new JLabel();
	private JLabel lblCtlTxRxLEDVal = new JLabel();
	private JLabel lblEthernetOperatingModeVal = new JLabel();
	private JLabel lblMacAddressVal = new JLabel();
	private JLabel lblIPMulticastVal = new JLabel();
	private JLabel lblDSLChipVIDVal = new JLabel();
	private JLabel lblSplitterTypeVal = new JLabel();
	private JLabel lblDyingGaspVal = new JLabel();
	private JLabel lblDSLProviderCodeVal = new JLabel();
	private JLabel lblManufacturedVal = new JLabel();
	private JLabel lblHCPVersionVal = new JLabel();	
	
	/**
	 * Read once when the panel is created; NullStrings leaves it alone, so the GUI version still
	 * shows when no device answers.
	 */
	private String GuiVersionStr = CommandFactory.getGuiVersion();
	/**
	 * Device values; null means not read, which GetStr turns into the localized Unknown text.
	 */
	private String SWVersionStr;
	private String HWVersionStr;
	private String ProductTypeStr;
	private String ProductIDStr;
	private String ProductRevisionStr;
	private String SerialNoStr;
	private String DSLFWVersionStr;
	private String BridgeFWVersionStr;
	private String FPGAVersionStr;
	private String SplitterVersionStr;
	private String CtlTxRxLEDStr;
	private String ADIPIDStr;
	private String EthernetOperatingModeStr;
	private String MacAddressStr;
	private String IPMulticastStr;
	private String DSLChipVIDStr;
	private String SplitterTypeStr;
	private String DyingGaspStr;
	private String DSLProviderCodeStr;
	private String ManufacturedStr;
	private String HCPVersionStr;
	
	public tabAbout(boolean adminPage)
	{
	    this.adminPage = adminPage;
	    
		// Any exception from building the panel is printed and swallowed, so the constructor still
		// returns a panel that may be only partly filled.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		addPanel();
		setConstantLabels();
		
		// The admin variant starts with empty value labels, which stay empty until LoadValues is
		// called later.
		if(adminPage == false)
		{
		    LoadValues();
		}
	}
	
	void addPanel()
	{
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(148, 145, 140)));
	
		AddConstantPanel();
		AddValuePanel();
	
		if(adminPage == true)
		{
		    // Two equal columns stretched over the whole panel; the GridBag branch instead keeps
		    // both columns at their preferred sizes, centred.
		    setLayout(new GridLayout(1,2));
			add(pnlConstant);
			add(pnlValue);	
		}
		else
		{
		    setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			
			c.gridx = 0;
			c.gridy = 0;
			add(pnlConstant, c);
			
			c.gridx = 1;
			c.gridy = 0;
			add(pnlValue, c);
		}
	}

	void AddConstantPanel()
	{
		pnlConstant.setLayout(new GridBagLayout());
		cons.anchor = GridBagConstraints.WEST;
		cons.insets = new Insets(1,5,1,5);
	
		addComp(pnlConstant, lblGuiVersion, 0, 0);
		addComp(pnlConstant, lblSWVersion, 0, 1);

		addComp(pnlConstant, lblHWVersion, 0, 2);
		addComp(pnlConstant, lblProductType, 0, 3);

		addComp(pnlConstant, lblProductID, 0, 4);
		addComp(pnlConstant, lblProductRevision, 0, 5);

		addComp(pnlConstant, lblSerialNo, 0, 6);
		addComp(pnlConstant, lblDSLFWVersion, 0, 7);

		addComp(pnlConstant, lblBridgeFWVersion, 0, 8);
		addComp(pnlConstant, lblFPGAVersion, 0, 9);

		addComp(pnlConstant, lblSplitterVersion, 0, 10);
		addComp(pnlConstant, lblCtlTxRxLED, 0, 11);

		// Row 12 is left empty; GridBagLayout gives an empty row no height, so the captions still
		// stack without a gap.
		addComp(pnlConstant, lblEthernetOperatingMode, 0, 13);
		
		// These rows must match the ones in AddValuePanel so that each caption lines up with its
		// value.
		if(adminPage == true)
		{
		    addComp(pnlConstant, lblIPMulticast, 0, 14);
		    addComp(pnlConstant, lblMacAddress, 0, 15);

		    addComp(pnlConstant, lblDSLChip, 0, 16);
		    addComp(pnlConstant, lblSplitterType, 0, 17);

		    addComp(pnlConstant, lblDyingGasp, 0, 18);
		    addComp(pnlConstant, lblDSLProviderCode, 0, 19);

		    addComp(pnlConstant, lblManufactured, 0, 20);
		    addComp(pnlConstant, lblHCPVersion, 0, 21);
		}
	}
	
	void AddValuePanel()
	{
		pnlValue.setLayout(new GridBagLayout());
		// Values sit against the right edge of their column; the anchor stays EAST after this
		// method returns.
		cons.anchor = GridBagConstraints.EAST;
		cons.insets = new Insets(1,5,1,5);
	
		addComp(pnlValue, lblGuiVersionVal, 0, 0);
		addComp(pnlValue, lblSWVersionVal, 0, 1);

		addComp(pnlValue, lblHWVersionVal, 0, 2);
		addComp(pnlValue, lblProductTypeVal, 0, 3);

		addComp(pnlValue, lblProductIDVal, 0, 4);
		addComp(pnlValue, lblProductRevisionVal, 0, 5);

		addComp(pnlValue, lblSerialNoVal, 0, 6);
		addComp(pnlValue, lblDSLFWVersionVal, 0, 7);

		addComp(pnlValue, lblBridgeFWVersionVal, 0, 8);
		addComp(pnlValue, lblFPGAVersionVal, 0, 9);

		addComp(pnlValue, lblSplitterVersionVal, 0, 10);
		addComp(pnlValue, lblCtlTxRxLEDVal, 0, 11);

		addComp(pnlValue, lblEthernetOperatingModeVal, 0, 13);
		
		if(adminPage == true)
		{
		    addComp(pnlValue, lblIPMulticastVal, 0, 14);
		    addComp(pnlValue, lblMacAddressVal, 0, 15);

		    addComp(pnlValue, lblDSLChipVIDVal, 0, 16);
		    addComp(pnlValue, lblSplitterTypeVal, 0, 17);

		    addComp(pnlValue, lblDyingGaspVal, 0, 18);
		    addComp(pnlValue, lblDSLProviderCodeVal, 0, 19);

		    addComp(pnlValue, lblManufacturedVal, 0, 20);
		    addComp(pnlValue, lblHCPVersionVal, 0, 21);
		}
	}

	/**
	 * Takes whatever anchor and insets the caller last set on cons, so the column methods must set
	 * them before their first call here.
	 */
	private void addComp(JPanel panel, Component component, int x, int y)
	{
		cons.gridx = x;
		cons.gridy = y;
		panel.add(component, cons);
	}

	/**
	 * Direct path, used when the status reply reports the data pump mode. Each parse reads
	 * whatever cmd.getData() holds at that moment, so it must run straight after the fetch it
	 * belongs to. A failed fetch leaves that group of fields null.
	 */
	private void ParamDataPump(ETHCommand cmd)
	{
		if(cmd.getDynamicParameters() == ETHCommand.SUCCESS)
			dynamicParse(cmd);

		if(cmd.getPermanentParameters() == ETHCommand.SUCCESS)
			permanentParse(cmd);
	}
	
	/**
	 * Each step returns as soon as a call gives 0, so later steps are skipped; a failed read
	 * leaves test mode first. If the permanent read fails, the dynamic values are kept.
	 */
	private void ParamNonDataPump(ETHCommand cmd)
	{
		if(cmd.TestMode(true) == ETHCommand.FAIL)
			return;

		if(cmd.TestReadDynamic() == ETHCommand.FAIL)
		{
			cmd.TestMode(false);
			return;
		}
		
		dynamicParse(cmd);
			
		if(cmd.TestReadPermanent() == ETHCommand.FAIL)
		{
			cmd.TestMode(false);
			return;
		}
		
		permanentParse(cmd);
			
		// Leaves test mode on the success path too, so every path that entered test mode also
		// exits it.
		if(cmd.TestMode(false) == ETHCommand.FAIL)
			return;
	}
	
	/**
	 * Fills only the dynamic fields, and only when makeDynamicParams accepts the buffer; if it
	 * rejects the buffer, those fields stay null from NullStrings.
	 */
	private void dynamicParse(ETHCommand cmd)
	{
		byte[] tmp;
       
		tmp = cmd.getData();
		DynamicParameters param = new DynamicParameters();
		if(param.makeDynamicParams(tmp) == true)
		{
			FPGAVersionStr = param.getFPGAVer();
			DSLFWVersionStr = param.getDSPRevision();
			BridgeFWVersionStr = param.getFWRevision();
			SWVersionStr = param.getVendorVersion();

			// Comes from the dynamic block but is shown only on the admin page.
			HCPVersionStr = param.getHCPRevision();

			EthernetOperatingModeStr = param.getEthernetOperatingMode();
		}
	}
	
	/**
	 * Assigns every permanent field from the parser's getters whatever makePermanentParams
	 * returned, so what shows depends on what those getters give for this buffer.
	 */
	private void permanentParse(ETHCommand cmd)
	{
		byte[] tmp;
        
		tmp = cmd.getData();
		PermanentParameters param = new PermanentParameters();
		param.makePermanentParams(tmp);
		HWVersionStr = param.getHWRevision();
		ProductTypeStr = param.getType();
		ProductIDStr = param.getProductIdentity();
		ProductRevisionStr = param.getProductRevision();
		SerialNoStr = param.getSerialNo();
		SplitterVersionStr = param.getSplitID_UATNum();
		CtlTxRxLEDStr = param.getCtlTxRxLED();
		ADIPIDStr = param.getADIPID();
		MacAddressStr = param.getMacAddress();
		IPMulticastStr = param.getIPMulticastAddress();
		DSLChipVIDStr = param.getDSLChipVID();
		SplitterTypeStr = param.getSplitterType();
		DyingGaspStr = param.getDyingGasp();
		DSLProviderCodeStr = param.getDSLProviderCode();
		ManufacturedStr = param.getManufactured();
	}
	
	/**
	 * Null becomes the localized Unknown text; anything else gets one leading space, so "1.4" is
	 * shown as " 1.4".
	 */
	private String GetStr(String input)
	{
		if(input == null)
			return Resources.getString("Unknown");

		return " " + input; 
	}
	
	/**
	 * Writes the thirteen common values on every call, including the GUI version.
	 */
	void setValueLabels()
	{
		lblGuiVersionVal.setText(GetStr(GuiVersionStr));
		lblSWVersionVal.setText(GetStr(SWVersionStr));
		lblHWVersionVal.setText(GetStr(HWVersionStr));
		lblProductTypeVal.setText(GetStr(ProductTypeStr));
		lblProductIDVal.setText(GetStr(ProductIDStr));
		lblProductRevisionVal.setText(GetStr(ProductRevisionStr));
		lblSerialNoVal.setText(GetStr(SerialNoStr));
		lblDSLFWVersionVal.setText(GetStr(DSLFWVersionStr));
		lblBridgeFWVersionVal.setText(GetStr(BridgeFWVersionStr));
		lblFPGAVersionVal.setText(GetStr(FPGAVersionStr));
		lblSplitterVersionVal.setText(GetStr(SplitterVersionStr));
		lblCtlTxRxLEDVal.setText(GetStr(CtlTxRxLEDStr));
		lblEthernetOperatingModeVal.setText(GetStr(EthernetOperatingModeStr));	
		
		// Admin-only values are written only on the admin variant, the only one where their rows
		// exist.
		if(adminPage == true)
		{
		    lblIPMulticastVal.setText(GetStr(IPMulticastStr));
		    lblMacAddressVal.setText(GetStr(MacAddressStr));
		    lblDSLChipVIDVal.setText(GetStr(DSLChipVIDStr));
		    lblSplitterTypeVal.setText(GetStr(SplitterTypeStr));
		    lblDyingGaspVal.setText(GetStr(DyingGaspStr));
		    lblDSLProviderCodeVal.setText(GetStr(DSLProviderCodeStr));
		    lblManufacturedVal.setText(GetStr(ManufacturedStr));
		    lblHCPVersionVal.setText(GetStr(HCPVersionStr));
		}
	}
	
	/**
	 * Captions are looked up in Resources by key once, at construction; the eight admin captions
	 * are set only when their rows were added.
	 */
	void setConstantLabels()
	{
		lblGuiVersion.setText(Resources.getString("lblGuiVersion"));
		lblSWVersion.setText(Resources.getString("lblSWVersion"));
		lblHWVersion.setText(Resources.getString("lblHWVersion"));
		lblProductType.setText(Resources.getString("lblProductType"));
		lblProductID.setText(Resources.getString("lblProductID"));
		lblProductRevision.setText(Resources.getString("lblProductRevision"));
		lblSerialNo.setText(Resources.getString("lblSerialNo"));
		lblDSLFWVersion.setText(Resources.getString("lblDSLFWVersion"));
		lblBridgeFWVersion.setText(Resources.getString("lblBridgeFWVersion"));
		lblFPGAVersion.setText(Resources.getString("lblFPGAVersion"));
		lblSplitterVersion.setText(Resources.getString("lblSplitterVersion"));
		lblCtlTxRxLED.setText(Resources.getString("lblCtlTxRxLED"));
		lblEthernetOperatingMode.setText(Resources.getString("lblEthernetOperatingMode"));	
		
		if(adminPage == true)
		{
		    lblIPMulticast.setText(Resources.getString("lblIPMulticast"));
		    lblMacAddress.setText(Resources.getString("lblMacAddress"));
		    lblDSLChip.setText(Resources.getString("lblDSLChip"));
		    lblSplitterType.setText(Resources.getString("lblSplitterType"));
		    lblDyingGasp.setText(Resources.getString("lblDyingGasp"));
		    lblDSLProviderCode.setText(Resources.getString("lblDSLProviderCode"));
		    lblManufactured.setText(Resources.getString("lblManufactured"));
		    lblHCPVersion.setText(Resources.getString("lblHCPVersion"));
		}
	}
	
	/**
	 * Resets every device field before each load, so a failed or partial read shows Unknown
	 * instead of values from an earlier read.
	 */
	private void NullStrings()
	{
		SWVersionStr = null;
		HWVersionStr = null;
		ProductTypeStr = null;
		ProductIDStr = null;
		ProductRevisionStr = null;
		SerialNoStr = null;
		DSLFWVersionStr = null;
		BridgeFWVersionStr = null;
		FPGAVersionStr = null;
		SplitterVersionStr = null;
		CtlTxRxLEDStr = null;
		ADIPIDStr = null;
		EthernetOperatingModeStr = null;
		MacAddressStr = null;
		IPMulticastStr = null;
		DSLChipVIDStr = null;
		SplitterTypeStr = null;
		DyingGaspStr = null;
		DSLProviderCodeStr = null;
		ManufacturedStr = null;
		HCPVersionStr = null;	
	}

	/**
	 * Every path ends in setValueLabels, so the labels reflect this attempt even when the scan or
	 * the status read fails.
	 */
	public void LoadValues()
	{
		NullStrings();
			
		ETHCommand cmd = CommandFactory.CreateCommand();
		if(cmd.Scan() != ETHCommand.SUCCESS)
		{
			setValueLabels();
			return;
		}

		// If the status read fails, nothing is parsed and every device value shows Unknown.
		if(cmd.getModemStatus() == ETHCommand.SUCCESS)
		{
			// The second byte of the status reply chooses the path: the data pump mode reads
			// parameters directly, and any other mode reads them through test mode.
			if(cmd.getData()[1] == ETHCommand.MS_DATAPUMP)
			{
				ParamDataPump(cmd);
			}
			else
			{
				ParamNonDataPump(cmd);
			}
		}
		setValueLabels();
	}
}
