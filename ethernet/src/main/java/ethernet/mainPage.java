package ethernet;

/**
 * Interface for role of main window
 */
public interface mainPage{

	/**
	 * This method stops the current activity of the state machine
	 * It saves the current state (stops the machine)
	 * @return The current state
	 */
	public int blockState();

	/**
	 * The state machine is restarted and its former state is loaded
	 * @param state former state needed to be loaded into state machine
	 */
	public void unblockState(int state);

	/**
	 * This method is called when the bridge state changes
	 * @param mode - pipe mode
	 */
    public void updatePipe(byte mode);

    /**
     * This function is called by the state machine to update state specific Information
     * It sets all related image and controls
     * @param statestr - String to be placed in lblStatusStr - describes state of the modem
     * @param imageName - Name of image file to be loaded into lblIconStatus
     * @param tray - Name of image file to be loaded into the tray icon
     * @param tooltip - Tool tip of the tray icon
     * @param enableControls - decides if the controls need to be disabled/enabled according to situation
     */
    public void updatePanels(String statestr, String imageName,  String tray, String tooltip, boolean enableControls);

    /**
     * This method is called upon an operational state.
     * It updates the status string, updates the icon and the pipe lock panel.
     * @param status - Stats of status command
     */
    public void updateOperational(byte status[],boolean changeImage);

     /**
      * This method set the new rates
      * @param txNewRate The new transmission rate of the modem
      * @param rxNewRate The new receiver rate
      */
    public void setDSLRatesText(int txNewRate,int rxNewRate);
}
