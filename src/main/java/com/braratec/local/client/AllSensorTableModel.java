/*
 * Presents a vector of OzoneSensor objects as a read-only five-column table of port, current
 * concentration, temperature, humidity and status. Column headers are fixed at construction from
 * the resource bundle and unit. Each cell is formatted on demand from the sensor's latest
 * OzoneData.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.ComponentHelper;

import java.text.NumberFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class AllSensorTableModel extends AbstractTableModel
{
	private String[] columnNames = null;
	private Vector rowValue = null;
	private NumberFormat numF = NumberFormat.getInstance();
	private String unitName = "";

	public AllSensorTableModel(Vector sensor, String unit, ResourceBundle resources)
	{
		super();

		columnNames = new String[5];
		unitName = unit;
		
		columnNames[0] = resources.getString("label.port");
		columnNames[1] = resources.getString("label.ozone") + " ("+unit+")";
		columnNames[2] = "Temp(C)";
		columnNames[3] = "RH(%)";
		columnNames[4] = "Status";

		rowValue = sensor;

		numF.setMaximumFractionDigits(3);
		numF.setMinimumFractionDigits(3);
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int c)
	{
		return columnNames[c];
	}

	/**
	 * Fraction digits are reset on every call from the sensor's display type, so each cell read
	 * overwrites numF's settings. Concentrations are scaled by the sensor's convert factor only
	 * when the trimmed unit name is exactly mg/m3.
	 */
	public Object getValueAt(int r, int c)
	{
		OzoneSensor sensor = (OzoneSensor)rowValue.elementAt(r);
		float value = sensor.getOzoneData().getOzone();

		int digits = ComponentHelper.findDisplayFraction(sensor.getDisplayType());
		numF.setMaximumFractionDigits(digits);
		numF.setMinimumFractionDigits(digits);

		if(unitName.trim().equals("mg/m3"))
		{
			value *= sensor.getConvertFactor();
		}

		switch(c)
		{
		case 0:
			return sensor.toString();
			
		case 1:
			return numF.format(value);

		case 2:
			if(sensor.isS900Base())
			{
				return "NA";
			}
			
			// Temperature and humidity are held in tenths, so 215 shows as 21.5. A raw -999 marks
			// a failed reading, and sensors where isS900Base() is true show NA before that check
			// is reached.
			if(sensor.getOzoneData().getTemp() == -999)
			{
				return "Failed";
			}
			else
			{
				return "" + (sensor.getOzoneData().getTemp() / 10.0f);
			}

		case 3:
			if(sensor.isS900Base())
			{
				return "NA";
			}

			if(sensor.getOzoneData().getRH() == -999)
			{
				return "Failed";
			}
			else
			{
				return "" + (sensor.getOzoneData().getRH() / 10.0f);
			}

		case 4:
			return sensor.getStatusMessage();
		}

		return "";
	}

	public int getRowCount()
	{
		return rowValue.size();
	}

	/**
	 * Every cell is read-only in every column.
	 */
	public boolean isCellEditable(int r, int c)
	{
		if(c == 0)
			return false;
		else
			return false;
	}

	/**
	 * Replaces the row vector without notifying listeners, so callers must fire a table change
	 * event afterwards.
	 */
	public void setRenderData(Vector v)
	{
		rowValue = v;
	}
}
