/*
 * Builds eight values for the tabReadings rows: the API version always, the state name whenever
 * the modem answers, and the rest only in data pump.
 */
package ethernet;

import ValneTra.ETHCommand;

/**
 * Modem state, line type, DSL rates, latency paths, flags and API version.
 */
public class tabStatus extends tabReadings {
    static final String[] LatencyPathArr = {"None", "Fast", "Interleaved", "Both"};

    public tabStatus() {
        super(new String[] {"Status.lblModemState", "Status.lblLineType", "Status.lblRateDown", "Status.lblRateUp",
                "Status.lblLatencyDown", "Status.lblLatencyUp", "Status.lblFlags", "Status.lblApiVersion"});
    }

    public void LoadValues() {
        String[] values = new String[8];
        values[7] = ETHCommand.getApiVersion();
        ETHCommand com = CommandFactory.CreateCommand();
        int state = readState(com);
        // -1 means the modem did not answer, so the state row shows Unknown.
        if (state >= 0)
            values[0] = ETHCommand.ModemStateName((byte) state);
        // The CMVs can be read only in data pump.
        if (state == ETHCommand.MS_DATAPUMP) {
            values[1] = hex(com.getLineType());
            long rates = com.getDSLRates();
            if (rates != ETHCommand.CMV_ERROR) {
                // Decoded as StateMachine.ChangeGETDSLRATE does.
                values[2] = String.valueOf(((int) ((rates & 0xFFFF0000) >> 16)) * 32);
                values[3] = String.valueOf(((int) (rates & 0x000000FF)) * 32);
            }
            values[4] = latencyPath(com.getLatencyPath(false), (byte) state);
            values[5] = latencyPath(com.getLatencyPath(true), (byte) state);
            values[6] = hex(com.getFlags());
        }
        setValues(values);
    }

    private static String latencyPath(long mode, byte state) {
        if (mode == ETHCommand.CMV_ERROR)
            return null;
        // computeLatencyPath must return 0 to 3 to index the four names.
        return LatencyPathArr[ETHCommand.computeLatencyPath(mode, state)];
    }
}
