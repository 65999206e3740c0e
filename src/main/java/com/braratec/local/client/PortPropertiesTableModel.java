package com.braratec.local.client;

import com.braratec.util.SensorData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Class PortPropertiesTableModel
 * This class models the sensor data and presents it for table use.
 *
 */
class PortPropertiesTableModel extends AbstractTableModel
{
    /**
     * The order must match the cases in getValueAt. "Name" shows the port name and "Sensor" the
     * sensor name.
     */
    private String[] columnNames = {"ID", "Name", "Location", "Log freq",
    		 						"Sensor", "Alarm Hi", "Alarm Lo", "Al Status",				
		 							"Control Hi", "Control Lo", "4-20mA Scale"};
    	
    
    // Vector stores data for table
    private Vector rowValue = null;

    private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
    private NumberFormat numF = NumberFormat.getInstance();
    
	////////////////////////////////////////////////////////////////////////////
    public PortPropertiesTableModel(Vector data, ResourceBundle res)
    {    	
    	// The vector is kept by reference, and each element must be a SensorData.
    	rowValue = data;	
    }
    
    public int getColumnCount() 
    {
        return columnNames.length;
    }

    public String getColumnName(int col) 
    {
        return columnNames[col];
    }
        
    public Object getValueAt(int row, int col) 
    {	
		String value;
		// A row that is not a SensorData throws ClassCastException here.
		SensorData sensor = (SensorData)(rowValue.elementAt(row));
			
        switch (col)
        {
            case 0:	// Sensor Id
				value = Integer.toString(sensor.getSensorId()).toUpperCase();
							
				return value;
			
             case 1: // Port Name
            	value = sensor.getPortName();
            	
            	return value;
            	
			case 2: // Sensor location
				value = sensor.getSensorLocation();
				
				return value;
				
			case 3: // log Frequency
				value = sensor.getSensorProperties().getSampleRate() + "";
				
				return value;	
				
			case 4: // Type				
				value = sensor.getSensorName();
				
				return value;

			case 5: // Hi Alarm Level
				value = sensor.getSensorProperties().getUpLimited() + "";
				
				return value;
				
			case 6: // Low Alarm Level
				value = sensor.getSensorProperties().getBottomLimited() + "";
				
				return value;				
				
				
			case 7: // Alarm Status	
			{
				boolean alarmOn = sensor.getSensorProperties().getAlarmOn();
				value = alarmOn ? "Enable" : "Disable";
				
				return value;		
			}
			
			case 8: // Control Hi
			{
				value = sensor.getSensorProperties().getControlHigh() + "";
				
				return value;
			}	

			case 9: // Control Lo
			{
				value = sensor.getSensorProperties().getControlLow() + "";
				
				return value;
			}	

			case 10: // 4-20mA Scale
			{
				value = sensor.getSensorProperties().getDefinedValue() + "";
				
				return value;
			}				
        }

        // Reached only for a column index above 10.
        return "";
    }   
    
    
  	public int getRowCount()
  	{
		// Read from the vector as it is now, so changes to it show the next time the table asks.
		return rowValue.size();
  	}	
  	
 	
	/**
	 * Returns false regardless of parameter values.
	 *
	 * @param row the row being queried
	 * @param column the column being queried
	 * @return false always
	 */
	public boolean isCellEditable(int row, int column)
	{	  		
		return false;	
	}
	
	public void setRenderData(Vector rowData)
	{
		// No change event is fired here.
		rowValue = rowData;	
	}
	
}
