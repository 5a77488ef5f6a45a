/*
 * Holds a fixed 125-byte record of device parameters and converts it to and from Java fields.
 * makePermanentParams unpacks a byte buffer in field order, and toByte packs the fields back in
 * that same order, so the two must change together. The getters turn the raw bytes into display
 * strings: text fields stop at the first zero byte, the MAC address becomes dashed hex, and the
 * multicast address becomes dotted decimal. The package-private setters overwrite a few fields
 * before the record is repacked.
 */
package ValneTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//-----------------------------------------------------------------------------

public class PermanentParameters {
  // the array sizes match the packed field layout
  private byte Type[] = new byte[12];
  private byte ProductIdentity[] = new byte[32];
  private byte ProductRevision[] = new byte[4];
  private byte HWRevision[] = new byte[8];
  private byte IPMulticastAddress[] = new byte[4];
  private byte SerialNo[] = new byte[12];
  private byte Manufactured[] = new byte[5];
  /**
   * Stored as a big-endian two-byte value, matching DataInputStream.readShort and
   * DataOutputStream.writeShort.
   */
  private short DSLChipVID;
  private byte DSLProviderCode[] = new byte[4];
  private byte SplitterType;
  private byte SplitID_UATNum[] = new byte[32];
  private byte DyingGasp;
  private byte MacAddress[] = new byte[6];
  private byte CtlTxRxLED;
  private byte ADIPID; // processor ID

  static final int ANNEX_NONE = 0;
  static final int ANNEX_A = 1;
  static final int ANNEX_B = 2;
  static final int ANNEX_C = 3;
  static final int ANNEX_AC = 4;

  static final String SplitterTypeArray[] = {"No Splitter",
                                             "Annex A Splitter, no option",
                                             "Annex A Splitter, option",
                                             "Annex A In-Line-Filter",
                                             "Annex A, No splitter",
                                             "Annex B Splitter, no option",
                                             "Annex B Splitter, option",
                                             "Annex B In-Line-Filter",
                                             "Annex B, No splitter",
                                             "Annex C",
                                             "Annex A/C"
  };


  //-----------------------------------------------------------------------------
  /**
   * Initialises the private fields from a byte array. The byte array
   * <b>does not</b> have a delimiter terminated string format, it is
   * packed data in field order.
   */
  public boolean makePermanentParams(byte[] buffer) {
    // Field sizes sum to 125 bytes: 77 bytes of leading arrays, then 2 for the short, then 46
    // more.
    DataInputStream in =  new DataInputStream(new ByteArrayInputStream(buffer));

    // If the buffer runs out, readShort or readByte throws EOFException and the method returns
    // false. Fields read before that point keep their new values.
    try {
      in.read(Type, 0, 12);
      in.read(ProductIdentity, 0, 32);
      in.read(ProductRevision, 0, 4);
      in.read(HWRevision, 0, 8);
      in.read(IPMulticastAddress, 0, 4);
      in.read(SerialNo, 0, 12);
      in.read(Manufactured, 0, 5);

      DSLChipVID = in.readShort();
      in.read(DSLProviderCode, 0, 4);
      SplitterType = in.readByte();
      in.read(SplitID_UATNum, 0, 32);
      DyingGasp = in.readByte();
      in.read(MacAddress, 0, 6);
      CtlTxRxLED = in.readByte();
      ADIPID = in.readByte();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    this.print();
    return true;
  }

  /**
   * Each byte is shown as unsigned hex, padded to an even digit count, so every part has two
   * lowercase digits; for example, byte -1 becomes 255 and then "ff", and six bytes give
   * "xx-xx-xx-xx-xx-xx".
   */
  private String makeMacStr(byte mac[]) {
    String str = "";
    for (int i = 0; i < mac.length; i++) {
      if (i != 0) {
        str += "-";
      }
      str += Utils.toHexString(Utils.unsignedByte(mac[i]));
    }
    return str;
  }

  //------- Getter methods
  public String getType() {
    return Utils.makeStrFromArray(Type);
  }

  public String getProductIdentity() {
    return Utils.makeStrFromArray(ProductIdentity);
  }

  public String getProductRevision() {
    return Utils.makeStrFromArray(ProductRevision);
  }

  public String getHWRevision() {
    return Utils.makeStrFromArray(HWRevision);
  }

  public String getSerialNo() {
    return Utils.makeStrFromArray(SerialNo);
  }

  public String getManufactured() {
    return Utils.makeStrFromArray(Manufactured);
  }

  public String getDSLProviderCode() {
    return Utils.makeStrFromArray(DSLProviderCode);
  }

  public byte getSplitterTypeVal()
  {
      return SplitterType;
  }

  /**
   * The switch compares a signed byte, so stored values 0x80 and 0x88 appear as -128 and -120. For
   * example, 0x88 gives -120 and selects index 10. Values 0–4 index the array directly; values 16,
   * 32, 48 and 64 select indexes 5–8.
   */
  public String getSplitterType() {
    String str;
    switch (SplitterType) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        str = SplitterTypeArray[SplitterType];
        break;
      case 16:
        str = SplitterTypeArray[5];
        break;
      case 32:
        str = SplitterTypeArray[6];
        break;
      case 48: // In_LINE_FILTER_ANNEX_B
        str = SplitterTypeArray[7];
        break;
      case 64:
        str = SplitterTypeArray[8];
        break;
      case -128:
        str = SplitterTypeArray[9];
        break;
      case -120:
        str = SplitterTypeArray[10];
        break;
      default:
        str = "Unknown";
    }
    return str;
  }
  
  public byte getProcessorType() {
    return ADIPID;
  }  

  public int getAnnexType() {
    return getAnnexType(SplitterType);
  }

  /**
   * Groups the same codes as getSplitterType into annex constants, except that code 0 and unlisted
   * codes both give ANNEX_NONE; for example, 0x30 gives ANNEX_B.
   */
  static int getAnnexType(byte splitterType) {
    int annex = ANNEX_NONE;

    switch(splitterType) {
      case 0x01: // Annex A variants
      case 0x02:
      case 0x03:
      case 0x04:
        annex = ANNEX_A;
        break;

      case 0x10: // Annex B variants
      case 0x20:
      case 0x30:
      case 0x40:
        annex = ANNEX_B;
        break;

      case -128:    // ANNEX_C
        annex = ANNEX_C;
        break;

      case -120:    // ANNEX_AC
        annex = ANNEX_AC;
        break;

      default: // no splitter or unknown
        annex = ANNEX_NONE;
    }
    return annex;
  }

  /**
   * A short read as 0x0102 becomes 258, then "102", which is padded to "0102" and returns
   * "0x0102"; negative shorts are first widened to 0–65535.
   */
  public String getDSLChipVID() {
    return Utils.HexString(Utils.unsignedShort(DSLChipVID));
  }

  public String getSplitID_UATNum() {
    return Utils.makeStrFromArray(SplitID_UATNum);
  }

  public String getMacAddress() {
    return makeMacStr(MacAddress);
  }

  public String getIPMulticastAddress() {
    return Utils.makeIPStr(IPMulticastAddress);
  }

  /**
   * Only the exact byte 0x10 counts as enabled; every other value, including 1, reports
   * "Disabled".
   */
  public String getDyingGasp() {
    if (DyingGasp == 0x10)
      return "Enabled";

    return "Disabled";
  }

  public String getCtlTxRxLED() {
    // Only the value 1 selects separate LEDs; any other value reports the same LED.
    if (CtlTxRxLED == 1)
      return "on separate LEDs";
    else
      return "on same LED";
  }
  public String getADIPID() {
      switch (ADIPID) {
      case 1: return "Eagle I";
      case 2: return "Eagle II";
      case 3: return "Golden Gateway Bridge";
      case 4: return "Golden Gateway Router";
      case 5: return "Golden Airway";
      }
      return "Unknown";
  }
  //-------- Internal setter methods
  void setType(String type) {
    // The bound checks the character count, and each char is then cut to its low eight bits by
    // stringToShortByteArray. Bytes past the string's length keep their earlier values, which are
    // zero on a new object and end the string for makeStrFromArray.
    int length = type.length();
    if (length > 12)
      return;
    byte[] string = Utils.stringToShortByteArray(type);

    for (int i = 0; i < length; i++)
      Type[i] = string[i];
  }

  void setProductIdentity(String productIdentity) {
    // Same rule as setType, with a 32-byte limit; strings longer than that are ignored without
    // notice.
    int length = productIdentity.length();
    if (length > 32)
      return;
    byte string[] = Utils.stringToShortByteArray(productIdentity);

    for (int i = 0; i < length; i++) {
      ProductIdentity[i] = string[i];
    }

  }

  void setDSLProviderCode(String code) {
    // Limited to four characters; a longer code leaves the field unchanged.
    int length = code.length();
    if (length > 4)
      return ;
    byte[] string = Utils.stringToShortByteArray(code);

    for (int i = 0; i < length; i++)
      DSLProviderCode[i] = string[i];

  }

  void setSplitterType(byte type) {
     SplitterType = type;
  }

  
  /**
   * The writes follow the same order and widths as makePermanentParams, so its output can be read
   * back by that method and gives 125 bytes. On an IOException it returns null rather than a
   * partial array.
   */
  byte[] toByte() {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream dataOut =  new DataOutputStream(byteOut);
    try {
      dataOut.write(Type);
      dataOut.write(ProductIdentity);
      dataOut.write(ProductRevision);
      dataOut.write(HWRevision);
      dataOut.write(IPMulticastAddress);
      dataOut.write(SerialNo);
      dataOut.write(Manufactured);
      dataOut.writeShort(DSLChipVID);
      dataOut.write(DSLProviderCode);
      dataOut.writeByte(SplitterType);
      dataOut.write(SplitID_UATNum);
      dataOut.writeByte(DyingGasp);
      dataOut.write(MacAddress);
      dataOut.writeByte(CtlTxRxLED);
      dataOut.writeByte(ADIPID);
      dataOut.flush();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return byteOut.toByteArray();
  }
  
  /**
   * Lists most fields through Utils.println. The LED setting, the value from getADIPID and the
   * processor byte are not included.
   */
  void print() {
    Utils.println("TYPE = " + getType());
    Utils.println("HWRevision = " + getHWRevision());
    Utils.println("ProductIdentity = " + getProductIdentity());
    Utils.println("ProductRevision = " + getProductRevision());
    Utils.println("IPMultiCast = " + getIPMulticastAddress());
    Utils.println("SerialNo = " + getSerialNo());
    Utils.println("Manufactured = " + getManufactured());
    Utils.println("DSLProviderCode = " + getDSLProviderCode());
    Utils.println("Splitter Type = " + getSplitterType());
    Utils.println("SplitID_UATNum = " + getSplitID_UATNum());
    Utils.println("MacAddress = " + getMacAddress());
    Utils.println("DSLChipVID = " + getDSLChipVID());
    Utils.println("Dying Gasp = " + getDyingGasp());
  }

  /**
   * Every array field starts zero-filled, so each text getter returns an empty string until data
   * is loaded or set.
   */
  public PermanentParameters() {
  }

  public PermanentParameters(byte[] buffer) {
    // A failed parse only logs a message; the object is still built, holding whatever fields were
    // read before the error.
    if (!makePermanentParams(buffer))
      Utils.println("ERROR-- Permanent parameters : Initialization failed");
    return;
  }

};
