/*
 * Decodes a fixed 42-byte big-endian parameter record into private fields, through the byte[]
 * constructor or a direct makeDynamicParams call. toByte writes the same fields back in identical
 * order and widths, so an unchanged record round-trips byte for byte. Getters turn raw codes into
 * display strings by indexing the static tables, falling back to "Unknown" outside each table's
 * range. Only VPI and VCI can be changed after parsing, through the package-private setters,
 * before re-encoding.
 */
package ValneTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DynamicParameters {
	/**
	 * Holds the raw signed byte from the record, so a wire value of 0xC8 sits here as -56; getVPI
	 * passes it through Utils.unsignedByte for display.
	 */
	private byte        VPI;
	private short        VCI;
	private byte        EncapType;
	private byte        FCS;
	private byte        DSLMode;
	private byte        SWMode;
	private int        DSPRevision;
	private int        FWRevision;
	private int        HCPRevision;
	private byte        AutoConfig;
	private byte        CheckWF5;
	private byte        LinkDropType;
	private int        FPGAVer;
	/**
	 * Filled in place by makeDynamicParams, and toByte writes exactly 4, 6 and 4 bytes from these
	 * arrays, so those lengths must be kept.
	 */
	private byte[]        GatewayIPAddress =new byte[4];
	private byte[]        VendorVersion = new byte[6];
	private byte[]       reserved = new byte[4];
	private byte        RTCCActivate;
	private byte        EthernetOperatingMode;
	   
	   //--Field strings
	public static final String[] FCSArr = {"None", "Send and Receive", "Receive only"};
	public static final String[] EncapTypeArr = {"LLC", "VC"};
	public static final String[] DSLModeArr = {"Reserved", "G.DMT", "T1.413", "Multimode", "Use CMVs",
	"Test Signal Mode", "Quiet Mode"};
	public static final String[] AutoConfigArr = {"TR 037 auto-configuration",
	"Non-static trial and error auto-configuration", "Static trial and error auto-configuration",
	"Auto-configuration not used"};
	public static final String[] LinkDropTypeArr = {"Use PF4 and DIAG 9", "Use PF4 only", "Use DIAG 9 only",
	"Do not use PF4, do not use DIAG 9"};
	static final String[] OnOffArr = {"Off", "On"};
	public static final String[] EthernetOperatingModeArr = {"100Mb/s, Half-Duplex", "100Mb/s, Full-Duplex",
	"10Mb/s, Half-Duplex", "10Mb/s, Full-Duplex", "Auto-Negotiation"};

	   //--Public methods
	public boolean makeDynamicParams(byte[] DynamicParamPacket) {
		   try{
			   DataInputStream paramReader = new DataInputStream(new ByteArrayInputStream(DynamicParamPacket));
			   VPI = paramReader.readByte();
			   VCI = paramReader.readShort();
			   EncapType = paramReader.readByte();
			   FCS = paramReader.readByte();
			   DSLMode = paramReader.readByte();
			   SWMode = paramReader.readByte();
			   DSPRevision = paramReader.readInt();
			   FWRevision = paramReader.readInt();
			   HCPRevision = paramReader.readInt();
			   AutoConfig = paramReader.readByte();
			   CheckWF5 = paramReader.readByte();
			   LinkDropType = paramReader.readByte();
			   FPGAVer = paramReader.readInt();
			   // An array read can return fewer bytes without throwing; a short packet is still
			   // caught by the readByte calls that follow.
			   paramReader.read(GatewayIPAddress,0,4);
			   paramReader.read(VendorVersion,0,6);
			   paramReader.read(reserved,0,4);
			   RTCCActivate = paramReader.readByte();
			   EthernetOperatingMode = paramReader.readByte();
		   }
		   catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		   
		   // Reached only after every field was read.
		   print();
		   
		   return true;
	   }
   public int getVPI() { return Utils.unsignedByte(VPI);}
   public int getVCI() { return Utils.unsignedShort(VCI);}

   
   public String getDSPRevision() {return Utils.HexString(Utils.unsignedInt(DSPRevision));}
   public int getSWMode() { return Utils.unsignedByte(SWMode);}
   public String getFWRevision() {return Utils.HexString(Utils.unsignedInt(FWRevision));}
   public String getHCPRevision() {return Utils.HexString(Utils.unsignedInt(HCPRevision));}
   public String getFPGAVer() {return Utils.HexString(Utils.unsignedInt(FPGAVer));}
   
   public String getVendorVersion() { return Utils.makeStrFromArray(VendorVersion);}
   /**
    * FCS is signed, so a wire value of 0x80 arrives as -128 and is caught by the lower bound
    * rather than indexing out of range.
    */
   public String getFCS() {
	   if (FCS < 0 || FCS > 2)
		   return "Unknown";
	   return DynamicParameters.FCSArr[FCS];
   }
   public byte getDSLModeValue() { return DSLMode;}
   public String getDSLMode() {
	   if (DSLMode < 0 || DSLMode > 6)
		   return "Unknown";
	   return DynamicParameters.DSLModeArr[DSLMode];  
   }
   public String getLinkDropType() {
	   if (LinkDropType < 0 || LinkDropType > 3)
		   return "Unknown";
	   return DynamicParameters.LinkDropTypeArr[LinkDropType];
   }
   
   /**
    * Codes are 1-based: 1 maps to index 0, "TR 037 auto-configuration", 4 to "Auto-configuration
    * not used", and 0 gives "Unknown".
    */
   public String getAutoConfig() { 
	   if (AutoConfig < 1 || AutoConfig > 4)
		   return "Unknown";
	   return DynamicParameters.AutoConfigArr[AutoConfig-1];}

   public String getGatewayIP() { return Utils.makeIPStr(GatewayIPAddress);}
   public String getEncapType() {
	   if (EncapType != 0 && EncapType != 1)
		   return "Unknown";
	   return DynamicParameters.EncapTypeArr[EncapType]; }
   /**
    * Any value other than exactly 1 reads as false.
    */
   public boolean getCheckWF5() { 
	   return CheckWF5==1;}
   public boolean getRTCCActivate() { return RTCCActivate==1;}
   public byte getEthernetOperatingModeValue() { return EthernetOperatingMode;}

   public String getEthernetOperatingMode(){ 
	   if (EthernetOperatingMode < 0 || EthernetOperatingMode > 4)
		   return "Unknown";
	   return DynamicParameters.EthernetOperatingModeArr[EthernetOperatingMode];
   }

   void print() {
	   
	   Utils.println("VPI/VCI : " +  getVPI() + "/" +  getVCI());
	   Utils.println("Encapsulation Type : " +  getEncapType());
	   Utils.println("Frame Sequence Check : " +  getFCS());
	   Utils.println("DSL Line Type : " +  getDSLMode());
	   Utils.println("Auto Config : " +  getAutoConfig());
	   Utils.println("Link Drop Type : " +  getLinkDropType());
	   Utils.println("F5 CC : " +  getCheckWF5());
	   Utils.println("RTCC Activate : " +  getRTCCActivate());
	   Utils.println("Gateway IP : " +  getGatewayIP());

   }
   //--Setters
   void setVPI(byte newVPI) {
	   VPI = newVPI;
   }
   void setVCI(short newVCI) {
	   VCI = newVCI;
   }
   
   /**
    * Output is 42 bytes for unchanged arrays; the IOException branch returns null, so callers must
    * check for it.
    */
   byte[] toByte(){ 
	   ByteArrayOutputStream paramsArray = new ByteArrayOutputStream();
	   DataOutputStream paramsFields = new DataOutputStream(paramsArray);
	   try {
		   paramsFields.writeByte(VPI);
		   paramsFields.writeShort(VCI);
		   paramsFields.writeByte(EncapType);
		   paramsFields.writeByte(FCS);
		   paramsFields.writeByte(DSLMode);
		   paramsFields.writeByte(SWMode);
		   paramsFields.writeInt(DSPRevision);
		   paramsFields.writeInt(FWRevision);
		   paramsFields.writeInt(HCPRevision);
		   paramsFields.writeByte(AutoConfig);
		   paramsFields.writeByte(CheckWF5);
		   paramsFields.writeByte(LinkDropType);
		   paramsFields.writeInt(FPGAVer);
		   paramsFields.write(GatewayIPAddress,0,4);
		   paramsFields.write(VendorVersion,0,6);
		   paramsFields.write(reserved,0,4);
		   paramsFields.writeByte(RTCCActivate);
		   paramsFields.writeByte(EthernetOperatingMode);
		   paramsFields.flush();
	   }
	   catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	   
	   
	  return paramsArray.toByteArray();}

   //--Constructors
   public DynamicParameters()
   {
   }
   /**
    * Failure is only logged; the object is still built, holding defaults or the fields read before
    * the failure.
    */
   public DynamicParameters(byte[] DynamicParamPacket) {
	   if (!makeDynamicParams(DynamicParamPacket))
		   Utils.println("ERROR-- Dynamic parameters : Initialization failed");
	}
} // End of class
