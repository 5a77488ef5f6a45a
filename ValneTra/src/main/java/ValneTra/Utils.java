package ValneTra;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Utils {
  private static final String OsStr = System.getProperty("os.name");
  private static final String jvmStr = System.getProperty("java.version");
  private final static boolean DEBUG = false;

  /**
   * This must stay below jvmStr. Static initializers run in textual order and javaVersion reads
   * jvmStr.
   */
  private static final boolean jvm11 = javaVersion().equals("1.1");


  /**
   * Keeps the first three characters: "1.8.0_292" gives "1.8", "11.0.2" gives "11.", and "9" stays
   * "9". Only a "1.1.x" runtime makes jvm11 true.
   */
  static String javaVersion() {
    String str;
    if (jvmStr.length()>=3) {
      str = jvmStr.substring(0,3);
    } else {
      str = jvmStr;
    }
    return str;
  }

  public static boolean isWindows() {
    if (OsStr.length() < 7)
      return false;

    // The length check avoids a substring exception on short names. "Windows 10" matches
    // regardless of case.
    return OsStr.substring(0, 7).equalsIgnoreCase("windows");
  }

  public static boolean isMac() {
    if (OsStr.length() < 3)
      return false;

    return OsStr.substring(0, 3).equalsIgnoreCase("mac");
  }

  /**
   * Override the location on a window. It will place this window
   * in the center of the default screensize using this window size.
   * Doesn't check whether this component is visible.
   *
   */
  public static void CenterWindow(Container component) {
    Dimension screen= Toolkit.getDefaultToolkit().getScreenSize();
    Dimension container = component.getSize();

    // Clamping keeps both coordinates at zero or more. A 1920x1080 screen and an 800x600 window
    // give (560, 240).
    if (container.height > screen.height)
      container.height = screen.height;

    if (container.width > screen.width)
      container.width = screen.width;

    component.setLocation((screen.width-container.width)/2,(screen.height-container.height)/2);
    return;
  }

  /**
   * Override the location on a window. It will place this window
   * in the center of the passed in container. It must be visible when
   * used in Jvm 1.2 and will center this window on the parent container.
   *
   * JVM 1.1 will center this window on the screen.
   */
  public static void CenterWindow(Container container, Container window){
    CenterWindow(true, container, window);
  }

  /**
   * Override the location on a window. It will place this window
   * in the center of the passed in container. If visChk is true, it must be visible when
   * used in Jvm 1.2 and will center this window on the parent container.
   * If visChk is false, it will not check whether it is visible.
   *
   * JVM 1.1 will center this window on the screen.
   */
  public static void CenterWindow(boolean visChk, Container container, Container window) {
    // An invisible container has no useful position, so the window is centered on the screen
    // instead.
    if (isJvm11() || (visChk==true && container.isVisible() == false)) {
      // container can't be used as reference, so center the window on the screen
      CenterWindow(window);
      return;
    }
    Dimension containerSize = container.getSize();
    Dimension windowSize = window.getSize();
    // getLocation is relative to the container's own parent. The result is in screen coordinates
    // only when the container is top-level. Container (100,50) sized 800x600 with a 200x100 window
    // gives (400, 300).
    Point p = container.getLocation();

    window.setLocation( (int) (p.getX() + (containerSize.width - windowSize.width)/2),
                        (int) (p.getY() + (containerSize.height - windowSize.height)/2) );
  }

  /**
   * Show a MessageBox popup window. The style of the popup windows
   * comes from plaf theme.
   *
   */
  public static void MessageBox(Component component, String message, String title, int msgType) {
    // create a MessageBox
    JOptionPane optionPane = new JOptionPane(message, msgType);
    JDialog dialog = optionPane.createDialog(component, title);
    // If the owner is not visible, CenterWindow falls back to centering on the screen.
    CenterWindow(dialog.getParent(), dialog);

    dialog.setResizable(false);
    dialog.setVisible(true);
  }

  /**
   * Show a Warning getYesNo popup window. The style of the popup windows
   * comes from plaf theme.
   *
   */
  public static int WarningBox(Component component, String message, String title, int msgType, int optionType) {


    JOptionPane optionPane = new JOptionPane(message, msgType, optionType);

    JDialog dialog = optionPane.createDialog(component, title);
    CenterWindow(dialog.getParent(), dialog);
    dialog.setResizable(false);
    // The dialog from createDialog is modal, so this call returns only after it closes.
    dialog.setVisible(true);

    Object selectedValue = optionPane.getValue();
    // null means the dialog was closed without a choice. Both that case and a non-Integer value
    // return -1, the same value as JOptionPane.CLOSED_OPTION.
    if(selectedValue == null)
      return -1;
    if(selectedValue instanceof Integer) {
      return ((Integer)selectedValue).intValue();
    } else {
      return -1;
    }
  }

  /**
   * Returns the value in a signed byte as unsigined int value.
   * Interpret the signed byte as an unsigned byte.
   * @param value byte value to treat as an unsigned byte.
   * @return an integer between 0 and 255.
   */
  public static int unsignedByte(byte value) {
    // For example, (byte) 0x88 is -120 and gives 136.
    return value & 0xFF;
  }

  public static int unsignedShort(short value) {
    return value & 0xFFFF;
  }

  public static long unsignedInt(int value) {
    // The L suffix is required. An int mask 0xFFFFFFFF is -1 and would let the sign extend into
    // the upper 32 bits.
    return value & 0x00000000FFFFFFFFL;
  }


  static void println(String s) {
   }

  static void println() {
   }

  static void print(String s) {
     }

  // hex string padded to an even number of digits
  public static String toHexString(int i) {
    // 10 gives "0a" and 256 gives "0100". A negative int already yields eight digits, as in -1
    // giving "ffffffff".
    String str = Integer.toHexString(i);

    if (str.length()%2 != 0)
      str = "0" + str;
    return str;
  }

  public static String toHexString(long i) {
    String str = Long.toHexString(i);

    if (str.length()%2 != 0)
      str = "0" + str;
    return str;
  }

  public static String toHexString(int value, int pad) {
    // Pads only. A longer result is returned whole, never truncated.
    return LeftPad(Utils.toHexString(value), '0', pad);
  }

  public static String toHexString(long value, int pad) {
    return LeftPad(Utils.toHexString(value), '0', pad);
  }

  static String HexString(int i) {
    return ("0x" + toHexString(i));
  }

  static String HexString(long i) {
    return ("0x" + toHexString(i));
  }

  static byte[] stringToShortByteArray(String s) {
    int arrayLength = s.length();
    byte[] byteArray = new byte[arrayLength];

    for (int i = 0; i < arrayLength; ++i) {
      long value = s.charAt(i);
      // Only the low 8 bits of each char survive, so only chars up to 0xFF round-trip.
      byteArray[i] = (byte) value;
    }
    return byteArray;
  }

  static String makeStrFromArray(byte val[]) {
    String str = "";
    int i = 0;

    while(i < val.length && val[i] != 0) {
      // The byte is sign-extended before the cast, so bytes above 0x7F become chars from U+FF80 to
      // U+FFFF.
      str += (char) val[i];
      i++;
    }
    return str;
  }

  // Make IP address from byte[] array
  // byte array in network byte order, i.e. big endian
  static String makeIPStr(byte val[])
  {
    String str = "";

    for (int i = 0; i < val.length; i++) {
      if (i != 0) {
        str += ".";
      }
      str += Integer.toString(unsignedByte(val[i]));
    }
    return str;
  }


  /**
   * Pad the string with padChar on left, keeping
   * the character on its right justified.
   *
   * Only pad if the lenght of str < totalLength
   */
  static String LeftPad(String str, char padChar, int totalLength) {
    int strlen = str.length();
    if (strlen >= totalLength) {
      return str;
    } else {
      // Adds totalLength minus strlen characters: LeftPad("a", '0', 4) gives "000a".
      for (int i = strlen; i < totalLength; i++) {
        str = padChar + str;
      }
    }
    return str;
  }

  /**
   * Pad the string with padChar on Right, keeping
   * the character on its left justified.
   *
   * Only pad if the lenght of str < totalLength
   */
  static String RightPad(String str, char padChar, int totalLength) {
    int strlen = str.length();
    if ( strlen >= totalLength) {
      return str;
    } else {
      for (int i = strlen; i < totalLength; i++) {
        str = str + padChar;
      }
    }
    return str;
  }

  public static void delay(int timeDelay) {
    try {
      // An interrupt ends the wait early and is discarded. The thread's interrupt status is not
      // restored.
      Thread.sleep(timeDelay);
    } catch (InterruptedException e) {
    }
  }

  public static boolean isJvm11() {
    return jvm11;
  }

  static int Random(int range) {
    // Returns 0 to range-1. A range of 0 always gives 0.
    return ((int) (Math.random()*range));
  }

  public static GridBagConstraints setConstraints(int gridx, int gridy, 
                                                  int gridwidth, int gridheight, 
                                                  double weightx, double weighty,
                                                  int anchor, int fill, Insets insets,
                                                  int ipadx, int ipady) 
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = gridx;
    gbc.gridy = gridy;

    gbc.gridwidth = gridwidth;
    gbc.gridheight = gridheight;

    gbc.weightx = weightx;
    gbc.weighty = weighty;

    gbc.anchor = anchor;
    gbc.fill = fill;
    gbc.insets = insets;
    gbc.ipadx = ipadx;
    gbc.ipady = ipady;

    return gbc;
  }

}
