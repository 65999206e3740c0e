/*
 * A read-only table model that turns a Vector of OzoneData into six display columns. For each row
 * it asks the parent view for the SensorData, which fills the port name and blanks out temperature
 * and humidity for an S900 base. The constructor fixes the column titles from the resource bundle
 * and the ozone unit. setRenderData swaps the rows without firing an event, so the caller must
 * fire a change for the table to redraw.
 */
package com.braratec.local.client;

import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the logged data of all ports: port, date, time, ozone, temperature and RH.
 */
class LoggedDataTableModel extends AbstractTableModel {

    private String[] columnNames = null;
    private Vector rowValue = null;
    private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
    private NumberFormat numF = NumberFormat.getInstance();
    private int factor = 1;
    private AllLoggedDataView parent;

    public LoggedDataTableModel(AllLoggedDataView parent, Vector data, String unitName, ResourceBundle resources) {
        super();
        this.parent = parent;
        numF.setMaximumFractionDigits(3);
        numF.setMinimumFractionDigits(3);
        // Readings are doubled only when the trimmed unit is exactly mg/m3, with three fraction
        // digits always shown. For example, a stored ozone of 0.05 shows as 0.100 in mg/m3 and as
        // 0.050 for any other unit.
        if (unitName.trim().equals("mg/m3")) {
            factor = 2;
        }
        columnNames = new String[6];
        columnNames[0] = "Port";
        columnNames[1] = resources.getString("label.date");
        columnNames[2] = resources.getString("label.time");
        columnNames[3] = resources.getString("label.ozone") + "(" + unitName + ")";
        columnNames[4] = "Temp(C)";
        columnNames[5] = "RH(%)";
        rowValue = data;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        OzoneData od = (OzoneData) rowValue.elementAt(row);
        // The sensor is looked up for every cell. A null sensor gives an empty port name and still
        // shows a numeric temperature and RH.
        SensorData sensor = parent.getSensor(od.getSensorId());
        switch (column) {
            case 0:
                return sensor == null ? "" : sensor.toString();
            case 1:
                return df.format(new Date(od.getTimeStamp()));
            case 2:
                return tf.format(new Date(od.getTimeStamp()));
            case 3:
                return numF.format(factor * od.getOzone());
            // temperature and RH are not measured by an S900 base
            case 4:
                if (sensor != null && sensor.isS900Base())
                    return "NA";
                // Temperature and RH are stored in tenths, so a stored 235 shows as 23.5.
                return "" + (od.getTemp() / 10f);
            case 5:
                if (sensor != null && sensor.isS900Base())
                    return "NA";
                return "" + (od.getRH() / 10f);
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

    public void setRenderData(Vector newData) {
        rowValue = newData;
    }
}
