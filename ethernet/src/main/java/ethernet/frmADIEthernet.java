package ethernet;

import ValneTra.ATMStat;
import ValneTra.ETHCommand;
import ValneTra.Utils;
import ValneTra.flashImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import traylib.TrayIconException;
import traylib.TrayIconPopup;
import traylib.TrayIconPopupCheckItem;
import traylib.TrayIconPopupSeparator;
import traylib.TrayIconPopupSimpleItem;

public class frmADIEthernet extends JFrame implements mainPage{
	// Panels
	private JPanel pnlContent = new JPanel();
    private JPanel pnlStatus = new JPanel();
    private JLabel lblStatus = new JLabel();
    private JLabel lblStatusStr = new JLabel();
    private JLabel lblIconStatus = new JLabel();
    private JPanel pnlStateIcon = new JPanel();

    private JPanel pnlDSLDataRate = new JPanel();
    private JLabel lblIconCompany = new JLabel();
    private JLabel lblDSLTransmit = new JLabel();
    private JTextField txtDSLTransmit = new JTextField(5);
    private JLabel lblDSLReceive = new JLabel();
    private JTextField txtDSLReceive = new JTextField(5);
    private tabPipeLock pnlPipeLock = new tabPipeLock(false,this);
    private JPanel pnlButtons = new JPanel();
    private JButton btnRestart = new JButton();
    private JButton btnClose  = new JButton();
    private JButton btnAbout = new JButton();
    private JButton btnUpgradeFlash = new JButton();
    /**
     * Saved by blockState and shown again by unblockState. updatePipe also changes it whenever the
     * bridge state changes.
     */
    private byte pipeMode;
    private int pipeAutoState;
    static{
    	CommandFactory.setResource();
    }
    // Tray Menu Items
    private WinTray systray;
    private TrayIconPopupCheckItem itemOn;
    private TrayIconPopupCheckItem itemOff;
    private TrayIconPopupSimpleItem itemExit;
    private TrayIconPopupSimpleItem itemStatusTool;
    private TrayIconPopupSeparator sep;
    private TrayIconPopup mainPopup=new TrayIconPopup();
    private boolean AdminOpen; // indicates whether admin window is open or not

    private AdminDialog admindlg;
    private StateMachine sm;
    private String mainTitle;
    private Process mac9process = null;
    private boolean done = false;

    /**
     * Construction failures in jbInit or trayinit are only printed, and the window still gets
     * built. On Windows the frame is never shown here, so the tray icon is the only way in. The
     * state machine starts last, after every control it updates exists.
     */
    public frmADIEthernet() {
    	super();
    	try {
    		jbInit();
    		if(Utils.isWindows()) {
        		// This has to run after jbInit, because the tray tooltip reads mainTitle, which
        		// jbInit sets.
        		trayinit();
        	}
        }catch (Exception ex){
        	ex.printStackTrace();
		}
		Clear();
		if(!Utils.isWindows()) {
        	setVisible(true);
        }
		messageDialog.setDefault(this);
		sm = StateMachine.getInstance(this);
        sm.start();

    }

    /**
     * The process is started only when isJvm11 is true, and any failure is ignored. On failure
     * mac9process stays null, so killMac9Process does nothing.
     */
    private void runIP() {
    	if(!Utils.isJvm11()) {
    		return;
    	}
        try{
            mac9process= Runtime.getRuntime().exec("OmidMultiLinkEth");
        }catch (Exception e){}
    }



    private void jbInit() throws Exception{
    	runIP();
        pnlContent = (JPanel) this.getContentPane();
        AdminOpen = false;
        pnlContent.setLayout(new GridBagLayout());
        addStateIcon();
        addStatusPanel();
        addDSLRatePanel();
        addPipeLockPanel();
        addButtonPanel();
        addPanelstoContent();
        // This must follow addPanelstoContent, so that the recursive key listener walk reaches
        // every control already placed.
        addListeners();
        setResizable(false);
        btnClose.requestFocus();
        mainTitle = Resources.getString("ProductType");
        setTitle(Resources.getString("MainTitle"));
        this.requestFocus();
        pack();
        Utils.CenterWindow(this);
        requestFocus();
        setIconImage(LoadImage("MAINLOGO.gif"));
    }

    /**
     * On Windows, closing only hides the frame and the app stays in the tray. Elsewhere
     * windowClosing runs CloseOperation, which exits the JVM itself.
     */
    private void addListeners(){
        if(Utils.isWindows()) {
        	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        }else {
        	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
            	if(!Utils.isWindows()) {
                	CloseOperation();
                }
            }
            // Minimizing on Windows hides the frame so that only the tray icon remains.
            public void windowIconified(WindowEvent e){
            	if(Utils.isWindows()) {
		            setVisible(false);
		        }
            }
        });
        addTechnicianKey();
    }

    private void addTechnicianKey() {
    	TechnicianKeyAdapter keyAdapter = new TechnicianKeyAdapter(this);
        this.addKeyListener(keyAdapter);
        if(!Utils.isMac())
        AddKeyListenerToComponents(getContentPane(), keyAdapter);
    }

    /**
     * Key events go to the focused component, so the listener is added to each child. The walk
     * only descends into JPanels; other containers get the listener but their children are not
     * visited.
     */
    private void AddKeyListenerToComponents(Component comp, KeyAdapter keyAdapter){
        comp.addKeyListener(keyAdapter);
        if(comp instanceof JPanel){
            JPanel panel = (JPanel)comp;
            int ncomponents = panel.getComponentCount();
            for(int i = 0; i < ncomponents; i++)
                AddKeyListenerToComponents(panel.getComponent(i), keyAdapter);
            return;
        }
    }

    private void trayinit() throws TrayIconException,InterruptedException {
        makemainPopup();
        systray = new WinTray(this,LoadImage("DISCONNECTED_16.gif"),mainPopup);
        systray.setToolTip(
        	mainTitle + Resources.getString("ToolTipConnected"));
        systray.addListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                Maximize();
            }
        });
    }

    private void InitMenuItems() {

        itemOn=new TrayIconPopupCheckItem(Resources.getString("Menu.PipeLockOn"));
        itemOn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                pnlPipeLock.pipeLockOperation(ETHCommand.PIPE_ON);
            }
        });

        itemOff=new TrayIconPopupCheckItem(Resources.getString("Menu.PipeLockOff"));
        itemOff.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                pnlPipeLock.pipeLockOperation(ETHCommand.PIPE_OFF);
            }
        });

        sep = new TrayIconPopupSeparator();

        itemStatusTool = new TrayIconPopupSimpleItem(Resources.getString("ProductName"));
        itemStatusTool.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Maximize();
            }
        });

        itemExit=new TrayIconPopupSimpleItem(Resources.getString("Menu.Exit"));
        itemExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                CloseOperation();
			}
		});
    }



    /**
     * The same separator object is added twice, once before and once after the status tool item.
     */
    private void makemainPopup(){

        InitMenuItems();
        mainPopup.addMenuItem(itemOn);
        mainPopup.addMenuItem(itemOff);
        mainPopup.addMenuItem(sep);
        mainPopup.addMenuItem(itemStatusTool);
        mainPopup.addMenuItem(sep);
        mainPopup.addMenuItem(itemExit);
    }

    /**
     * Enable or disable the pipe lock tray menu items
     * @param enable true for enable
     */
    private void enableMenuItems(boolean enable){
    	// The tray items exist only on Windows, so elsewhere this does nothing.
    	if(!Utils.isWindows()) {
        	return;
        }
        itemOn.setEnabled(enable);
        itemOff.setEnabled(enable);
    }

    /**
     * The frame may have been hidden while iconified, so it is set back to NORMAL around
     * setVisible. While the technician dialog is open, that dialog is shown instead of the main
     * frame.
     */
    private void Maximize(){
        // if technician window not open maximize the main window
        if(!AdminOpen){
            setState(Frame.NORMAL);
            setVisible(true);
            setState(Frame.NORMAL);
        }
        else     //maximize technician window
            admindlg.setVisible(true);
    }

    private void addStatusPanel(){
        lblStatus.setText("  "+Resources.getString("DSLStatus"));
        lblStatusStr.setText(Resources.getString("ModemConnected"));

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        pnlStatus.add(lblStatus,c);

        c.gridx = 1;
        c.gridy = 0;
        pnlStatus.add(lblStatusStr,c);
    }

    private void addStateIcon(){
    	lblIconStatus.setIcon(new ImageIcon(LoadImage("DISCONNECTED.gif")));
        pnlStateIcon.add(lblIconStatus);
    }

    private void addDSLRatePanel(){
        TitledBorder tb = new TitledBorder(
        		BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
        		" " + Resources.getString("DataRate") + " ");
        GridBagConstraints c = new GridBagConstraints();

        pnlDSLDataRate.setBorder(tb);
        pnlDSLDataRate.setLayout(new GridBagLayout());

        lblDSLTransmit.setText(Resources.getString("lblDSLTransmit"));
        lblDSLReceive.setText(Resources.getString("lblDSLReceive"));
        txtDSLTransmit.setDisabledTextColor(Color.lightGray);
        txtDSLTransmit.setEditable(false);
        txtDSLReceive.setEditable(false);

        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(3,3,3,3);
        pnlDSLDataRate.add(lblDSLTransmit,c);

        c.gridx = 0;
        c.gridy = 1;
        pnlDSLDataRate.add(lblDSLReceive,c);

        c.gridx = 1;
        c.gridy = 0;
        pnlDSLDataRate.add(txtDSLTransmit,c);

        c.gridx = 1;
        c.gridy = 1;
        pnlDSLDataRate.add(txtDSLReceive,c);
    }

    private void addPipeLockPanel(){
        pnlPipeLock.addPanel();
        TitledBorder tb = new TitledBorder(
        		BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
        		" " + Resources.getString("PipeLock") + " ");
        pnlPipeLock.setBorder(tb);
    }

    private void addButtonPanel(){
        btnRestart.setText(Resources.getString("Main.btnRestart"));
        btnClose.setText(Resources.getString("Main.btnClose"));
        btnUpgradeFlash.setText(Resources.getString("Main.btnUpgradeFlash"));
    	btnAbout.setText(Resources.getString("Main.btnAbout"));

        btnRestart.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                performRestart();
            }
        });
        btnClose.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                performClose();
            }
        });
        btnUpgradeFlash.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e){
            	performUpgradeFlash();
            }
        });
        btnAbout.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                showAbout();
            }
        });

        lblIconCompany.setIcon(new ImageIcon("COMPANY.gif"));

        pnlButtons.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,2,2);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        pnlButtons.add(btnRestart,c);

        c.gridx = 2;
        c.gridy = 0;
        c.gridwidth = 2;
        c.insets = new Insets(2,26,2,1);
        c.anchor = GridBagConstraints.CENTER;
        pnlButtons.add(btnUpgradeFlash,c);

        c.gridx = 4;
        c.gridy = 0;
        c.gridwidth = 1;
        c.insets = new Insets(2,26,2,2);
        c.anchor = GridBagConstraints.EAST;
        pnlButtons.add(btnAbout,c);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2,2,2,2);
        pnlButtons.add(btnClose,c);

        c.gridx = 3;
        c.gridy = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.EAST;
        pnlButtons.add(lblIconCompany,c);
    }

    private void addPanelstoContent(){
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        pnlContent.add(pnlStatus,c);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.insets = new Insets(0,0,0,15);
        c.anchor = GridBagConstraints.EAST;
        pnlContent.add(pnlStateIcon,c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0,0,0,0);
        pnlContent.add(pnlDSLDataRate,c);

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        pnlContent.add(pnlPipeLock,c);

        c.gridx = 0;
        c.gridy = 3;
        pnlContent.add(pnlButtons,c);
    }

    public void enablePipeLock(boolean enabled){
        pnlPipeLock.enablePipeLock(enabled);
        enableMenuItems(enabled);
    }

    public void UpdateIcons(String imageName, String trayImageName, String toolTipText){
    	lblIconStatus.setIcon(new ImageIcon(LoadImage(imageName)));
        if(Utils.isWindows()) {
            systray.ChangeTray(LoadImage(trayImageName), toolTipText);
        }
    }


    private void killMac9Process(){
        if(mac9process!=null)
            try{
                mac9process.destroy();
            }catch (Exception e){}
    }

    /**
     * blockState runs first so the state machine is suspended before the tray is removed or the
     * helper process is destroyed. System.exit(0) then ends the JVM, so nothing after this call
     * runs.
     */
    final void CloseOperation(){
    	blockState();
    	if(Utils.isWindows()) {
        	systray.deleteTray();
        }else if(Utils.isJvm11()){
            killMac9Process();
        }
        System.exit(0);
    }

    /**
     * On Windows, Close only hides the frame to the tray; on other platforms it exits.
     */
    private void performClose(){
        if(Utils.isWindows()) {
            hide();
        }else {
        	CloseOperation();
        }
    }

    private void showAbout(){
    	int state = blockState();
    	new ETHAboutBox(this);
    	unblockState(state);
    }


    /**
     * The pipe is locked only if all of these hold: Scan and the modem status succeed, data[1] is
     * MS_DATAPUMP, the bridge state is not PIPE_ON, and the user answers Yes in the warning box.
     * Every other path opens the technician dialog directly. Either way showAdmin runs exactly once.
     */
    private void LockThePipe(){
    	int doAdmin = 1;
        ETHCommand command = CommandFactory.CreateCommand();
        if(command.Scan() == ETHCommand.SUCCESS){
            if(command.getModemStatus() ==ETHCommand.SUCCESS){
                byte data[] = command.getData();
                if(data[1] == ETHCommand.MS_DATAPUMP){
                    // operational - offer to lock the pipe
                    ATMStat atmstat = new ATMStat(Resources.getString("Day"), Resources.getString("Days"));
                    atmstat.makeATMParams(data);
                    if(atmstat.getBridgeState() != ETHCommand.PIPE_ON){
                		if(Utils.WarningBox(this,
                				Resources.getString("RecommendLock"),
                				Resources.getString("ProductName"),
                				JOptionPane.INFORMATION_MESSAGE,
                				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                			doAdmin = 0;
                			pipeLockOperation(command);
                		}
                    }
                }
            }
        }
        if(doAdmin != 0){
         	showAdmin();
        }
    }

    public void pipeLockOperation(final ETHCommand command){
  		operation op = new operation(){
			public void setData(Object data) {
			}
			public boolean operate(){
				boolean success = false;
				// PipeLock is tried up to TRIAL_LIMIT times and stops at the first success. The
				// INTERVAL wait happens only after a success, so failures return with no delay.
				for(int i=0;i<ETHCommand.TRIAL_LIMIT && !success;i++){
					if(command.PipeLock(ETHCommand.PIPE_ON, 0) == ETHCommand.SUCCESS){
						success = true;
						// if command succeeded wait some time
						Utils.delay(ETHCommand.INTERVAL);
					}
				}
				return success;
			}
			// The technician dialog is opened here because LockThePipe skips showAdmin when it
			// takes the lock path.
			public void postOperate(){
				showAdmin();
			}
			public String getSuccessString(){
				return Resources.getString("Admin.PipeLockDone");
			}
			public String getFailString(){
				return Resources.getString("Admin.PipeLockFailed");
			}
  		};
  		new messageDialog(this, Resources.getString("Admin.PipeLock"),
  				Resources.getString("OperationInProgress"), op,
  				!Utils.isMac());

    }

    /**
     * The value returned by blockState is not kept. showAdmin later unblocks with the state that
     * the admin dialog leaves behind.
     */
    final void AdminPage(){
    	blockState();
    	if(Utils.isWindows()) {
            synchronized (systray) {
                systray.ChangeTray(LoadImage("TECH_16.gif"),
                		mainTitle + Resources.getString("ToolTipTechnician"));
                itemStatusTool.setEnabled(false);
                // While this is true, Maximize shows the technician dialog instead of the main
                // frame.
                AdminOpen = true;
            }
        }
        setVisible(false);
        LockThePipe();
    }

    /**
     * The dialog is modal, so everything after setVisible runs only once it closes. The
     * messageDialog default points at the dialog while it is open and is then returned to this
     * frame.
     */
    private void showAdmin(){
        admindlg = new AdminDialog(this,Resources.getString("Administration"),true);
        messageDialog.setDefault(admindlg);
        admindlg.setVisible(true);
        if(Utils.isWindows()) {
        	AdminOpen = false;
        	itemStatusTool.setEnabled(true);
        }
        setVisible(true);
        btnClose.requestFocus();
        messageDialog.setDefault(this);
        // continue the state machine from the state left by the admin dialog
        int newstate= admindlg.getState();
        sm.FindState((byte)newstate);
        int currentState = sm.getModemState();
        sm.stateLoop(currentState, 0);
        // A negative state makes unblockState return without restarting the machine.
        unblockState(currentState);
    }

    /**
     * This Method stop the current activity of the state machine
     * It saves the current state (stops the machine)
     * @return The current state - if state machine was not yet created returns -1
     */
    public int blockState(){
    	if(sm == null) { // state machine not created yet
            return -1;
        }
        sm.SuspendState(); // stop the state machine
        pipeMode = sm.getBridgeState();  // save pipe state
        pipeAutoState = sm.getBridgeState();
        if(Utils.isWindows()) {
        	enableMenuItems(false);   // disable tray menu items until next update
        }
        return sm.getModemState(); 		 // return current state
    }

    /**
     * The state machine is restarted and the saved pipe state is shown again
     * @param state former state of the state machine
     */
    public void unblockState(int state){
    	if(sm == null || state < 0) {
            return;
        }
        sm.RestartState();    // restart state machine
        if(Utils.isWindows()) {
        	// With playSound false, only the tray check marks change and the icons stay as they
        	// are.
        	updatePipeLock(pipeMode, false, pipeAutoState);
	        if((state==StateMachine.ETH_OPER) || (state==StateMachine.ETH_GETDSLRATE))
	        	enableMenuItems(true);
	    }
    }


    private void performRestart(){
    	// Restart is refused until the state machine exists, because postOperate calls sm.reset.
    	if(sm == null) {
        	Utils.MessageBox(
        			this, 
        			Resources.getString("RestartFailed"), 
        			Resources.getString("GeneralRestart"), 
        			JOptionPane.ERROR_MESSAGE);
            return;
        }
        blockState();
        final ETHCommand command = CommandFactory.CreateCommand();
  		operation op = new operation(){
			public void setData(Object data) {
				
			}
			public boolean operate(){
				return command.restartOperation();
				
			}
			public void postOperate(){
				
				sm.reset();
				// ETH_DC passes the negative-state guard, so the machine restarts. The pipe lock
				// tray items stay disabled because it is neither ETH_OPER nor ETH_GETDSLRATE.
				unblockState(StateMachine.ETH_DC);
			}

			public String getSuccessString(){
				return null;
			}
			public String getFailString(){
				return Resources.getString("RestartFailed");
			}
		
  		};
  		new messageDialog(
  			this, 
  			Resources.getString("GeneralRestart"),
  			Resources.getString("RestartWait"),
  			op,
  			!Utils.isMac());
    }



    /**
     * updatePanels calls this on every state update. Rates reappear only through setDSLRatesText,
     * and the pipe lock tray items only through enablePipeLock or unblockState.
     */
    private void Clear(){
        txtDSLReceive.setText("");
        txtDSLTransmit.setText("");
        pnlPipeLock.Clear();
        enableMenuItems(false);
    }


    /**
     * This function is called by the state machine to update state specific Information
     * It sets all related behaviour and images according to state of the modem
     * It disables or enables all controls in main panel according to the value of the enableControls parameter
     * @param statestr - String to be placed in lblStatusStr - describes state of the modem
     * @param imageName - Name of image file to be loaded into lblIconStatus
     * @param trayImageName - Name of image file to be loaded into the tray icon
     * @param trayToolTip - Tool tip of the tray icon
     * @param enableControls - decides if the controls need to be disabled/enabled according to state
     */
    public void updatePanels(
    		final String statestr, 
    		final String imageName, 
    		final String trayImageName, 
    		final String trayToolTip, 
    		final boolean enableControls){
       lblStatusStr.setText(statestr);
       UpdateIcons(imageName, trayImageName, trayToolTip);
       // Clear runs after the icons are set and before the buttons are enabled or disabled.
       Clear();
       setButtonsEnabled(enableControls);
    }

    /**
     * This functions updates the Pipe Lock setting in the panel
     * It interprets the state and acts appropriately according to Auto timer
     * @param bridgestate
     */
    public void updatePipeLock(byte bridgestate, boolean playSound, int autoTimerState){
        boolean isOn = false;
        boolean isOff = false;
        boolean isAuto = false;
        switch(bridgestate){
        	case ETHCommand.PIPE_ON:{
            	if(playSound) {
        			UpdateIcons("LOCK.gif",
                    "LOCK_16.gif",
                    mainTitle + Resources.getString("ToolTipPipeLockOn"));
        		} 
        		isOn = true;
        		break;
            }
            case ETHCommand.PIPE_OFF:{
            	if(playSound) {
           			UpdateIcons("OPERATIONAL.gif", 
           			"OPERATIONAL_16.gif", 
           			mainTitle + Resources.getString("ToolTipPipeLockOff"));
           		}
        		isOff=true;
        		break;
        	}
        	case ETHCommand.PIPE_AUTO:{
            	if(playSound) {
             		if(autoTimerState == ETHCommand.PIPE_AUTO_DONE) {
             			UpdateIcons("AUTODONE.gif", 
             			"AUTODONE_16.gif", 
             			mainTitle + Resources.getString("ToolTipPipeLockAuto"));
             		}else {
             			UpdateIcons("AUTOWAIT.gif", 
             			"AUTOWAIT_16.gif", 
             			mainTitle + Resources.getString("ToolTipPipeLockAuto"));
             		}
           		}
        		isAuto = true;
        		break;
        	}
        	default: return;
        }
        if(Utils.isWindows()) {
        	itemOn.setCheck(isOn);
        	itemOff.setCheck(isOff);
        }
    }

    /**
     * This method is called when the bridge state changes
     * @param mode - pipe mode
     */
    public void updatePipe(byte mode){
        // update icon according to pipe lock mode
    	updatePipeLock(mode, true, ETHCommand.PIPE_AUTO_WAITING);
        pipeMode = mode;
        sm.setBridgeState(pipeMode);
    }
    /**
     * The state machine stays suspended across the warning and the flash dialog. FLASH_FAILED
     * starts a new upgrade, FLASH_DONE resets the machine, and any other result leaves it as it
     * was. Every path unblocks with the saved state.
     */
    private void performUpgradeFlash(){
    	int state = blockState();
    	if(Utils.WarningBox(
    			this, 
    			Resources.getString("FlashUpgradeMsg"), 
    			Resources.getString("SWUpgrade"), 
    			JOptionPane.WARNING_MESSAGE,
    			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
    		flashDialog dlg = new flashDialog(this);
    		switch(dlg.getSuccess()){
    			case flashImage.FLASH_FAILED: {
    				if(sm != null) {
    					sm.newUpgrade();
    				}
    				break;
    			}
    			case flashImage.FLASH_DONE: {
    				sm.reset();
    				break;
    			}
    			default: break;
    		}
        }
        unblockState(state);
    }


    private Image LoadImage(String file){
        return Toolkit.getDefaultToolkit().getImage(file);
    }


    /**
     * Enable/disable control buttons of panel
     * @param enable  true for enable
     */
    public void setButtonsEnabled(boolean enable){
    	btnAbout.setEnabled(enable);
    	btnRestart.setEnabled(enable);
        btnUpgradeFlash.setEnabled(enable);
        // Close stays enabled in every state, so the window can always be hidden or exited.
        btnClose.setEnabled(true);
    }


    /**
     *
     * @param txNewRate The new transmission rate of the modem
     * @param rxNewRate The new receiver rate
     */
    public void setDSLRatesText(int txNewRate,int rxNewRate){
        txtDSLTransmit.setText(String.valueOf(txNewRate));
        txtDSLReceive.setText(String.valueOf(rxNewRate));
    }


    /**
     * This method is called upon an operational state.
     * It updates the status string, updates the icon and enables the pipe lock controls.
     * @param status - Stats of status command
     * @param changeImage - whether to also update the pipe lock radio buttons and enable the buttons
     */
     public void updateOperational(byte status[],boolean changeImage){
    	int txcellcount,rxcellcount;
       	byte bridgeState;
       	int bridgeAutoTimer;
       	byte autoState;


		ATMStat atmstat = new ATMStat(Resources.getString("Day"), Resources.getString("Days"));
		atmstat.makeATMParams(status);
        txcellcount=atmstat.getTXCellCount();
        txcellcount=txcellcount*53;

        rxcellcount=atmstat.getRXCellCount();
        rxcellcount=rxcellcount*53;
        bridgeState = atmstat.getBridgeState();
        bridgeAutoTimer = atmstat.getBridgeAutoTimer();
        autoState = atmstat.getBridgeAutoState();

        lblStatusStr.setText(Resources.getString("ModemOperational"));

        // The icons are always refreshed here, and the bridge auto state picks between AUTODONE
        // and AUTOWAIT.
        updatePipeLock(bridgeState, true, autoState);

        enablePipeLock(true);
        // The radio buttons are set and the main buttons enabled only when changeImage is true.
        // The pipe lock controls are enabled either way.
        if(changeImage){
        	pnlPipeLock.SetRadio(bridgeState, bridgeAutoTimer);
            enablePipeLock(true);
            setButtonsEnabled(true);
        }
    }

     public static void main(String[] args){
         try {
             // The look and feel must be set before the frame is created. A failure is only
             // printed, and the default look is kept.
             UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
         } catch (Exception exc){
             exc.printStackTrace();
         }
         new frmADIEthernet();
     }
}
