/*
 * Shows a vector of OzoneData readings as a read-only Swing table with date, time and ozone
 * columns, plus temperature and humidity columns unless the sensor reports itself as an S900 base.
 * The constructor fixes the column set, the ozone unit label and the ozone decimal places from the
 * sensor once. getValueAt then formats each cell on demand from whatever row vector is current,
 * and setRenderData can swap that vector.
 */
package com.braratec.local.client;

import com.braratec.util.OzoneData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class AeroQualTableModel extends AbstractTableModel {
	private String[] columnNames = null;
	private Vector rowValue = null;
    private SimpleDateFormat df = new SimpleDateFormat ("dd MMM yyyy");
    private SimpleDateFormat tf = new SimpleDateFormat ("HH:mm:ss");
    private NumberFormat numF = NumberFormat.getInstance();
    private String unitName = "";
    private OzoneSensor sensor;

    public AeroQualTableModel (Vector rowValue, OzoneSensor sensor, ResourceBundle resources) {
        this.sensor = sensor;

    	// An S900 base gets three columns, so a JTable sizing itself by getColumnCount does not
    	// request columns 3 and 4 for it.
    	if (sensor.isS900Base()) {
    		columnNames = new String [3];
    	} else {
    		columnNames = new String[5];
    		columnNames[3] = "Temp (C)";
    		columnNames[4] = "RH (%)";
    	}

    	unitName = sensor.getSensorProperties().getUnitName();

        columnNames[0] = resources.getString ("label.date");
        columnNames[1] = resources.getString ("label.time");
        columnNames[2] = resources.getString ("label.ozone") + " ("+unitName+")";

        // The vector is kept by reference, so rows added to it later appear at the next repaint.
        this.rowValue = rowValue;

        // Minimum and maximum fraction digits are set equal so every ozone value shows a fixed
        // count of decimals; display type 2 formats 0.1 as "0.10".
        int itemp = findFraction (sensor.getDisplayType());
        numF.setMaximumFractionDigits (itemp);
        numF.setMinimumFractionDigits (itemp);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName (int column) {
        return columnNames[column];
    }

    public Object getValueAt (int row, int column) {
        OzoneData od = (OzoneData) rowValue.elementAt (row);
        float value = od.getOzone();

        // Only an mg/m3 unit label scales the raw ozone value by the sensor's conversion factor;
        // every other unit shows the value as stored.
        if (unitName.trim ().equals ("mg/m3")) {
            value *= sensor.getConvertFactor();
        }

        switch (column) {
            case 0:
                return df.format (new Date (od.getTimeStamp()));
            case 1:
                return tf.format (new Date (od.getTimeStamp()));
            case 2:
                return numF.format(value);
            case 3:
                // Temperature and humidity are held in tenths, so a raw 235 displays as "23.5".
                return ""+(od.getTemp() / 10f);
            case 4:
            	return ""+(od.getRH() / 10f);
            default:
                return "";
        }
    }

    public int getRowCount () {
        return rowValue.size();
    }

    public boolean isCellEditable (int row, int column) {
        return false;
    }

    public void setRenderData (Vector vec) {
        rowValue = vec;
    }

    // Maps the sensor display type to the number of fraction digits shown
    private int findFraction (byte displayType) {
    	int fraction = 3;

    	// Type 1 and any unlisted type give three digits; types 2, 3 and 4 give two, one and zero.
    	switch (displayType) {
    		case 1:
    		default:
    			fraction = 3;
    			break;
    		case 2:
    			fraction = 2;
    			break;
    		case 3:
    			fraction = 1;
    			break;
    		case 4:
    			fraction = 0;
    			break;
    	}

    	return fraction;
    }
}
