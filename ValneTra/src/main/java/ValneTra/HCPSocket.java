/*
 * Sends packets to a fixed multicast group and port and waits for the matching reply. send stamps
 * each packet's reserved byte with a sequence number from a static counter shared by all
 * instances. recieve keeps reading until a non-broadcast ACK or NACK carrying that number arrives,
 * or until the 2400 ms timeout throws.
 */
package ValneTra;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

class HCPSocket extends MulticastSocket{

   //--Constants
   public static final int TIMEOUT = 2400;

   //--Static fields
   static final String  groupStr = "234.1.4.9";
   static final int PORT =  3456;
   static final byte TTL = 10;
   private byte[] HostID = new byte[6];
   private byte[] DeviceID = new byte[6];

   
   private static byte PackNo = 0;
   /**
    * Field initializers run after super(inPort) but before the constructor body, so group is
    * resolved before joinMulticastGroup uses it.
    */
   InetAddress  group = InetAddress.getByName(groupStr);

   //--Public methods
   public HCPSocket() throws IOException
   {
	   this(PORT);
   }
   public void joinMulticastGroup()
   {
	   try {
		   joinGroup(group);
	   }
	   catch (IOException e) { Utils.println("exception in join group " + e.getMessage());}
   }
   
   public void leaveMulticastGroup()
   {
	   try {
		   leaveGroup(group);
	   }
	   catch (IOException e) { Utils.println("Exception leaving the group: " + e.getMessage());}
   }
   
   //--Constractor
   public HCPSocket(int inPort)  throws IOException {
       super(inPort);
       joinMulticastGroup();

       if (!Utils.isJvm11())
    	   setTimeToLive(TTL);
       else
    	   setTTL(TTL);
       setSoTimeout(TIMEOUT);
       
   } 
   
   //--Public interface
   public void recieve(HCPPacket packet) throws IOException, InterruptedIOException
   {
	   boolean bRecieveAgain = true;
	   // The first pass always reads because bRecieveAgain starts true; a timeout leaves the loop
	   // as a SocketTimeoutException.
	   while (bRecieveAgain || packet.getReserved()!=PackNo)
	   {
		   super.receive(packet.mPacket);
		   packet.parsePacket(packet.mPacket.getData());
		   //--Skip broadcast-addressed packets and packets not acknowledged with 1 or 2
		   byte[] tempID = packet.getDeviceID();
		   boolean bBroadcast = true;
		   for (int i=0;i<6 && bBroadcast != false ;i++)
			   bBroadcast = bBroadcast && tempID[i] == (byte)0xFF;
		   
		   byte acknowledgement = packet.getAcknowledgement();
		   if (bBroadcast == false )
			   bRecieveAgain = acknowledgement != ETHCommand.ACK && acknowledgement != ETHCommand.NACK;
		   else
			   bRecieveAgain = true;
		   
		   Utils.println("PACKET ' " + packet.getReserved() + " 'recieved -- LOOPBACK = " + bRecieveAgain);
	   }
   }
   //--Private methods
   private boolean ParseRecieved(HCPPacket packet)
   {
	     // Copies only the received length, so stale bytes past the datagram in the buffer are not
	     // parsed.
	     byte[] info=new byte[packet.mPacket.getLength()];
		 byte[] tempInfo = packet.mPacket.getData();
		 for (int i=0 ; i<info.length ; i++)
			 info[i]=tempInfo[i];
		 //---Parsing the packet 
		 return packet.parsePacket(info);
   }
   public void send(HCPPacket packet) throws SocketException, IOException
   {
	   // The packet must come from the byte[] constructor, since mPacket is dereferenced; the
	   // datagram actually sent is a fresh copy built from makePacket's bytes.
	   packet.mPacket.setPort(PORT);
	   packet.mPacket.setAddress(group);

	    // Counts 1 to 126, then 127 is replaced by 0, so sent numbers cycle through 0 to 126.
	    PackNo++;
	    if (PackNo == 127) 
			PackNo = 0;
	    packet.setReserved(PackNo);

	    byte[] data = packet.makePacket();
		Utils.println("PACKET ' " + packet.getReserved() + " '  Sent");
	    HCPPacket temp = new HCPPacket(data); 
	    temp.mPacket.setPort(PORT);
	    temp.mPacket.setAddress(group);

	    super.send(temp.mPacket);
      
   }
} // End of class
