/*
 * Models one protocol datagram: a 20-byte header of two 6-byte IDs, five single-byte fields, a
 * 2-byte big-endian data length and a reserved byte, followed by that many data bytes. parsePacket
 * fills the fields from a byte array and makePacket serialises them back, recomputing the length
 * from the data. SetFields or the setters prepare an outgoing packet. mPacket is the
 * DatagramPacket that HCPSocket reads into and sends from, and only the byte[] constructor sets
 * it.
 */
package ValneTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;

class HCPPacket {
   //--Packet fields
   private byte[] HostID = new byte[6];
   private byte[] DeviceID = new byte[6];
   private byte                Version;
   private byte                Command;
   private byte                Acknowledgement;
   private byte                Argument1;
   private byte                Argument2;
   private short                Length;
   private byte                Reserved;
   private byte[]              Data;

   //--Datagram packet wrapped by this HCP packet
   DatagramPacket mPacket;

   //--Public Constants
   static final int MAX_PACKETSIZE = 1044;

   //--Public Constructors
   public HCPPacket()
   {
   }

   //--Public Constructors
   public HCPPacket(byte[] data)
   {
       // The array becomes the DatagramPacket's buffer, so its length limits what a later receive
       // can hold, and it is also parsed at once.
       mPacket = new DatagramPacket(data, data.length);
       parsePacket(data);
   }

   //--Public Field Getters (Identical field names)
   byte[] getHostID() {return HostID;}
   byte[] getDeviceID() {return DeviceID;}
   byte getVersion() {return Version;}
   void setVersion(byte version) {Version = version;}
   byte getCommand() {return Command;}
   byte getAcknowledgement() {return Acknowledgement;}
   byte getArgument1() {return Argument1;}
   byte getArgument2() {return Argument2;}
   short getLength() {return Length;}   
   byte getReserved() {return Reserved;}

   //--Public Setters
   byte[] getData() {return Data;}
   void setData(byte[] data) { Data = data; }
   void setCommand(byte command) {Command = command;}
   void setLength(short length) { Length = length; }
   void setReserved(byte reserved) {Reserved = reserved;}

   boolean parsePacket(byte[] data)
   {
	    try {
		    DataInputStream packetReader = new DataInputStream(new ByteArrayInputStream(data));
			packetReader.read(HostID, 0, 6);
			packetReader.read(DeviceID, 0, 6);
			Version = packetReader.readByte();
			Command = packetReader.readByte();
			Acknowledgement = packetReader.readByte();
			Argument1 = packetReader.readByte();
			Argument2 = packetReader.readByte();
			Length = packetReader.readShort();
			Reserved = packetReader.readByte();
			// Rejects a negative length or one larger than the bytes left. For example, a 30-byte
			// buffer leaves 10 after the header, so Length 12 resets Length to 0, leaves Data
			// empty and returns false. The header fields keep their parsed values, and bytes after
			// a valid declared length are ignored.
			if (Length < 0 || Length > packetReader.available()) {
				Length = 0;
				Data = new byte[0];
				return false;
			}
			Data = new byte[Length]; 
			packetReader.read(Data);
	    }
	    catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
   	byte[] makePacket()
   	{
   		ByteArrayOutputStream packetBytes = new ByteArrayOutputStream();
   		DataOutputStream packetWriter = new DataOutputStream(packetBytes);
   		try {
   			packetWriter.write(HostID, 0, 6);
   			packetWriter.write(DeviceID, 0, 6);
   			packetWriter.writeByte(Version);
   			packetWriter.writeByte(Command);
   			packetWriter.writeByte(Acknowledgement);
   			packetWriter.writeByte(Argument1);
   			packetWriter.writeByte(Argument2);
   			// Length always follows Data here, so a value given to setLength is overwritten. Data
   			// must be non-null, and a length above 32767 wraps negative in the short cast.
   			Length = (short)Data.length;
   			packetWriter.writeShort(Length);
   			packetWriter.writeByte(Reserved);
   			packetWriter.write(Data);
   			packetWriter.flush();
   		}
   		catch (IOException e)
		{
   			e.printStackTrace();
   			return null;
		}
   		return packetBytes.toByteArray();
    } 
       /**
        * Keeps the arrays by reference, without copying; hostID and deviceID need at least 6 bytes
        * because makePacket writes 6 from each.
        */
       void SetFields(byte[] hostID, byte[] deviceID, byte version, byte command, byte acknowledgement, byte argument1,
            byte argument2, byte reserved, byte[] data)
    {
            HostID = hostID;
            DeviceID = deviceID;
            Version = version;
            Command = command;
            Acknowledgement = acknowledgement;
            Argument1 = argument1;
            Argument2 = argument2;
            Reserved = reserved;
            Data = data;
            Length = (short) data.length;            
    }
	 protected void print() {
		 Utils.println("-----  PACKET");
		 Utils.print("<HOSTID,DEVICEID> = <");
		 for  (int i = 0 ; i < 6 ; i++ )
			 Utils.print(ToHex(HostID[i]));
		 Utils.print(",");
		 for  (int i = 0 ; i < 6 ; i++ )
			 Utils.print(ToHex(DeviceID[i]));
		 Utils.println(">");
		 Utils.println("<Version,Commnad> = <" + ToHex(Version) + "," + ToHex(Command) + ">");
		 Utils.println("<Acknowledge> = <" + ToHex(Acknowledgement) + ">");
		 Utils.println("<Arg1,Arg2> = <" + ToHex(Argument1) + "," + ToHex(Argument2) + ">");
		 Utils.println("<reserved,Length> = <" + ToHex(Reserved) + "," + ToHex(Length) + ">");
		 Utils.print("<Data> =");
		 for (int i=0;i<Data.length;i++)
			 Utils.print(ToHex(Data[i]));
		 Utils.println();
	 }
	    /**
	     * toHexString sees the sign-extended int, so -1 becomes "ffffffff" and is cut to "ff",
	     * while 5 becomes "5" and is padded to "05".
	     */
	    private String ToHex(byte b)
	    {
	    	String str = Integer.toHexString(b);
	    	int len = str.length();
	    	if (len > 2)
	    		str = str.substring(len-2, len);
	    	else
	    		if (len < 2)
	    			str = "0" + str;
	    	return str;
	    }
	    /**
	     * Same scheme for four digits: -2 gives "fffffffe", trimmed to "fffe"; 0x1A gives "1a",
	     * padded to "001a".
	     */
	    private String ToHex(short s)
	    {
	    	String str = Integer.toHexString(s);
	    	int len = str.length();
	    	if (len > 4)
	    		str = str.substring(len-4, len);
	    	else
	    		if (len < 4)
	    			for (int i=0;i< 4-len;i++)
	    				str = "0" + str;
	    	return str;
	    }
} // End of class
