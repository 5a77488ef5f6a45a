package ethernet;

import ValneTra.ETHCommand;

/**
 * CommandType selects the command implementation. Any value other than CT_ETHERNET makes
 * CreateCommand and getGuiVersion return null and setResource do nothing.
 */
public class CommandFactory {
    /*******************************************************
     **  Command Factory to abstract the process of real
     **  command creation when a variety of different
     **  interfaces type exists.
     *******************************************************/

    public static final int CT_ETHERNET = 0;
    public static int CommandType = CT_ETHERNET;
    /**
     * Building this field at class load makes sure the Resources singleton exists.
     */
    private static Resources RS = Resources.getResource();
    //Version string for GUI
    private static final String GuiVersionStr = "2.2.0_04";

    public static ETHCommand CreateCommand() {
	ETHCommand temp = null;
	switch( CommandType ) {

	case CT_ETHERNET:
	    temp =  new ETHCommand();
	    break;
	}

	return (temp);
    }

    public static String getGuiVersion() {
	switch ( CommandType ) {

	    case CT_ETHERNET:
	        return (GuiVersionStr);

	}

	return null;
    }

    public static void setResource() {
	switch( CommandType ) {

	case CT_ETHERNET:
	    // Until this loads the bundle, every Resources.getString returns the placeholder string.
	    RS.getResourceBundle("BridgeMon");
	    break;
	}
    }

}
