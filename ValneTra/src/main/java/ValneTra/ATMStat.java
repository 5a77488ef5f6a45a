package ValneTra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decodes the 30-byte data-pump reply of GET_SW_STATE, big-endian: flags, state, link-up time,
 * RX and TX cells, RX and TX OAM cells, invalid VPI/VCI cells, eight loopback counts, bridge state,
 * bridge auto state and bridge auto timer.
 */
public class ATMStat {
	static final int LENGTH = 30;
	private String day;
	private String days;
	private long LinkUpTime;
	private int RXCellCount;
	private int TXCellCount;
	private int RXOAMCount;
	private int TXOAMCount;
	private int InvalidVPIVCI;
	private int[] LoopBack = new int[8];
	private byte BridgeState;
	private byte BridgeAutoState;
	private int BridgeAutoTimer;

	/**
	 * day and days are the words shown after the day count, for one day and for any other count.
	 */
	public ATMStat(String day, String days) {
		this.day = day;
		this.days = days;
	}

	/**
	 * Returns false, leaving the fields as they were, when the reply is shorter than 30 bytes.
	 */
	public boolean makeATMParams(byte[] status) {
		if (status == null || status.length < LENGTH)
			return false;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(status));
			in.skipBytes(2);
			LinkUpTime = Utils.unsignedInt(in.readInt());
			RXCellCount = in.readInt();
			TXCellCount = in.readInt();
			RXOAMCount = in.readUnsignedByte();
			TXOAMCount = in.readUnsignedByte();
			InvalidVPIVCI = in.readUnsignedShort();
			for (int i = 0; i < LoopBack.length; i++)
				LoopBack[i] = in.readUnsignedByte();
			BridgeState = in.readByte();
			BridgeAutoState = in.readByte();
			BridgeAutoTimer = in.readUnsignedShort();
		}
		catch (IOException e) {
			return false;
		}
		return true;
	}

	public long getLinkUpTime() { return LinkUpTime; }

	/**
	 * For example 90061 seconds give "1 Day 01:01:01" and 59 seconds "0 Days 00:00:59".
	 */
	public String getLinkUpTimeStr() {
		long d = LinkUpTime / 86400;
		long rest = LinkUpTime % 86400;
		return d + " " + (d == 1 ? day : days) + " " + Utils.LeftPad(Long.toString(rest / 3600), '0', 2) + ":"
				+ Utils.LeftPad(Long.toString(rest / 60 % 60), '0', 2) + ":" + Utils.LeftPad(Long.toString(rest % 60), '0', 2);
	}

	public int getRXCellCount() { return RXCellCount; }
	public int getTXCellCount() { return TXCellCount; }
	public int getRXOAMCount() { return RXOAMCount; }
	public int getTXOAMCount() { return TXOAMCount; }
	public int getInvalidVPIVCI() { return InvalidVPIVCI; }
	public int getF4LBSegemetRX() { return LoopBack[0]; }
	public int getF4LBSegemetTX() { return LoopBack[1]; }
	public int getF4LBEnd2EndRX() { return LoopBack[2]; }
	public int getF4LBEnd2EndTX() { return LoopBack[3]; }
	public int getF5LBSegemetRX() { return LoopBack[4]; }
	public int getF5LBSegemetTX() { return LoopBack[5]; }
	public int getF5LBEnd2EndRX() { return LoopBack[6]; }
	public int getF5LBEnd2EndTX() { return LoopBack[7]; }
	public byte getBridgeState() { return BridgeState; }
	public byte getBridgeAutoState() { return BridgeAutoState; }
	public int getBridgeAutoTimer() { return BridgeAutoTimer; }
}
