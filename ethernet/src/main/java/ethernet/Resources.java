/*
 * Keeps one shared locale and one shared property bundle for the whole program, and getString
 * looks keys up in that bundle. getResourceBundle must run before any lookup; until then, or for
 * any key the bundle lacks, getString returns a fixed row of asterisks instead of throwing.
 */
package ethernet;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

public class Resources {

    private static Resources instanceRes = null;
    private static Locale CurrentLocale;
    private static PropertyResourceBundle res = null;

    public static Resources getResource() {
	if ( instanceRes == null ) {
	    instanceRes = new Resources();
	    CurrentLocale = Locale.getDefault();
	}
	return ( instanceRes );
    }

    public void setLocale(Locale loc) {
	getResource();
	// Changing the locale does not reload res; getResourceBundle must be called again for the new
	// locale to apply.
	CurrentLocale = loc;
    }

    public Locale getLocale() {
	getResource();
	return (CurrentLocale);
    }

    public void getResourceBundle(String bName) {
	try {
	    res = (PropertyResourceBundle) PropertyResourceBundle.getBundle(bName,getLocale());
	}
	catch(MissingResourceException e) {}
    }

    public static String getString(String key) {
	String retVal;
	try {
	    retVal = res.getString(key);
	}
	catch( Exception e) {
	    retVal = "****************************";
	}

	return (retVal);
    }

    private Resources() {
    }


}
