package ethernet;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Single-selection table over a ListTableModel with the row operations of the list tabs.
 */
public class ListTable extends JTable {
    private ListTableModel model;

    public ListTable(ListTableModel model) {
        super(model);
        this.model = model;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Adds a row at the end; ignored when the table is full.
     */
    public void NewRow(String[] row) {
        model.addRow(row);
    }

    public void RemoveSelectedRow() {
        int row = getSelectedRow();
        if (row >= 0)
            model.removeRow(row);
    }

    public void RemoveAllRows() {
        model.removeAllRows();
    }

    /**
     * Moves the selected row one place up or down and keeps it selected.
     */
    public void MoveRows(boolean up) {
        int row = getSelectedRow();
        int other = up ? row - 1 : row + 1;
        if (row < 0 || other < 0 || other >= model.getRowCount())
            return;
        model.swapRows(row, other);
        setRowSelectionInterval(other, other);
    }
}
