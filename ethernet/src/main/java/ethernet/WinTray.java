/*
 * Wraps a Windows tray icon whose popup, tooltip and image the rest of the program can change.
 * TrayOn is fixed from the platform, and on other systems the constructor and every method except
 * setFrame skip their work, leaving Icon null.
 */
package ethernet;

import ValneTra.Utils;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionListener;

import traylib.TrayIconCallback;
import traylib.TrayIconException;
import traylib.TrayIconPopup;
import traylib.WindowsTrayIcon;

public class WinTray {

    private Component frame;
    private WindowsTrayIcon Icon;
    private boolean TrayOn = Utils.isWindows();

    static final String APPNAME = "StatusTool";
    private final static int WIDTH = 16;
    private final static int HEIGHT = 16;

    static {
	// When sendWindowsMessage to APPNAME returns anything other than -1, the process exits as soon
	// as this class is loaded.
	if ( Utils.isWindows() ){
	    //Catch double calls to the statictool
	    if( WindowsTrayIcon.sendWindowsMessage(APPNAME, 1234) != -1 ) {
		System.exit(0);
	    }
	}
    }

    public WinTray(Component frame, Image defaultImage, TrayIconPopup popup)
	                     throws TrayIconException,InterruptedException{
	if ( TrayOn ){

	    setFrame(frame);

	    // initTrayIcon runs before the first WindowsTrayIcon is created.
	    WindowsTrayIcon.initTrayIcon(APPNAME);

	    Icon = new WindowsTrayIcon(defaultImage,WIDTH,HEIGHT);
	    Icon.setVisible(true);
	    Icon.setPopup(popup);
	}

    }

    public void setFrame(Component frame) {
	this.frame = frame;
    }

    public void SetPopup(TrayIconPopup popup) {
	if ( !TrayOn )
	    return;
	Icon.setPopup(popup);
    }

    public void ChangeTray(Image icon, String tooltip) {
	if ( !TrayOn )
	    return;

	// Failures while changing the image or tooltip are ignored.
	try {
	    Icon.setImage(icon,WIDTH,HEIGHT);
	    Icon.setToolTipText(tooltip);
	}
	catch( TrayIconException e2 ){        
	}
	catch( InterruptedException e ) {
	}
    }

    public void setToolTip(String tooltip) {
	if ( !TrayOn )
	    return;
	Icon.setToolTipText(tooltip);
    }

    public void deleteTray() {
	if ( !TrayOn )
	    return;
	Icon.setVisible(false);
	// The icon is hidden and freed before the library-wide cleanUp.
	Icon.freeIcon();
	WindowsTrayIcon.cleanUp();
    }

    public void addListener(ActionListener listener){
	if ( !TrayOn )
	    return;
	Icon.addActionListener(listener);
    }

    private class WindowsMessageCallback implements TrayIconCallback{
	public WindowsMessageCallback() {
	}

	public int callback(int message) {
	    return (4321);
	}

    }

}
