package ethernet;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of strings, at most maxRows of them. Column 0 shows the row number counted from
 * firstRowNumber; the other columns show the strings given for the row. Cells are not editable.
 */
public class ListTableModel extends AbstractTableModel {
    private String[] columnNames;
    private int maxRows;
    private int firstRowNumber;
    private Vector rows = new Vector();

    public ListTableModel(String[] columnNames, int maxRows, int firstRowNumber) {
        this.columnNames = columnNames;
        this.maxRows = maxRows;
        this.firstRowNumber = firstRowNumber;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        if (column == 0)
            return String.valueOf(row + firstRowNumber);
        return ((String[]) rows.get(row))[column];
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * The number of rows in the table.
     */
    public int getLastRow() {
        return rows.size();
    }

    boolean addRow(String[] row) {
        if (rows.size() >= maxRows)
            return false;
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        return true;
    }

    void removeRow(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    void removeAllRows() {
        rows.clear();
        fireTableDataChanged();
    }

    void swapRows(int first, int second) {
        Object row = rows.get(first);
        rows.set(first, rows.get(second));
        rows.set(second, row);
        fireTableDataChanged();
    }
}
