/*
 * Shows a non-resizable dialog of ten admin tabs with Restart, Refresh and Cancel buttons.
 * Selecting a tab, or each tick of a Swing timer that fires every StateMachine.INTERVAL
 * milliseconds while refresh is on, calls LoadValues on the selected tab when that tab is
 * Refreshable. Some tab positions pause the timer and disable the Refresh button until a different
 * tab is chosen. Closing by the window or by Cancel stops the timer and queries the board once,
 * keeping the result for getState.
 */
package ethernet;

import ValneTra.ETHCommand;
import ValneTra.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AdminDialog extends JDialog {
    private JPanel pnlContent   = new JPanel();
    private JPanel pnlButtons   = new JPanel();
    private JButton btnRestart  = new JButton();
    private JButton btnCancel   = new JButton();
    private JButton btnRefresh  = new JButton();
    private JTabbedPane tbAdmin = new JTabbedPane();

    //Tabs on Admin Tool
    private tabStatus        tabstatus      = new tabStatus();
    private tabATM           tabatm         = new tabATM();
    private tabPipeLock      tabpipe        = new tabPipeLock(true,null);
    private tabConfiguration tabconfig      = new tabConfiguration();
    private tabPhysical      tabphysical    = new tabPhysical();
    private tabDSLErrors     tabdslerrors   = new tabDSLErrors();
    private tabCMV           tabcmv         = new tabCMV();
    private tabVPIVCI        tabvpivci      = new tabVPIVCI();
    private tabCMVList       tabcmvlist     = new tabCMVList();
    private tabAbout         tababout       = new tabAbout(true);

    /**
     * Built stopped in jbInit; only the Refresh button and reloadCurrentValues start or stop it.
     */
    private javax.swing.Timer refreshTimer;
    /**
     * True only while a timer that was running has been paused by selecting a locking tab, so
     * leaving that tab restarts it; a timer the user had stopped stays stopped.
     */
    private boolean timerSuspended = false;
    /**
     * Board state set on close; it stays 0 until UpdateStateMachine runs.
     */
    private int State;

    public AdminDialog(Frame parent, String title, boolean modal) {
	super(parent,title,modal);
	Init();
    }

    public AdminDialog(Dialog parent, String title, boolean modal) {
	super(parent,title,modal);
	Init();
    }

    private void Init() {
	// If jbInit throws, pack is skipped, but the dialog is still positioned and made
	// non-resizable.
	try {
	    jbInit();
	    pack();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	Utils.CenterWindow(getParent(),this);
	setResizable(false);
    }


    private void jbInit() throws Exception {
	pnlContent = (JPanel)getContentPane();
	tbAdmin.addChangeListener( new ChangeListener() {
		public void stateChanged(ChangeEvent evt){
		    if (evt.getSource() ==  tbAdmin)
			reloadCurrentValues();
		}
	    });

	addWindowListener( new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    // The default JDialog close operation only hides the window; this refreshes State
		    // first, so getState is current once the dialog is gone.
		    UpdateStateMachine();
		}
	    });

	// The order of these addTab calls fixes the indices that reloadCurrentValues switches on: 3 is
	// tabpipe, 4 tabconfig, 7 tabcmv, 8 tabvpivci and 9 tabcmvlist. Reordering the tabs means
	// updating that switch.
	tbAdmin.addTab(Resources.getString("tababout"),tababout);
	tbAdmin.addTab(Resources.getString("tabstatus"),tabstatus);
	tbAdmin.addTab(Resources.getString("tabatm"),tabatm);
	tbAdmin.addTab(Resources.getString("tabpipe"),tabpipe);
	tbAdmin.addTab(Resources.getString("tabconfig"),tabconfig);
	tbAdmin.addTab(Resources.getString("tabphysical"),tabphysical);
	tbAdmin.addTab(Resources.getString("tabdslerrors"),tabdslerrors);
	tbAdmin.addTab(Resources.getString("tabcmv"),tabcmv);
	tbAdmin.addTab(Resources.getString("tabvpivci"),tabvpivci);
	tbAdmin.addTab(Resources.getString("tabcmvlist"),tabcmvlist);


	pnlContent.setLayout(new BorderLayout());
	pnlContent.add(tbAdmin,BorderLayout.CENTER);
	addButtonPanel();
	pnlContent.add(pnlButtons,BorderLayout.SOUTH);

	// Created stopped; the Refresh button starts it, and each tick reloads only the selected tab.
	refreshTimer =  new javax.swing.Timer(StateMachine.INTERVAL,new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    reloadCurrentValues();
		}
	    });
    }

    private void setTexts() {
	btnRestart.setText(Resources.getString("Admin.Restart"));
	btnCancel.setText(Resources.getString("Admin.Cancel"));
	btnRefresh.setText(Resources.getString("Admin.StartRefresh"));
    }

    private void addButtonPanel() {
	setTexts();

	btnRestart.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    performRestart();
		}
	    });

	btnCancel.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    performClose();
		}
	    });

	btnRefresh.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {

		    // The button text always names the next action, which matches the StartRefresh text
		    // set at first while the timer is stopped.
		    if ( refreshTimer.isRunning() ) {
			refreshTimer.stop();
			btnRefresh.setText( Resources.getString("Admin.StartRefresh") );
		    } else {
			refreshTimer.start();
			btnRefresh.setText( Resources.getString("Admin.StopRefresh") );
		    }
		}
	    });

	pnlButtons.setLayout( new GridBagLayout() );
	GridBagConstraints gbc = new GridBagConstraints();

	//Restart
	gbc.gridx  = 0;
	gbc.gridy  = 0;
	gbc.anchor = GridBagConstraints.WEST;
	// These insets carry over to the next two buttons because the same constraints object is
	// reused.
	gbc.insets = new Insets(10,5,5,5);
	pnlButtons.add(btnRestart, gbc );

	//Refresh
	gbc.gridx  = 1;
	gbc.gridy  = 0;
	gbc.anchor = GridBagConstraints.CENTER;
	pnlButtons.add(btnRefresh, gbc );

	//Cancel
	gbc.gridx  = 2;
	gbc.gridy  = 0;
	gbc.anchor = GridBagConstraints.EAST;
	pnlButtons.add(btnCancel, gbc );
    }

    /**
     * Stops the timer so no reload runs after closing. State becomes the raw second data byte when
     * both the scan and the modem status succeed, and ETH_DC otherwise.
     */
    final void UpdateStateMachine(){

	refreshTimer.stop();
	ETHCommand command = CommandFactory.CreateCommand();
	if ( (command.Scan() == ETHCommand.SUCCESS) &&
	     (command.getModemStatus() == ETHCommand.SUCCESS) )
	    setState( command.getData()[1] );
	else
	    setState( StateMachine.ETH_DC );
    }

    private void setState(int state) {
	State = state;
    }

    int getState() {
	return State;
    }

    private void performRestart() {
	final ETHCommand command = CommandFactory.CreateCommand();
	operation restart= new operation() {
		public void setData(Object o){};

		public boolean operate() {
		    // The boolean from restartOperation is what operate reports.
		    return ( command.restartOperation() );
		}

		public void postOperate() {
		    return;
		}


		public String getSuccessString() {
		    return Resources.getString("Admin.RestartDone");
		}

		public String getFailString() {
		    return Resources.getString("Admin.RestartFailed");
		}
	    };

	// The final argument is true on every platform except a Mac.
	new  messageDialog(this,
			   Resources.getString("Admin.Restart"),
			   Resources.getString("RestartWait"),
			   restart,
			   ( !Utils.isMac() )
			   );

    }

    private void reloadCurrentValues() {

	//Returns the selected component by the tabbed pane
	Component curTab = tbAdmin.getSelectedComponent();
	// Tabs that are not Refreshable skip this whole block, so the timer and Refresh button keep
	// whatever state the previous tab left.
	if ( curTab instanceof Refreshable) {
	    //If a locking tab is selected, we must stop the timer
	    int cIndex = tbAdmin.getSelectedIndex();
	    // Example: with the timer running on tab 1, selecting tab 4 stops it, sets timerSuspended
	    // and disables Refresh; going back to tab 1 starts the timer again and re-enables the
	    // button.
	    switch( cIndex ) {
		case 3: //Bridging Lock
		case 4: //Configuration
		case 7: //CMV
		case 8: //VPI/VCI
		case 9: //CMV LIst
		    if ( ( !timerSuspended  ) &&
			 ( refreshTimer.isRunning() ) ) {
			refreshTimer.stop();
			timerSuspended = true;
		    }
		    btnRefresh.setEnabled(false);
		    break;
		default:
		    if ( timerSuspended ) {
			refreshTimer.start();
			timerSuspended = false;
		    }
		    btnRefresh.setEnabled(true);
		    break;
	    }
	    ( (Refreshable)curTab ).LoadValues();
	}

    }

    private void performClose() {
	// State is refreshed before dispose, so a caller can still read getState afterwards.
	UpdateStateMachine();
	dispose();
    }
};
