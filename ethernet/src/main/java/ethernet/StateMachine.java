/*
 * Runs a polling thread that, every INTERVAL milliseconds, first updates the main window for the
 * current state and then calls the handler for that state. Each handler talks to the board through
 * an ETHCommand and picks the next State. Failures are counted in OutstandingRequest, and six
 * counted through DoFailure drop the machine back to ETH_DC, where a fresh command is scanned for.
 * In ETH_OPER the link-up time is compared with the previous poll to spot a link drop, and the DSL
 * rates are fetched once per entry into operation. Window updates go through
 * SwingUtilities.invokeLater, and SuspendState and RestartState pause and resume the loop between
 * polls.
 */
package ethernet;

import ValneTra.ATMStat;
import ValneTra.DynamicParameters;
import ValneTra.ETHCommand;
import ValneTra.Utils;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**********************************************************
**   This state machine  accomplish the following         *
**       : main logic to communicate with the board.      *
**         displaty the correct information                *
**         visuaually with icons and text in main window   *
**         does timing functions                           *
**                                                         *
**   Initial state of the state machine  ETH_DC            * 
**********************************************************/
public class StateMachine extends Thread {
    private  static StateMachine sm= null;
    private boolean StopIt;
    private int State;
    /**
     * Counts consecutive failed polls; DoFailure and ChangeETHCON each zero it when their limit is
     * reached.
     */
    private int OutstandingRequest;
    private ETHCommand command;
    /**
     * Also used as the refresh period of the admin dialog's timer.
     */
    public static final int INTERVAL = 3400; //3.4 seconds
    public static final int TRIAL_LIMIT = 6;
    private mainPage frm;

    final static int ETH_DC         = 0;
    final static int ETH_CONNECTED  = 1;
    final static int ETH_IDMABOOT   = 2;
    final static int ETH_TEST       = 3;
    final static int ETH_INIT       = 4;
    final static int ETH_OPER       = 5;
    final static int ETH_GETDSLRATE = 6;

    /**
     * Last bridge state read in ETH_OPER; tools may overwrite it through setBridgeState, and the
     * next operational poll overwrites it again.
     */
    private byte BridgeLock;
    private int pipeAutoState;
    
    /**
     * Link-up times from this poll and the previous operational poll; a smaller new value sends
     * the machine back to ETH_CONNECTED.
     */
    private long LastLinkUpTime;
    private long OldLinkUpTime;
    /**
     * True when the next operational poll should fetch the DSL rates; each path that leaves or
     * re-enters operation sets it again.
     */
    private boolean goDSLRate;
    /**
     * Limits the software-mode warning in ChangeTest to one popup; newUpgrade re-arms it.
     */
    private boolean firstTest;

    private String mainTitle;

    private SuspendRequester suspender = new SuspendRequester();

    //***********************************************
    //** Public Static Functions to get sm instance.
    //***********************************************
    public static StateMachine getInstance(mainPage mPage) {
	// Later calls return this first instance and ignore their mainPage argument.
	if( sm == null) { 
	    sm = new StateMachine(mPage);
	}
	return sm;
    }

    //**********************************************
    //** Private Constructor. We enforce singelton pattern.
    //**********************************************
    private StateMachine(mainPage mPage) {
	// Scans up to TRIAL_LIMIT times, so the machine starts in ETH_CONNECTED if any of the six
	// scans succeeds and in ETH_DC otherwise.
	int i = 0;
	command = CommandFactory.CreateCommand();
	boolean scanStatus;
	do {
	    i++;
	    scanStatus = (command.Scan() == ETHCommand.SUCCESS);
	}
	while(!scanStatus && i < TRIAL_LIMIT);
	State = scanStatus ? ETH_CONNECTED : ETH_DC;
	OutstandingRequest = 0;
	OldLinkUpTime = 0L;
	LastLinkUpTime = 0L;
	StopIt = false;
	goDSLRate = true;
	firstTest = true;

	pipeAutoState = 1;

	mainTitle = Resources.getString("ProductType");

	frm = mPage;
    }
    
    public void stateLoop(int state, int outstanding) {

	// The window shows the state being handled, before the handler may change State for the next
	// poll.
	updateGUI( state );

	switch ( state ) {
	    case ETH_DC:
		ChangeDC();
		break;

	    case ETH_CONNECTED:
		ChangeETHCON();
		break;

	    case ETH_IDMABOOT:
		ChangeIDLEorINIT();
		break;

	    case ETH_TEST:
		ChangeTest();
		break;

	    case ETH_INIT:
		ChangeIDLEorINIT();
		break;

	    case ETH_OPER:
		ChangeOPER();
		break;

	    case ETH_GETDSLRATE:
		ChangeGETDSLRATE();

	}
    }

    private void updateGUI( final int modemState ) {

	//Oper & GETDSLRATE are decoded in ChangeOPER() and ChangeGETDSLRATE()
	if ( ( modemState == ETH_OPER ) || ( modemState == ETH_GETDSLRATE ) ){
	    // These have their own decoding
	    return;
	}
	    

	// Runs later on the event thread; the last argument to updatePanels is false only for ETH_DC.
	SwingUtilities.invokeLater( new Runnable() {
	    public void run() {
		switch ( modemState ) {
		    case ETH_DC:
			frm.updatePanels(Resources.getString("ModemDisconnected"),
					 "DC.gif","DC_16.gif",
					 mainTitle + Resources.getString("ToolTipDisconnected"),
					 false
					 );
			break;

		    case ETH_CONNECTED:
			frm.updatePanels(Resources.getString("ModemConnected"),
					 "DISCONNECTED.gif","DISCONNECTED_16.gif",
					 mainTitle + Resources.getString("ToolTipConnected"),
					 true
					 );
			break;

		    case ETH_IDMABOOT:
			frm.updatePanels(Resources.getString("ModemIDMABOOT"),
					 "TRAINING.gif","TRAINING_16.gif",
					 mainTitle + Resources.getString("ToolTipIDMABOOT"),
					 true
					 );
			break;

		    case ETH_TEST:
			frm.updatePanels(Resources.getString("ModemTest"), 
					 "IDLE.gif","IDLE_16.gif",
					 mainTitle + Resources.getString("ToolTipTest"),
					 true
					 );
			break;

		    case ETH_INIT:
			frm.updatePanels(Resources.getString("ModemAutoConfig"), 
					 "INITIALIZING.gif","INITIALIZING_16.gif",
					 mainTitle + Resources.getString("ToolTipAutoconfig"),
					 true
					 );
		}
	    }
	});
    }

    private void ChangeDC() {

        //Try new instance of command.

	if ( command != null ) {
	    // The old command is cleared before it is replaced, so each ETH_DC poll rescans with a new
	    // object.
	    command.clear();
	}
	command = CommandFactory.CreateCommand();
	if ( command.Scan() == ETHCommand.SUCCESS ) {
	    State  = ETH_CONNECTED;
	    OldLinkUpTime = 0L;
	    OutstandingRequest = 0;
	}
	else
	    DoFailure();
    }

    private void ChangeETHCON() {
	// goDSLRate is set so that the first operational poll after connecting fetches the rates.
	if ( command.getModemStatus() == ETHCommand.SUCCESS ) {
	    OutstandingRequest = 0;
	    OldLinkUpTime = 0;
	    goDSLRate = true;
	    NextState();
	}
	else {
	    OutstandingRequest++;
	    // After 5 failed statuses in a row, the board is rescanned. The counter resets whether or
	    // not the scan fails.
	    if ( OutstandingRequest == 5 ) {
		if (  command.Scan() == ETHCommand.FAIL ) {
		    State =  ETH_DC;
		}
		OutstandingRequest = 0;
		goDSLRate = true;
	    }
	}
    }

    private void ChangeTest() {

	if ( command.TestReadDynamic() == ETHCommand.FAIL ) {
	    DoFailure();
	    return;
	}
	byte[] Data = command.getData();
	OutstandingRequest = 0;
	OldLinkUpTime = 0;

	// Pop up the warning only once until reinit.
	int modeSet = ( new DynamicParameters(Data) ).getSWMode();
	// Software modes 0, 1 and 255 stop here without any restart.
	if ( ( modeSet == 0 ) ||
	     ( modeSet == 1 ) ||
	     ( modeSet == 255 )
	     ) {
	    if ( firstTest ) {
		Utils.MessageBox ( (JFrame)frm,
				   Resources.getString("PrevFailed"),
				   Resources.getString("Warning"),
				   JOptionPane.WARNING_MESSAGE
				   );
		firstTest = false;
	    }
	    return;
	}

	// Together the two branches restart unless the low four bits are clear and bit 0x10 is set:
	// 0x10 leaves the board alone, while 0x00 or 0x03 restarts it.
	if ( (Data[0] & 0x01) == 1 ||     
	     (Data[0] & 0x02) != 0 ||
	     (Data[0] & 0x04) != 0 ||
	     (Data[0] & 0x08) != 0 ) {
	    restart();
	}
	else if (  ( (Data[0] & 0x01) == 0 ) &&
		   ( (Data[0] & 0x02) == 0 ) &&
		   ( (Data[0] & 0x04) == 0 ) &&
		   ( (Data[0] & 0x08)== 0 ) &&
		   ( (Data[0] & 0x10)== 0 ) ) {
	    restart();
	}
    }

    private void ChangeIDLEorINIT() {

	if ( command.getModemStatus() == ETHCommand.SUCCESS ) {
	    OutstandingRequest = 0;
	    OldLinkUpTime = 0;
	    NextState();
	}
	else
	  DoFailure();
    }
    
    private void ChangeOPER() {

	if ( command.getModemStatus() == ETHCommand.SUCCESS ) {
	    // NextState may move to another mode, in which case the operational details are not read.
	    NextState();
	    //Check if there has been a state transition, we no longer need to be updating...
	    if ( State == ETH_OPER ) {
		getOperInfo( command.getData() );
	    }
	    OutstandingRequest = 0;
	}
	else
	  DoFailure();
    }

    private void getOperInfo( final  byte[] resp ) {

	ATMStat stats = new ATMStat( Resources.getString("Day"), 
				     Resources.getString("Days")
				     );
	stats.makeATMParams( resp );
	LastLinkUpTime = stats.getLinkUpTime();
	BridgeLock = stats.getBridgeState();
	pipeAutoState = stats.getBridgeAutoState();

	// The flag is copied now because the runnable runs later, after goDSLRate may have been
	// cleared below.
	final boolean firstTime = goDSLRate;
	//Update the main window on the event thread
	SwingUtilities.invokeLater( new Runnable() {
	    public void run() {
		frm.updateOperational( resp, firstTime );
	    }
	});
	// Example: an old value of 500 and a new one of 520 keep ETH_OPER, or move to ETH_GETDSLRATE
	// once; a new value of 10 after 500 means the link restarted, so the machine returns to
	// ETH_CONNECTED.
	if ( LastLinkUpTime >= OldLinkUpTime ) {
	    if ( goDSLRate  ) {
		State = ETH_GETDSLRATE;
		goDSLRate = false;
	    }
	}
	else {
	    State = ETH_CONNECTED;
	}
	OldLinkUpTime = LastLinkUpTime;
    }

    private void ChangeGETDSLRATE() {

	long rates = command.getDSLRates();
	if (  rates != ETHCommand.CMV_ERROR ) {
	    // Example: rates 0x00100005 gives dsRate 16 * 32 = 512 and usRate 5 * 32 = 160. Only the
	    // low byte feeds usRate, and setDSLRatesText takes the upstream value first.
	    final int dsRate = ( (int)((rates &  0xFFFF0000) >> 16) ) * 32;
	    final int usRate = ( (int)(rates &  0x000000FF) ) * 32;
	    SwingUtilities.invokeLater( new Runnable(){
		public void run() {
		    frm.setDSLRatesText(usRate,dsRate);
		}} );
	    OutstandingRequest = 0;
	    // The next poll goes back to ETH_OPER, which fetches the rates again only after goDSLRate
	    // has been set.
	    State = ETH_OPER;
	}
	else
	    DoFailure();

    }

    /**
     * Status codes other than MS_DATAPUMP, MS_AUTOCONFIG, MS_IDMABOOT and MS_TESTMODE leave State
     * unchanged. The last three set goDSLRate so the next OPER fetches the rates again.
     */
    private void NextState() {

	// Data[1] comes from the buffer left by the getModemStatus call that each caller makes just
	// before this.
	byte[] Data = command.getData();

	switch( Data[1] ) {
	    case ETHCommand.MS_DATAPUMP:
		State = ETH_OPER;
		break;

	    case ETHCommand.MS_AUTOCONFIG:
		goDSLRate = true;
		State = ETH_INIT;
		break;

	    case ETHCommand.MS_IDMABOOT:
		goDSLRate = true;
		State = ETH_IDMABOOT;
		break;

	    case ETHCommand.MS_TESTMODE:
		goDSLRate = true;
		State = ETH_TEST;

	}
    }

    public void FindState(byte Status) {
	// Any status, even an unknown one that maps to ETH_DC, re-arms the rate fetch and clears the
	// previous link-up time.
	goDSLRate = true;
	OldLinkUpTime = 0;     
	switch( Status ) {

	    case ETHCommand.MS_IDMABOOT:
		State = ETH_IDMABOOT;
		break;

	    case ETHCommand.MS_AUTOCONFIG:
		State = ETH_INIT;
		break;

	    case ETHCommand.MS_DATAPUMP:
		State = ETH_OPER;
		break;
		
	    case ETHCommand.MS_TESTMODE:
		State = ETH_TEST;
		break;

	    default:
		State = ETH_DC;

	}
    }

    private void DoFailure() {
	OutstandingRequest++;
	// Example: with TRIAL_LIMIT at 6, the sixth counted failure moves to ETH_DC and zeroes the
	// counter.
	if ( OutstandingRequest >= TRIAL_LIMIT ) {
	    State = ETH_DC;
	    OutstandingRequest = 0;
	    goDSLRate = true;
	}
    }

    public void setState(int inState){
	State = inState;
    }

    public int getModemState(){
	return(State);
    }

    public int getAutoState(){
	return(pipeAutoState);
    }


    //These are for tools to set and get a bridging lock
    public byte getBridgeState() {
	return (BridgeLock);
    }

    public void setBridgeState(byte NewState) {
	BridgeLock = NewState;
    }

    public void reset() {
	setState(ETH_CONNECTED);

	if ( command != null ) {
	    command.clear();
	}

	command = CommandFactory.CreateCommand();

	// A failed scan goes through DoFailure, but the counter is zeroed below either way, so the
	// next poll starts with no failures counted.
	if ( command.Scan() == ETHCommand.SUCCESS ) {
	    State = ETH_CONNECTED;
	}
	else {
	    DoFailure();
	}
	OutstandingRequest = 0;
	OldLinkUpTime = 0L;
	LastLinkUpTime = 0L;
	goDSLRate = true;
    }

    public void newUpgrade() {
	firstTest = true;
    }

    public void restart() {
	// reset runs only when restartOperation reports true.
	if( command.restartOperation() ) reset();
    }

    public void run() {

	// An interrupt during the sleep or the wait is ignored, and the loop goes on.
	while(!StopIt) {
	    try {
		// Waits here while the loop is suspended.
		suspender.waitForResume();
		
		stateLoop(State, OutstandingRequest);
		// A suspend requested during the sleep takes effect at the start of the next pass, so a
		// stateLoop that is already running finishes first.
		Thread.sleep(INTERVAL);
	    }
	    catch(InterruptedException e) {
	    }
	}
    }

    public void SuspendState() {
	suspender.set(true);
    }

    public void RestartState() {
	suspender.set(false);	
    }

    //Blocks the state loop while a suspend is requested
    private class SuspendRequester {
	private boolean suspend;

	public synchronized void set(boolean suspend) {
	    this.suspend = suspend;
	    notifyAll();
	}

	public synchronized void waitForResume() throws InterruptedException {
	    // Checked again in a loop, so a wakeup while suspend is still true waits again; notifyAll
	    // in set wakes it.
	    while ( suspend ) {
		wait();
	    }
	}
    }
}
