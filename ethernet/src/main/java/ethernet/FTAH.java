package ethernet;

import java.util.ResourceBundle;

/**
 * Text lookup that falls back to the text itself when the bundle has no such key.
 */
public class FTAH {
    public static String gStr(String text) {
        try {
            return ResourceBundle.getBundle("BridgeMon", Resources.getResource().getLocale()).getString(text);
        }
        catch (Exception e) {
            return text;
        }
    }
}
