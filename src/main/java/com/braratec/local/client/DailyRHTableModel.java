/*
 * Supplies a read-only five-column table of daily relative-humidity summaries, one OzoneDailyData
 * per vector element: the port name comes from the parent frame, the date from the record, and the
 * minimum, maximum and average columns are divided by 10 and shown with one decimal, or "NA" when
 * the parent's sensor entry reports isS900Base.
 */
package com.braratec.local.client;

import com.braratec.util.OzoneDailyData;
import com.braratec.util.SensorData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class DailyRHTableModel extends AbstractTableModel {

  private String[] columnNames = null;

  private Vector rowValue = null;

  private SimpleDateFormat dateFormater;

  private DailyViewFrame parent;

  private NumberFormat numF = NumberFormat.getInstance();

  public DailyRHTableModel(DailyViewFrame parent, Vector rowValue, String unitType, ResourceBundle resources) {

    this.parent = parent;

    columnNames = new String[5];

    columnNames[0] = "Port";

    columnNames[1] = resources.getString("label.date");

    columnNames[2] = resources.getString("label.min") + " RH(" + unitType + ")";

    columnNames[3] = resources.getString("label.max") + " RH(" + unitType + ")";

	columnNames[4] = resources.getString("label.average") + " RH(" + unitType + ")";

    this.rowValue = rowValue;

    dateFormater = new SimpleDateFormat("EEE, dd MMM yyyy");

    // Both limits at 1 fix exactly one decimal: a stored 456 shows as 45.6 and 450 as 45.0, with
    // the decimal mark of the default locale.
    numF.setMaximumFractionDigits(1);

    numF.setMinimumFractionDigits(1);

  }

  public int getColumnCount() {

    return columnNames.length;

  }

  public String getColumnName(int column) {

    return columnNames[column];

  }

  public Object getValueAt(int rowIndex, int columnIndex) {

    // Every element of rowValue must be an OzoneDailyData or the cast fails; when the sensor
    // lookup returns null the RH values are still formatted.
    OzoneDailyData od = ( OzoneDailyData ) rowValue.elementAt( rowIndex );

    SensorData sensor = parent.getSensor( od.getSensorId() );

    switch ( columnIndex ) {
    case 0:

      return parent.getSensorName( od.getSensorId() );

    case 1:

      return dateFormater.format( new Date(od.getTimestamp()) );

    case 2:

    	if (sensor != null && sensor.isS900Base() )
	  	  	return "NA";
    	else

    		return numF.format( od.getMinRH()/10f );

    case 3:

    	if (sensor != null && sensor.isS900Base() )
	  	  	return "NA";
    	else

        	return numF.format( od.getMaxRH()/10f );

    case 4:

    	if (sensor != null && sensor.isS900Base() )
	  	  	return "NA";
    	else

        	return numF.format( od.getAveRH()/10f );

    }

    // Only reached for a column index outside 0-4.
    return "";

  }

  public int getRowCount() {

    return rowValue.size();

  }

  public boolean isCellEditable( int rowIndex, int columnIndex ) {

    return false;

  }

  public void setRenderData( Vector rs ) {

    this.rowValue = rs;

  }

}
