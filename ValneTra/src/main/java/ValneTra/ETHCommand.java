/*
 * Builds, sends and checks request packets for a network-attached modem over one multicast socket,
 * using the packet fields inherited from HCPPacket. Each operation fills the fields with SetFields
 * and calls CommandResult to send one packet and wait for one reply. It then checks that the reply
 * echoes the command, has argument1 equal to LOOPBACK and carries an ACK, often with an exact data
 * length. Scan must find a working local interface before other requests can reach the device;
 * that interface is kept in static state shared by every instance and reapplied whenever the
 * socket is recreated. CMV values go through a mailbox sequence: clear both mailboxes, send the
 * request, then poll until a matching result arrives.
 */
package ValneTra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * This class is a wrapper to the ETH packet format.
 */
public class ETHCommand extends HCPPacket {

	public static final String ApiVersionStr = "1.3";
	/**
	 * Status codes returned by the int operations; every failed check maps to FAIL rather than to
	 * a specific error.
	 */
	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
	static final byte VERSION = 0x01;
	static final byte PARAMETER_GET = 0x02;
	static final byte BRIDGE_LOCK = 0x03;
	static final byte TEST_MODE = 0x04;
	static final byte CMV_OPERATION = 0x05;
	static final byte LINKUP_TIME = 0x06;
	static final byte GET_SW_STATE = 0x07;
	static final byte GET_IDMA_STATE = 0x08;
	static final byte IDMA_AUTORESTART = 0x09;
	static final byte IDMA_DSP = 0x0A;
	static final byte FLASH_DW_INIT = (byte) 0xF0;
	static final byte FLASH_DW_DATA = (byte) 0xF1;
	static final byte FLASH_DW_DONE = (byte) 0xF2;
	static final byte FLASH_DW_RESET = (byte) 0xF3;
	static final byte PARAMETER_SET = (byte) 0xF4;
	static final byte NILL = 0x00;
	/**
	 * Single-bit flag values from 0x01 to 0x40, so any of them can be combined with bitwise OR in
	 * one byte.
	 */
	static final byte MF_IDMABOOT = 0x01;
	static final byte MF_AUTOCONFIG = 0x02;
	static final byte MF_DATAPUMPOAM = 0x04;
	static final byte MF_FLASHPROGRAM = 0x08;
	static final byte MF_STARTUPFAIL = 0x10;
	static final byte MF_DSLTRAINED = 0x20;
	static final byte MF_ACSUCCESS = 0x40;
	/**
	 * Modem state codes as read from byte 1 of a GET_SW_STATE reply; getModemStatus rejects any
	 * other value, and ModemStateName maps these to display text.
	 */
	public static final byte MS_FLASHPROG = 0x03;
	public static final byte MS_IDMABOOT = 0x06;
	public static final byte MS_AUTOCONFIG = 0x07;
	public static final byte MS_DATAPUMP = 0x08;
	public static final byte MS_UPLOAD = 0x09;
	public static final byte MS_TESTMODE = 0x0A;
	/**
	 * Reply checks expect argument1 to come back as LOOPBACK and the acknowledgement byte to be
	 * ACK; NACK is tested explicitly only in getModemStatus.
	 */
	static final byte LOOPBACK = 0x00;
	static final byte ACK = 0x01;
	static final byte NACK = 0x02;
	/**
	 * Pipe lock modes accepted by PipeLock; only PIPE_AUTO carries a two-byte control value.
	 */
	public static final byte PIPE_ON = 0x00;
	public static final byte PIPE_OFF = 0x01;
	public static final byte PIPE_AUTO = 0x02;
	public static final int PIPE_AUTO_DONE = 0x00;
	public static final int PIPE_AUTO_WAITING = 0x01;
	/**
	 * Block kinds for flashDownloadData, each mapped to an instruction code and a payload size
	 * rule.
	 */
	public static final byte BLOCK_FIRST = 0x00;
	public static final byte BLOCK_DATA = 0x01;
	public static final byte BLOCK_LAST = 0x02;
	static final byte ARG_SET_UPLOAD = 0x01;
	static final byte ARG_SET_DOWNLOAD = 0x02;
	static final byte ARG_TEST_ON = 0x00;
	static final byte ARG_TEST_OFF = 0x01;
	static final byte ARG_TEST_READ = 0x04;
	static final byte ARG_TEST_RESTART = 0x05;
	static final byte ARG_GET_DYNAMIC = 0x05;
	static final byte ARG_GET_PERMANENT = 0x06;
	public static final byte CMV_WRITE = 0x01;
	public static final byte CMV_READ = 0x02;
	/**
	 * Maximum number of poll-then-read attempts after a CMV request is sent; there is no pause
	 * between attempts, so the total wait depends on how long each receive takes.
	 */
	public static final int CMV_TRIAL = 25;
	/**
	 * Sentinel returned by the CMV getters on failure; it has bits set above bit 31, so it cannot
	 * equal any value that fits in 32 bits.
	 */
	public static final long CMV_ERROR = 0xFF00000000L;
	public static final byte LATENCYPATH_NONE = 0;
	public static final byte LATENCYPATH_FAST = 1;
	public static final byte LATENCYPATH_INTERLEAVED = 2;
	public static final byte LATENCYPATH_BOTH = 3;
	/**
	 * Largest payload handled: it sizes the receive buffer (plus 20 bytes) and is the exact length
	 * required for parameter download and upload.
	 */
	public static final int MAX_DATALENGTH = 1024;
	public static final int INTERVAL = 3400;
	/**
	 * Number of Restart attempts made by restartOperation.
	 */
	public static final int TRIAL_LIMIT = 6;
	/**
	 * Shared by all instances; the constructor calls refreshSocket, so constructing a new
	 * ETHCommand closes and replaces the socket that any existing instance uses.
	 */
	private static HCPSocket comSocket;
	/**
	 * Set once a probe succeeds on a chosen interface; Scan then retries that interface before
	 * searching again.
	 */
	private static boolean isInterfaceSet;
	/**
	 * Holds a NetworkInterface on non-Mac hosts and an InetAddress on Mac hosts, matching how
	 * refreshSocket reapplies it, hence the Object type.
	 */
	private static Object netInterface;

	static {
		// Runs before any interface is remembered, so the first socket is created with no
		// interface applied.
		refreshSocket();
		isInterfaceSet = false;
	}

	public static ETHCommand CreateCommand() {
		return new ETHCommand();
	}

	public static String getApiVersion() {
		return ApiVersionStr;
	}

	/**
	 * Unknown state codes map to an empty string rather than null.
	 */
	public static String ModemStateName(byte modemState) {
		String name;

		switch (modemState) {
		case MS_IDMABOOT:
			name = "IDMA Boot";
			break;
		case MS_AUTOCONFIG:
			name = "Auto Configuration";
			break;
		case MS_DATAPUMP:
			name = "Data pump & OAM";
			break;
		case MS_FLASHPROG:
			name = "Flash programmer";
			break;
		case MS_UPLOAD:
			name = "Uploaded Module";
			break;
		case MS_TESTMODE:
			name = "Test Mode";
			break;
		default:
			name = "";
			break;
		}
		return name;
	}

	/**
	 * Takes the coding path flag from bits 8–15 and the transmit path flag from bits 24–31 of
	 * mode. In the flash programmer state a flag of 0x00 marks the path active; in every other
	 * state 0x01 does. Example: mode 0x01000100 in MS_DATAPUMP gives both flags 0x01, so fast and
	 * interleaved are both true and LATENCYPATH_BOTH is returned. The same mode in MS_FLASHPROG
	 * gives LATENCYPATH_NONE.
	 */
	public static byte computeLatencyPath(long mode, byte modemState) {
		byte CodingLatencyPath = (byte) (((mode & 0xFF00) >> 8) & 0xFF);
		byte XmitLatencyPath = (byte) ((((mode & 0xFF000000) >> 24)) & 0xFF);
		boolean fastPath = (((modemState == MS_FLASHPROG) && (CodingLatencyPath == 0x00)) || ((modemState != MS_FLASHPROG) && (CodingLatencyPath == 0x01)));
		boolean interleavedPath = (((modemState == MS_FLASHPROG) && (XmitLatencyPath == 0x00)) || ((modemState != MS_FLASHPROG) && (XmitLatencyPath == 0x01)));

		if ((interleavedPath == false) && (fastPath == false))
			return LATENCYPATH_NONE;
		if ((interleavedPath == true) && (fastPath == false))
			return LATENCYPATH_INTERLEAVED;
		if ((interleavedPath == false) && (fastPath == true))
			return LATENCYPATH_FAST;
		return LATENCYPATH_BOTH;
	}

	/**
	 * Returns SUCCESS if the broadcast probe gets a valid reply. It tries the remembered interface
	 * first and otherwise searches the candidate interfaces on a fresh socket.
	 */
	public int Scan() {
		byte[] HostID = new byte[6];
		byte[] DeviceID = new byte[6];

		// The host ID is all 2s and the device ID all 0xFF bytes, so the probe does not depend on
		// a device ID already learned.
		for (int i = 0; i < 6; ++i) {
			HostID[i] = 2;
		}
		for (int i = 0; i < 6; ++i) {
			DeviceID[i] = (byte) 0xFF;
		}

		// broadcast loopback probe
		SetFields(HostID, DeviceID, VERSION, LOOPBACK, ACK, NILL, NILL, NILL, new byte[0]);

		boolean stat;

		// The probe on the current interface is sent only once an interface has been chosen; the
		// short-circuit skips it otherwise.
		if (isInterfaceSet && CommandResult() == SUCCESS) {

			Utils.println("=======================SCAN SUCCESSS with the current interface ");
			return SUCCESS;
		} else {
			// Recreating the socket leaves the multicast group and reapplies the remembered
			// interface, if any, before the search tries the others.
			refreshSocket();

			if (Utils.isMac()) {
				stat = setMacInterface();

			} else {
				stat = setInterface();
			}

		}

		return (stat == false ? FAIL : SUCCESS);
	}

	/**
	 * Consumes the enumeration it is given, which is why setInterface passes it a separate
	 * enumeration from the one its own loop walks.
	 */
	private void printInterface(Enumeration interfaces) {
		int i = 0;

		Utils.println("===== LIST OF INTERFACES");

		while (interfaces.hasMoreElements()) {
			++i;
			NetworkInterface iface = (NetworkInterface) interfaces.nextElement();
			Utils.println(i + ")" + "Interface == " + iface.toString());
		}

		Utils.println("===== END --- LIST OF INTERFACES");
	}

	/**
	 * Tries each network interface in turn on the shared socket. For each one it joins the
	 * multicast group and resends the probe that Scan already prepared. It stops at the first
	 * interface that gets a successful reply and remembers it in netInterface.
	 */
	private boolean setInterface() {
		boolean found = false;

		try {
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			comSocket.getNetworkInterface();

			printInterface(NetworkInterface.getNetworkInterfaces());

			Utils.println("=================Setting the interfaces");

			// An exception on one interface is caught inside the loop, so the search moves on to
			// the next interface instead of aborting.
			while (interfaces.hasMoreElements() & !found) {
				NetworkInterface iface = (NetworkInterface) interfaces.nextElement();

				try {
					comSocket.setNetworkInterface(iface);
					comSocket.joinMulticastGroup();
					if (CommandResult() == SUCCESS) {
						Utils.println("^^^^INTERFACE SET TO " + "Interface == " + iface.toString());
						isInterfaceSet = true;
						found = true;
						netInterface = comSocket.getNetworkInterface();
					}

				} catch (Exception e) {
					Utils.println("Exception in setinterface ...." + e.getMessage());
				}
			}
		} catch (Exception e) {
			Utils.println("Scan exception: " + e.getMessage());
		}

		Utils.println("=================End of Setting the interfaces");
		return found;
	}

	/**
	 * Walks the addresses resolved for the local host name, logging which one the socket currently
	 * uses. It then tries each address as the outgoing interface until the probe succeeds.
	 */
	private boolean setMacInterface() {
		boolean found = false;

		// When the isJvm11 check holds, the address list is skipped and a single fixed address is
		// tried instead.
		if (Utils.isJvm11())
			return setMac9Interface();

		try {
			InetAddress[] interfaces = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			InetAddress currentInterface = comSocket.getInterface();

			for (int i = 0; i < interfaces.length; i++) {

				if (interfaces[i].equals(currentInterface)) {
					Utils.println("Current === " + i + ")" + "Interface[" + i + "] == " + interfaces[i].toString());
				} else {
					Utils.println(i + ")" + "Interface[" + i + "] == " + interfaces[i].toString());
				}
			}

			for (int i = 0; (i < interfaces.length) & !found; i++) {
				try {
					comSocket.setInterface(interfaces[i]);
					comSocket.joinMulticastGroup();
					if (CommandResult() == SUCCESS) {
						Utils.println("^^^^INTERFACE SET TO " + "Interface == " + interfaces[i].toString());
						isInterfaceSet = true;
						found = true;
						netInterface = comSocket.getInterface();
					}

				} catch (Exception e) {
					Utils.println("Exception in setMacinterface ...." + e.getMessage());
				}

			}
		} catch (Exception e) {
			Utils.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ exception ==" + e.getMessage());
		}

		return found;
	}

	/**
	 * Binds the socket's outgoing interface to one fixed address and sends the prepared probe
	 * once; no other address is tried.
	 */
	private boolean setMac9Interface() {
		boolean found = false;

		try {
			comSocket.setInterface(InetAddress.getByName("192.168.254.254"));
			comSocket.joinMulticastGroup();
			if (CommandResult() == SUCCESS) {
				Utils.println("set interface to 192.168.254.254 done");
				isInterfaceSet = true;
				found = true;
				netInterface = comSocket.getInterface();
			} else {
				Utils.println("set interface to 192.168.254.254 failed");

			}

		} catch (Exception e) {
			Utils.println("Exception in setMac9interface .... " + e.getMessage());
		}

		return found;
	}

	/**
	 * Sends a zeroed 30-byte GET_SW_STATE request and validates the reply. Only SUCCESS or FAIL is
	 * returned; the reply itself stays readable through getData.
	 */
	public int getModemStatus() {
		int dataLength = 30;
		short commandLength;
		byte acknowlegde;
		byte status;
		byte[] returnData;
		byte[] data = new byte[dataLength];

		SetFields(getHostID(), getDeviceID(), VERSION, GET_SW_STATE, NILL, NILL, NILL, NILL, data);
		if (CommandResult() == FAIL || this.getCommand() != GET_SW_STATE || this.getArgument1() != LOOPBACK)
			return FAIL;

		commandLength = this.getLength();
		acknowlegde = this.getAcknowledgement();
		if (acknowlegde == NACK)
			return FAIL;
		returnData = this.getData();
		// Byte 1 of the reply data is the modem state code.
		status = returnData[1];
		if (status != MS_FLASHPROG && status != MS_IDMABOOT && status != MS_AUTOCONFIG && status != MS_DATAPUMP && status != MS_UPLOAD && status != MS_TESTMODE)
			return FAIL;
		// Length rules by state: data pump requires the full 30 bytes, IDMA boot accepts any
		// length, and every other state requires exactly 2. Example: MS_TESTMODE with a length of
		// 30 fails the next check.
		if ((status == MS_DATAPUMP) && (commandLength != dataLength))
			return FAIL;
		if ((status != MS_IDMABOOT) && (status != MS_DATAPUMP) && (commandLength != 2))
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Switches test mode on or off; the reply must be ACK with no data.
	 */
	public int TestMode(boolean enable) {
		byte data[] = new byte[0];
		int argument1 = (enable ? ARG_TEST_ON : ARG_TEST_OFF);

		SetFields(getHostID(), getDeviceID(), VERSION, TEST_MODE, NILL, (byte) argument1, NILL, NILL, data);

		if (CommandResult() == FAIL || this.getCommand() != TEST_MODE || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK || this.getLength() != 0)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Each TestRead wrapper fixes an address and a length, and the reply must carry exactly that
	 * many bytes.
	 */
	public int TestReadPermanent() {

		if (TestRead(NILL, 0x8900, 125) == FAIL)
			return FAIL;
		return SUCCESS;
	}

	public int TestReadDynamic() {

		if (TestRead(NILL, 0x9000, 1024) == FAIL)
			return FAIL;
		return SUCCESS;
	}

	public int TestReadVPIVCIList() {

		if (TestRead(NILL, 0x9040, 193) == FAIL)
			return FAIL;
		return SUCCESS;
	}

	public int TestReadCMVList() {

		if (TestRead(NILL, 0x9200, 256) == FAIL)
			return FAIL;
		return SUCCESS;
	}

	/**
	 * Packs a five-byte header into a zeroed buffer of ReadLength bytes: the option, the address
	 * high byte first, then the length high byte first. The whole buffer is sent. Example: address
	 * 0x8900 with length 125 gives data[1..4] = 0x89, 0x00, 0x00, 0x7D. ReadLength must be at
	 * least 5 for the header to fit.
	 */
	int TestRead(byte Option, int ReadAddress, int ReadLength) {
		byte data[] = new byte[ReadLength];

		data[0] = Option;
		data[1] = (byte) (((ReadAddress & 0xFF00) >> 8));
		data[2] = (byte) (ReadAddress & 0x00FF);
		data[3] = (byte) (((ReadLength & 0xFF00) >> 8));
		data[4] = (byte) (ReadLength & 0x00FF);

		SetFields(getHostID(), getDeviceID(), VERSION, TEST_MODE, NILL, ARG_TEST_READ, NILL, NILL, data);
		if (CommandResult() == FAIL || this.getCommand() != TEST_MODE || this.getArgument1() != LOOPBACK)
			return FAIL;
		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK || this.getLength() != ReadLength)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Enters test mode first, then sends the restart argument; both replies must be ACK with empty
	 * data.
	 */
	private int Restart() {
		byte data[] = new byte[0];

		if (TestMode(true) == FAIL)
			return FAIL;

		SetFields(getHostID(), getDeviceID(), VERSION, TEST_MODE, NILL, ARG_TEST_RESTART, NILL, NILL, data);

		if (CommandResult() == FAIL || this.getCommand() != TEST_MODE || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK || this.getLength() != 0)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Rejects any state other than the three pipe modes before sending anything. For PIPE_AUTO
	 * only the low 16 bits of control are sent, high byte first: control 0x12345 becomes data
	 * {0x23, 0x45}. The other modes send no data.
	 */
	public int PipeLock(byte statePipeLock, int control) {
		byte pipeLock;
		int pipeData;
		byte data[] = new byte[0];

		switch (statePipeLock) {
		case PIPE_AUTO:
		case PIPE_ON:
		case PIPE_OFF:
			pipeLock = statePipeLock;
		break;
		default:
			return FAIL;
		}

		if (statePipeLock == PIPE_AUTO) {
			pipeData = control & 0xFFFF;
			data = new byte[2];
			data[0] = (byte) (((pipeData & 0xFF00) >> 8));
			data[1] = (byte) (pipeData & 0x00FF);
		}

		SetFields(getHostID(), getDeviceID(), VERSION, BRIDGE_LOCK, NILL, pipeLock, NILL, NILL, data);

		if (CommandResult() == FAIL || this.getCommand() != BRIDGE_LOCK || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Sends a four-byte mailbox request with argument1 0x02; the reply only needs to echo the
	 * opcode with an ACK, and its length is just logged.
	 */
	private int ClearTXmailbox(byte opcode) {
		byte[] data = new byte[] { 0x7F, (byte) 0xD6, NILL, NILL };

		SetFields(getHostID(), getDeviceID(), VERSION, opcode, NILL, (byte) 0x02, NILL, NILL, data);

		if (CommandResult() == FAIL || this.getCommand() != opcode || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK)
			return FAIL;

		Utils.println("clearTXmailBox = " + this.getLength());

		return SUCCESS;
	}

	/**
	 * Same request shape as ClearTXmailbox with a different second byte. Each CMV sequence calls
	 * it after ClearTXmailbox and before sending the CMV.
	 */
	private int ClearRXmailbox(byte opcode) {
		byte[] data = new byte[] { 0x7F, (byte) 0xDF, NILL, NILL };

		SetFields(getHostID(), getDeviceID(), VERSION, opcode, NILL, (byte) 0x02, NILL, NILL, data);

		if (CommandResult() == FAIL || this.getCommand() != opcode || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK)
			return FAIL;

		Utils.println("clearRXmailBox = " + this.getLength());

		return SUCCESS;
	}

	private int SendCMVRead(String cmd, short index, byte opcode) {
		return SendCMV(cmd, index, false, 0, opcode);
	}

	private int SendCMVWrite(String cmd, short index, int cmv, byte opcode) {
		return SendCMV(cmd, index, true, cmv, opcode);
	}

	/**
	 * Builds a 20-byte CMV request from a fixed template. The four characters of cmd go in bytes
	 * 8–11 and index in bytes 12–13, high byte first. For a write, the value goes in bytes 14–17,
	 * high byte first. Returns FAIL without sending if cmd is not exactly four characters.
	 */
	private int SendCMV(String cmd, short index, boolean write, int cmv, byte opcode) {
		byte[] data = new byte[] { 0x7F, (byte) 0xCE, 0x53, 0x5C, 0x10, 0x10, 0x76, 0x54, 0x52, 0x41, 0x54, 0x45, NILL, NILL, NILL, NILL, NILL,
				NILL, NILL, BLOCK_DATA, };

		if (cmd.length() != 4)
			return FAIL;

		if (write) {
			// A write is marked by raising byte 4 one above its value in a read.
			data[4]++;
			data[14] = (byte) (((cmv & 0xFF000000) >> 24));
			data[15] = (byte) (((cmv & 0x00FF0000) >> 16));
			data[16] = (byte) (((cmv & 0x0000FF00) >> 8));
			data[17] = (byte) ((cmv & 0x000000FF));
		}

		for (int i = 0; i < 4; i++) {
			// Each char is truncated to its low byte, so cmd must hold single-byte characters to
			// be sent intact.
			data[i + 8] = (byte) cmd.charAt(i);
		}

		data[12] = (byte) (((index & 0x0000FF00) >> 8));
		data[13] = (byte) ((index & 0x000000FF));

		SetFields(getHostID(), getDeviceID(), VERSION, opcode, NILL, (byte) 0x02, NILL, NILL, data);

		if (CommandResult() == FAIL || this.getCommand() != opcode || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK)
			return FAIL;

		Utils.print("CMV Sent :");
		// Logs bytes 2 to 17 of the request as sent, in hex.
		for (int i = 2; i < 18; i++) {
			Utils.print(Utils.HexString(data[i]) + "  ");
		}

		Utils.println("SendCMV = " + this.getLength());

		return SUCCESS;
	}

	/**
	 * Asks for the receive mailbox state with argument1 0x01. It succeeds only when byte 3 of the
	 * reply data is 0x01; any other value makes the caller's loop try again.
	 */
	private int PollRXmailbox(byte opcode) {
		byte[] data = new byte[] { 0x7F, (byte) 0xDF, NILL, NILL };

		SetFields(getHostID(), getDeviceID(), VERSION, opcode, NILL, (byte) 0x01, NILL, NILL, data);

		if (CommandResult() == FAIL || this.getCommand() != opcode || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK)
			return FAIL;

		Utils.println("PollRXmailBox = " + this.getLength());

		data = this.getData();
		if (data[3] != (byte) 0x01)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Reads the result of the pending CMV and checks that it belongs to this request. The reply
	 * must be 20 bytes, bytes 2–3 must match the pair used in the SendCMV template, bytes 8–11
	 * must equal cmd, and bytes 18–19 must be 0x00, 0x01. The value stays in the reply for CMVData
	 * to extract.
	 */
	private int CMVResult(String cmd, short index, byte opcode) {
		byte[] data = new byte[] { 0x7F, (byte) 0xD7, NILL, NILL, NILL, NILL, NILL, NILL, NILL, NILL, NILL, NILL, NILL, NILL, NILL, NILL,
				NILL, NILL, NILL, NILL, };

		if (cmd.length() != 4)
			return FAIL;

		for (int i = 0; i < 4; i++) {
			// This request puts cmd in bytes 4–7 and the index in bytes 9–10, a different layout
			// from the one SendCMV writes.
			data[i + 4] = (byte) cmd.charAt(i);
		}

		data[9] = (byte) (((index & 0x0000FF00) >> 8));
		data[10] = (byte) ((index & 0x000000FF));

		SetFields(getHostID(), getDeviceID(), VERSION, opcode, NILL, (byte) 0x01, NILL, NILL, data);

		if (CommandResult() == FAIL || this.getCommand() != opcode || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK || (this.getLength()) != 20)
			return FAIL;

		data = this.getData();
		if (!(data[2] == 0x53 && data[3] == (byte) 0x5C))
			return FAIL;

		for (int i = 0; i < 4; i++) {
			if (data[i + 8] != (byte) cmd.charAt(i))
				return FAIL;
		}

		if (!(data[18] == (byte) 0x00 && data[19] == (byte) 0x01))
			return FAIL;

		Utils.print("CMV RX :");
		for (int i = 2; i < 18; i++) {
			Utils.print(Utils.HexString(data[i]) + "  ");
		}
		Utils.println();
		return SUCCESS;
	}

	/**
	 * Skips the first 14 bytes and reads bytes 14–17 as a big-endian int, then converts it with
	 * Utils.unsignedInt. If the array is too short to supply those bytes, readInt throws and
	 * CMV_ERROR is returned.
	 */
	public long CMVData(byte[] cmvarray) {
		long cmv;
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(cmvarray));
		byte[] garbage = new byte[14];

		cmv = CMV_ERROR;
		try {
			input.read(garbage, 0, 14);
			cmv = Utils.unsignedInt(input.readInt());
		} catch (IOException e1) {
		}

		return cmv;
	}

	/**
	 * Clears both mailboxes and sends the read request, failing at the first step that fails. It
	 * then repeats poll-then-result up to CMV_TRIAL times, and CMVResult runs only in trials where
	 * the poll succeeded. On success, this object's data holds the result reply.
	 */
	public int CMVReadOperation(String cmd, short index) {
		byte opcode = CMV_OPERATION;
		int result = FAIL;
		int trial = 0;
		if (ClearTXmailbox(opcode) == FAIL || ClearRXmailbox(opcode) == FAIL || SendCMVRead(cmd, index, opcode) == FAIL) {
			return FAIL;
		} else {

			while ((trial < CMV_TRIAL) && (result == FAIL)) {
				result = (PollRXmailbox(opcode) == SUCCESS && CMVResult(cmd, index, opcode) == SUCCESS ? SUCCESS : FAIL);
				++trial;
			}

			if (result == FAIL)
				return FAIL;
			Utils.println("CMVReadOperation success");
		}

		return SUCCESS;
	}

	/**
	 * Same sequence as CMVReadOperation, except that the request carries cmv as the value to
	 * write.
	 */
	public int CMVWriteOperation(String cmd, short index, int cmv) {
		byte opcode = CMV_OPERATION;
		int result = FAIL;
		int trial = 0;
		if (ClearTXmailbox(opcode) == FAIL || ClearRXmailbox(opcode) == FAIL || SendCMVWrite(cmd, index, cmv, opcode) == FAIL) {
			return FAIL;
		} else {

			while ((trial < CMV_TRIAL) && (result == FAIL)) {
				result = (PollRXmailbox(opcode) == SUCCESS && CMVResult(cmd, index, opcode) == SUCCESS ? SUCCESS : FAIL);
				++trial;
			}

			if (result == FAIL)
				return FAIL;
			Utils.println("CMVWriteOperation success");
		}

		return SUCCESS;
	}

	/**
	 * Writes testsignal through the CMV sequence with the IDMA_DSP opcode instead of
	 * CMV_OPERATION, always using command TEST and index 0.
	 */
	public int TestSignalWriteOperation(int testsignal) {
		byte opcode = IDMA_DSP;
		int result = FAIL;
		int trial = 0;
		if (ClearTXmailbox(opcode) == FAIL || ClearRXmailbox(opcode) == FAIL || SendCMVWrite("TEST", (short) 0, testsignal, opcode) == FAIL) {
			return FAIL;
		} else {

			while ((trial < CMV_TRIAL) && (result == FAIL)) {
				result = (PollRXmailbox(opcode) == SUCCESS && CMVResult("TEST", (short) 0, opcode) == SUCCESS ? SUCCESS : FAIL);
				++trial;
			}

			if (result == FAIL)
				return FAIL;
			Utils.println("TestSignalWriteOperation success");
		}

		return SUCCESS;
	}

	private int TestSignalReadOperation() {
		byte opcode = IDMA_DSP;
		int result = FAIL;
		int trial = 0;
		if (ClearTXmailbox(opcode) == FAIL || ClearRXmailbox(opcode) == FAIL || SendCMVRead("TEST", (short) 0, opcode) == FAIL) {
			return FAIL;
		} else {

			while ((trial < CMV_TRIAL) && (result == FAIL)) {
				result = (PollRXmailbox(opcode) == SUCCESS && CMVResult("TEST", (short) 0, opcode) == SUCCESS ? SUCCESS : FAIL);
				++trial;
			}

			if (result == FAIL)
				return FAIL;
			Utils.println("TestSignalReadOperation success");
		}

		return SUCCESS;
	}

	/**
	 * Returns CMV_ERROR when the read sequence fails; otherwise it decodes bytes 14–17 of the
	 * result reply.
	 */
	public long getTestSignalData() {
		if (TestSignalReadOperation() == FAIL) {
			return CMV_ERROR;
		}
		return CMVData(this.getData());
	}

	/**
	 * Shared by the CMV getters below: it runs the read sequence and decodes the reply value, or
	 * returns CMV_ERROR.
	 */
	private long getCMVReadData(String cmd, short index) {
		if (CMVReadOperation(cmd, index) == FAIL)
			return CMV_ERROR;
		return CMVData(this.getData());
	}

	public long getDSLRates() {
		return getCMVReadData("RATE", (short) 0);
	}

	public long getLineType() {
		return getCMVReadData("STAT", (short) 0);
	}

	/**
	 * Upstream selects DIAG index 27 and downstream index 29; the other direction-dependent
	 * getters follow the same pattern with their own indices.
	 */
	public long getSNR(boolean Upstream) {
		return getCMVReadData("DIAG", (Upstream ? (short) 27 : (short) 29));
	}

	public long getAttenuation(boolean Upstream) {
		return getCMVReadData("DIAG", (Upstream ? (short) 23 : (short) 47));
	}

	/**
	 * Returns bits 24–25 of the OPTN index 2 value, or 0xFF on failure. Example: 0x02000000 yields
	 * 2. Only two bits are kept, so a successful result is always 0 to 3.
	 */
	public byte getFramingMode() {
		long mode = getCMVReadData("OPTN", (short) 2);
		if (mode == CMV_ERROR)
			return (byte) 0xFF;

		return (byte) (((mode & 0x03000000L) >> 24) & 0xFF);
	}

	public long getLatencyPath(boolean Upstream) {
		return getCMVReadData("CODE", (Upstream ? (short) 1 : (short) 0));
	}

	public long getTrellisEncoding() {
		return getCMVReadData("OPTN", (short) 0);
	}

	public long getDSLDelayDown() {
		return getCMVReadData("INTL", (short) 0);
	}

	public long getDSLCellDelin() {
		return getCMVReadData("DIAG", (short) 2);
	}

	public long getDSLOutPower() {
		return getCMVReadData("PSDM", (short) 1);
	}

	public long getRS() {
		return getCMVReadData("DIAG", (short) 53);
	}

	public long getFlags() {
		return getCMVReadData("DIAG", (short) 2);
	}

	public long getDSLDelayUp() {
		return getCMVReadData("INTL", (short) 1);
	}

	public long getCRC(boolean Upstream) {
		return getCMVReadData("DIAG", (Upstream ? (short) 32 : (short) 33));
	}

	public long getRXDroppedCells(boolean Upstream) {
		return getCMVReadData("DIAG", (Upstream ? (short) 15 : (short) 16));
	}

	/**
	 * Sends 42 zero bytes with the dynamic argument and requires an ACK reply of exactly 42 bytes.
	 */
	public int getDynamicParameters() {
		int dataLength = 42;
		short commandLength;
		byte acknowlegde;
		byte[] data = new byte[dataLength];
		SetFields(getHostID(), getDeviceID(), VERSION, PARAMETER_GET, NILL, ARG_GET_DYNAMIC, NILL, NILL, data);
		if (CommandResult() == FAIL || this.getCommand() != PARAMETER_GET || this.getArgument1() != LOOPBACK)
			return FAIL;

		acknowlegde = this.getAcknowledgement();
		commandLength = this.getLength();
		if (acknowlegde != ACK || commandLength != dataLength)
			return FAIL;

		Utils.println();

		return SUCCESS;
	}

	/**
	 * Works like getDynamicParameters, with the permanent argument and 125 bytes.
	 */
	public int getPermanentParameters() {

		int dataLength = 125;
		short commandLength;
		byte[] data = new byte[dataLength];
		SetFields(getHostID(), getDeviceID(), VERSION, PARAMETER_GET, NILL, ARG_GET_PERMANENT, NILL, NILL, data);
		if (CommandResult() == FAIL || this.getCommand() != PARAMETER_GET || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		commandLength = this.getLength();
		if (acknowlegde != ACK || commandLength != dataLength)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Requires exactly MAX_DATALENGTH bytes and sends them in one packet; any other length returns
	 * FAIL without sending.
	 */
	public int setParameterDownLoad(byte[] download) {
		if (download.length != MAX_DATALENGTH)
			return FAIL;
		SetFields(getHostID(), getDeviceID(), VERSION, PARAMETER_SET, NILL, ARG_SET_DOWNLOAD, NILL, NILL, download);
		if (CommandResult() == FAIL || this.getCommand() != PARAMETER_SET || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Sends a zeroed MAX_DATALENGTH buffer with the upload argument and requires an ACK reply of
	 * the same length.
	 */
	public int setParameterUpLoad() {
		byte[] upload = new byte[MAX_DATALENGTH];

		SetFields(getHostID(), getDeviceID(), VERSION, PARAMETER_SET, NILL, ARG_SET_UPLOAD, NILL, NILL, upload);
		if (CommandResult() == FAIL || this.getCommand() != PARAMETER_SET || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		short commandLength = this.getLength();
		if (acknowlegde != ACK || commandLength != MAX_DATALENGTH)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Runs Scan, then tries Restart up to TRIAL_LIMIT times. After the first success it sleeps 25
	 * seconds on the calling thread before returning true. An interrupt during the sleep is
	 * logged, and the method still returns true.
	 */
	public boolean restartOperation() {
		int trial = 0;
		boolean restartStatus = false;

		Scan();

		while (trial < TRIAL_LIMIT && !restartStatus) {
			if (Restart() == SUCCESS) {
				restartStatus = true;

				try {
					Thread.sleep(25000L);
				} catch (InterruptedException e) {
					Utils.println("Exception in restart");
				}
			}
			++trial;
		}

		return restartStatus;
	}

	/**
	 * Sends an empty FLASH_DW_INIT request; the reply must be ACK with exactly 2 data bytes, while
	 * flashDownloadDone and flashDownloadReset require empty replies.
	 */
	int flashDownloadInit() {
		byte data[] = "".getBytes();

		SetFields(getHostID(), getDeviceID(), VERSION, FLASH_DW_INIT, NILL, NILL, NILL, NILL, data);
		if (CommandResult() == FAIL || this.getCommand() != FLASH_DW_INIT || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK || this.getLength() != 2)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Chooses the instruction from blocks and checks the payload size: the first block must be 6
	 * bytes, a data block 1024, and the last block has no size rule. The packet command is
	 * FLASH_DW_DATA in all three cases; the instruction and the address travel in the fields after
	 * it.
	 */
	public int flashDownloadData(byte[] download, byte address, byte blocks) {
		byte instruction;

		switch (blocks) {
		case BLOCK_FIRST:
			if (download.length != 6)
				return FAIL;
			instruction = FLASH_DW_INIT;
		break;
		case BLOCK_DATA:
			if (download.length != 1024)
				return FAIL;
			instruction = FLASH_DW_DATA;
		break;
		case BLOCK_LAST:
			instruction = FLASH_DW_DONE;
		break;
		default:
			return FAIL;
		}

		SetFields(getHostID(), getDeviceID(), VERSION, FLASH_DW_DATA, NILL, instruction, address, NILL, download);
		if (CommandResult() == FAIL || this.getCommand() != FLASH_DW_DATA || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK)
			return FAIL;
		return SUCCESS;
	}

	int flashDownloadDone() {
		byte data[] = "".getBytes();

		SetFields(getHostID(), getDeviceID(), VERSION, FLASH_DW_DONE, NILL, NILL, NILL, NILL, data);
		if (CommandResult() == FAIL || this.getCommand() != FLASH_DW_DONE || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK || this.getLength() != 0)
			return FAIL;
		return SUCCESS;
	}

	int flashDownloadReset() {
		byte data[] = "".getBytes();

		SetFields(getHostID(), getDeviceID(), VERSION, FLASH_DW_RESET, NILL, NILL, NILL, NILL, data);
		if (CommandResult() == FAIL || this.getCommand() != FLASH_DW_RESET || this.getArgument1() != LOOPBACK)
			return FAIL;

		byte acknowlegde = this.getAcknowledgement();
		if (acknowlegde != ACK || this.getLength() != 0)
			return FAIL;
		return SUCCESS;
	}

	/**
	 * Serializes the current fields with makePacket, sends them and waits for one reply. SUCCESS
	 * means the reply was received and parsed; callers then check the reply through the inherited
	 * getters.
	 */
	private int CommandResult() {
		byte[] packet = makePacket();

		// With no socket nothing is sent, so every operation built on this one returns FAIL.
		if (comSocket == null) {
			return FAIL;
		}
		if (SendCommand(packet) == false)
			return FAIL;
		if (RecieveResponse() == false)
			return FAIL;
		return SUCCESS;
	}

	private boolean SendCommand(byte[] command) {
		if (command == null)
			return false;

		try {
			HCPPacket packet = new HCPPacket(command);
			comSocket.send(packet);

		} catch (SocketException e) {
			Utils.println(e.getMessage());
			return false;
		} catch (IOException e) {
			Utils.println("send error + " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Receives one datagram into a buffer of 20 + MAX_DATALENGTH = 1044 bytes. A receive timeout
	 * arrives as InterruptedIOException and, like any other IOException, is reported as false.
	 */
	private boolean RecieveResponse() {
		HCPPacket packet;
		int receivePacketSize = 20 + MAX_DATALENGTH;
		byte[] recvBuf = new byte[receivePacketSize];
		boolean parseResult;

		packet = new HCPPacket(recvBuf);
		try {
			comSocket.recieve(packet);
			parseResult = ParseRecieved(packet);
		} catch (InterruptedIOException e) {
			/* timeout */
			return false;
		} catch (IOException e) {
			return false;
		}

		if (parseResult == false)
			return false;

		return true;
	}

	private boolean ParseRecieved(HCPPacket packet) {
		// Copies only the received length, so stale bytes beyond it in the 1044-byte buffer are
		// not parsed.
		byte[] response = new byte[packet.mPacket.getLength()];
		byte[] data = packet.mPacket.getData();

		for (int i = 0; i < response.length; i++) {
			response[i] = data[i];
		}

		return parsePacket(response);
	}

	/**
	 * When the isJvm11 check holds or no socket exists yet, the socket is left as is. Otherwise it
	 * is recreated, which leaves the multicast group and reapplies the remembered interface.
	 */
	public void clear() {

		if (Utils.isJvm11())
			return;

		if (comSocket == null) {
			return;
		}
		refreshSocket();
	}

	/**
	 * Leaves the group and closes any existing socket before creating a new one, then reapplies
	 * netInterface with the setter matching how it was stored. An IOException is only logged.
	 */
	private static void refreshSocket() {

		try {
			if (comSocket != null) {
				Utils.println("Leaving the multicast group ...");
				comSocket.leaveMulticastGroup();
				comSocket.close();
			}

			comSocket = new HCPSocket();
			if (netInterface != null) {

				// The type held in netInterface depends on the platform branch that stored it, so
				// the cast must follow the same isMac test.
				if (!Utils.isMac())
					comSocket.setNetworkInterface((NetworkInterface) netInterface);
				else
					comSocket.setInterface((InetAddress) netInterface);
			}

		} catch (IOException e1) {
			Utils.println("Exception in refreshSocket : " + e1.getMessage());
		}
	}

	public byte[] getData() {
		return super.getData();
	}

	/**
	 * Each construction recreates the shared socket; the remembered interface is reapplied, but
	 * the multicast group is not joined again here.
	 */
	public ETHCommand() {
		refreshSocket();
	}
}
