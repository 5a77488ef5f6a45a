/*
 * Exercises three Swing helpers without a modem: a list table whose model stops taking rows at a
 * limit, the tray object's calls made with null arguments, and a spinner's check of typed text.
 * Each check reads the model or the field directly, not the screen.
 */
package ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;

import org.junit.Test;

public class ControlsTest {

    @Test
    public void listTableAddsMovesRemovesAndStopsAtItsLimit() {
        // Four rows are added below against a model built with 3, so the fourth (9/99) must be
        // dropped and getLastRow stays 3.
        ListTableModel model = new ListTableModel(new String[] {"Row", "VPI", "VCI"}, 3, 1);
        ListTable table = new ListTable(model);
        // Column 0 is passed empty, yet cell (2,0) reads "3", so the table fills in the row number
        // itself.
        table.NewRow(new String[] {"", "0", "35"});
        table.NewRow(new String[] {"", "8", "35"});
        table.NewRow(new String[] {"", "1", "32"});
        table.NewRow(new String[] {"", "9", "99"});
        assertEquals(3, model.getLastRow());
        assertEquals("3", model.getValueAt(2, 0));
        assertFalse(model.isCellEditable(0, 1));

        // Moving the third row (VPI 1) up swaps it with the second, and the selection follows it
        // to index 1.
        table.setRowSelectionInterval(2, 2);
        table.MoveRows(true);
        assertEquals("1", model.getValueAt(1, 1));
        assertEquals(1, table.getSelectedRow());
        // The first move down brings the row back to index 2; the second, at the last filled row,
        // leaves it and the selection there.
        table.MoveRows(false);
        table.MoveRows(false);
        assertEquals("1", model.getValueAt(2, 1));
        assertEquals(2, table.getSelectedRow());

        table.setRowSelectionInterval(0, 0);
        // Moving the top row up changes nothing; removing it leaves 8/35 and 1/32, renumbered so
        // that row 0 reads "1".
        table.MoveRows(true);
        table.RemoveSelectedRow();
        assertEquals(2, model.getLastRow());
        assertEquals("8", model.getValueAt(0, 1));
        assertEquals("1", model.getValueAt(0, 0));
        table.RemoveAllRows();
        assertEquals(0, model.getLastRow());
    }

    @Test
    public void trayCallsDoNothingOffWindows() throws Exception {
        // The test passes only if the constructor, setToolTip and addListener all return without
        // throwing.
        WinTray tray = new WinTray(null, null, null);
        tray.setToolTip("tip");
        tray.addListener(null);
    }

    @Test
    public void textSpinnerAcceptsOnlyDecimalsInRange() {
        JTextField field = new JTextField();
        TextSpinner spinner = new TextSpinner(field, 0, 255, 7, true);
        assertTrue(spinner.isTextValid());
        // Blanks around the number are accepted, but a sign, a letter, an empty field or a value
        // over 255 are not.
        field.setText(" 255 ");
        assertTrue(spinner.isTextValid());
        assertEquals(255, spinner.getCurrentValue());
        field.setText("256");
        assertFalse(spinner.isTextValid());
        field.setText("-1");
        assertFalse(spinner.isTextValid());
        field.setText("1a");
        assertFalse(spinner.isTextValid());
        field.setText("");
        assertFalse(spinner.isTextValid());
        // A rejected text keeps the last valid value, so 255 is still read after the field is
        // emptied.
        assertEquals(255, spinner.getCurrentValue());
    }
}
