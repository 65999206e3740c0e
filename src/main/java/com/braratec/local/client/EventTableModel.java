/*
 * Table model that shows a vector of EventData rows as port, formatted time, staff, comments and a
 * derived log file name. Cells are read straight from the held vector on each call, setRenderData
 * swaps in a new vector, and no cell is editable.
 */
package com.braratec.local.client;

import com.braratec.util.EventData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class EventTableModel extends AbstractTableModel {

    private String[] columnNames = null;
    private Vector rowValue = null;
    private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm");
    private NumberFormat numF = NumberFormat.getInstance();
    private String unitName;
    private EventViewFrame parent;

    /**
     * Two column headers are fixed English strings and three come from the resource bundle; the
     * data vector is held by reference.
     */
    public EventTableModel(EventViewFrame parent, Vector data, String unitName, ResourceBundle resources) {
        super();
        numF.setMaximumFractionDigits(3);
        numF.setMinimumFractionDigits(3);
        columnNames = new String[5];
        this.unitName = unitName;
        this.parent = parent;
        columnNames[0] = "Port";
        columnNames[1] = resources.getString("label.date");
        columnNames[2] = resources.getString("label.staff");
        columnNames[3] = resources.getString("label.comments");
        columnNames[4] = "Refer log file";
        rowValue = data;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        // The row must be below getRowCount, and each element must be an EventData.
        EventData eData = (EventData) rowValue.elementAt(row);
        switch (column) {
            // port num
            case 0:
                return "Port " + eData.getSensorId();
            // date
            case 1:
                return df.format(new Date(eData.getTimeStamp()));
            // staff name
            case 2:
                return eData.getStaff();
            // comments
            case 3:
                return eData.getComments();
            case 4:
                // The timestamp in milliseconds is divided by 1000 with the remainder dropped, so
                // 123456789 gives "Alarm-123456.log".
                return "Alarm-" + (eData.getTimeStamp() / 1000)+".log";
            default:
                return "";
        }
    }

    public int getRowCount() {
        return rowValue.size();
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Replaces the rows without firing a model change event.
     */
    public void setRenderData(Vector newData) {
        rowValue = newData;
    }
}
