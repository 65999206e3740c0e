package com.braratec.local.client.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table model showing the rows of another model sorted by one column.
 * A click on a column header sorts by that column; a second click on the
 * same header reverses the order. Changes of the inner model are passed on.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;
    private int[] indexes = new int[0];
    private int sortColumn = -1;
    private boolean ascending = true;

    /**
     * Creates the sorter over the given model.
     * @param model the model holding the data
     */
    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    /**
     * Sorts the table by the column whose header is clicked.
     * @param table the table showing this sorter
     */
    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = table.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                if (viewColumn < 0) {
                    return;
                }
                int column = table.convertColumnIndexToModel(viewColumn);
                if (column == sortColumn) {
                    ascending = !ascending;
                } else {
                    sortColumn = column;
                    ascending = true;
                }
                sort();
                fireTableDataChanged();
            }
        });
    }

    public void tableChanged(TableModelEvent e) {
        reallocateIndexes();
        // the rows are in sorted order here, so changed rows are not passed on one by one
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        return indexes.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(indexes[row], column);
    }

    private void reallocateIndexes() {
        int rows = model.getRowCount();
        indexes = new int[rows];
        for (int i = 0; i < rows; i++) {
            indexes[i] = i;
        }
        if (sortColumn >= 0) {
            sort();
        }
    }

    // a stable sort: rows of equal value keep their model order
    private void sort() {
        Integer[] rows = new Integer[indexes.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Integer.valueOf(indexes[i]);
        }
        Arrays.sort(rows, new Comparator() {
            public int compare(Object row1, Object row2) {
                return compareRows(((Integer) row1).intValue(), ((Integer) row2).intValue());
            }
        });
        for (int i = 0; i < rows.length; i++) {
            indexes[i] = rows[i].intValue();
        }
    }

    private int compareRows(int row1, int row2) {
        Object o1 = model.getValueAt(row1, sortColumn);
        Object o2 = model.getValueAt(row2, sortColumn);
        int result;
        if (o1 == null && o2 == null) {
            result = 0;
        } else if (o1 == null) {
            result = -1;
        } else if (o2 == null) {
            result = 1;
        } else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
            result = ((Comparable) o1).compareTo(o2);
        } else {
            result = o1.toString().compareTo(o2.toString());
        }
        return ascending ? result : -result;
    }
}
