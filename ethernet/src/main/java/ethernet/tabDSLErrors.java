/*
 * Fills the four rows of the tabReadings layout, three in decimal and the cell delineation in hex;
 * unless readState reports data pump, every value stays null and each row shows Unknown.
 */
package ethernet;

import ValneTra.ETHCommand;

/**
 * CRC errors, corrected RS errors and cell delineation, read as CMVs.
 */
public class tabDSLErrors extends tabReadings {
    public tabDSLErrors() {
        super(new String[] {"DSLErrors.lblCRCDown", "DSLErrors.lblCRCUp", "DSLErrors.lblRS", "DSLErrors.lblCellDelin"});
    }

    public void LoadValues() {
        String[] values = new String[4];
        ETHCommand com = CommandFactory.CreateCommand();
        if (readState(com) == ETHCommand.MS_DATAPUMP) {
            values[0] = dec(com.getCRC(false));
            values[1] = dec(com.getCRC(true));
            values[2] = dec(com.getRS());
            values[3] = hex(com.getDSLCellDelin());
        }
        setValues(values);
    }
}
