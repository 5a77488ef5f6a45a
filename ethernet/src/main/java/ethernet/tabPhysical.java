/*
 * Reads nine values for the tabReadings rows, in the order of the caption keys, and only when
 * readState reports data pump. Any other state, or a failed reading, leaves that row null, so it
 * shows Unknown.
 */
package ethernet;

import ValneTra.ETHCommand;

/**
 * SNR margin, attenuation, output power, trellis, framing mode and interleave delay, as raw
 * decimal CMV readings.
 */
public class tabPhysical extends tabReadings {
    public tabPhysical() {
        super(new String[] {"Physical.lblSNRDown", "Physical.lblSNRUp", "Physical.lblAttenuationDown",
                "Physical.lblAttenuationUp", "Physical.lblOutPower", "Physical.lblTrellis", "Physical.lblFramingMode",
                "Physical.lblDelayDown", "Physical.lblDelayUp"});
    }

    public void LoadValues() {
        String[] values = new String[9];
        ETHCommand com = CommandFactory.CreateCommand();
        if (readState(com) == ETHCommand.MS_DATAPUMP) {
            values[0] = dec(com.getSNR(false));
            values[1] = dec(com.getSNR(true));
            values[2] = dec(com.getAttenuation(false));
            values[3] = dec(com.getAttenuation(true));
            values[4] = dec(com.getDSLOutPower());
            values[5] = dec(com.getTrellisEncoding());
            // The framing mode is a byte, not a long, so dec cannot be used; the test below takes
            // the place of dec's CMV_ERROR check.
            byte framing = com.getFramingMode();
            // 0xFF means the read failed.
            values[6] = framing == (byte) 0xFF ? null : String.valueOf(framing);
            values[7] = dec(com.getDSLDelayDown());
            values[8] = dec(com.getDSLDelayUp());
        }
        setValues(values);
    }
}
