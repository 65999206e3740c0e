/*
 * Tabbed view of the live graphs for one sensor. The gas concentration tab is always shown;
 * temperature and relative humidity tabs are added only when the sensor is not S900-based.
 * Construction loads saved preferences, falling back to fixed values on failure, and builds all
 * three GraphicsPanels, each starting at the current whole hour with an 8-hour window. Later calls
 * push readings, ranges, axis settings and preferences into the panels. The range and axis setters
 * touch all three panels even when two have no tab, while preference changes reach only the gas
 * graph.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.OzoneSensor;
import com.braratec.local.client.PreferenceDialog;
import com.braratec.util.OzoneData;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * This class build a tab pane with graph
 */
public class GraphicsTabbedPane
	extends JTabbedPane
{
	private GraphicsPanel gasGraph;
	private GraphicsPanel tempGraph;
	private GraphicsPanel rhGraph;
	
	
	/**
	 * Shared with the gas graph; the temperature and humidity graphs get clones taken at
	 * construction, so later preference changes do not reach them.
	 */
	private PreferenceData preference;
	
	private OzoneSensor sensor;
	
	private AeroQualMainFrame parent;
		
	/**
	 * Construction errors are printed and swallowed, so the pane can exist with graphs left null,
	 * and later calls on it would then fail.
	 */
	public GraphicsTabbedPane(AeroQualMainFrame parent,OzoneSensor sensor)
	{
		try
		{
			this.parent = parent;
			
			this.sensor = sensor;
			
			initComp();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void initComp() throws Exception
	{
		try
		{
			// If loading the saved preferences or reading the sensor's unit name throws, the pane
			// falls back to a fixed PreferenceData with unit "ppm".
			preference = PreferenceDialog.loadPreference();
			preference.setUnitName(sensor.getSensorProperties().getUnitName());
		}
		catch(Exception ex)
		{
			preference = new PreferenceData(9,0,5,0,Color.red);
			preference.setUnitName("ppm");
		}
		
		buildGasPanel();	
		buildTempPanel();
		buildRhPanel();
		
		add("Gas Concentration",gasGraph);
		if(!sensor.isS900Base())		
		{	
			add("Temperature",tempGraph);
			add("Relative Humidity",rhGraph);
		}
		
	}
	
	private void buildGasPanel()
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// Truncating to the whole hour means, for example, 14:37:12 starts the axis at 14:00:00.
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		
		// Start at the current hour and show an 8 hour window
		long min = cal.getTimeInMillis();
		// 28,800,000 ms is 8 hours, so the window above runs from 14:00 to 22:00.
		long max = min + 28800000L;
		
		gasGraph = new GraphicsPanel(parent, max, min,
			3600000L, 200f, 0f,
										  50f, 50f, 100f);
									  
		gasGraph.setDefaultConfig(preference);
		gasGraph.setDisplayType(sensor.getDisplayType());
		gasGraph.setAlarmProperties(sensor.getSensorProperties());
		gasGraph.setYLabelName(sensor.getSensorProperties().getUnitName());
		gasGraph.setXLabelName("Hours");
		gasGraph.setGraphName("Concentration - "+sensor.getSensorName());
		gasGraph.setConvertFactor(sensor.getConvertFactor());
		
		gasGraph.setColor(Color.blue);
	}
	
	private void buildTempPanel()
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		
		long min = cal.getTimeInMillis();
		long max = min + 28800000L;
		
		tempGraph = new GraphicsPanel(parent, max, min,
			3600000L, 2000f, 0f,
							500f, 5000f, 1000f);
		
		// Works on a clone so the temperature overrides leave the shared gas preference untouched.
		// The scale runs from -40 to 100 in steps of 10, and limits and alarm levels are all 200,
		// beyond the 100 maximum.
		PreferenceData config = preference.myClone();
		config.setScaleMax(100);
		config.setScaleMin(-40);
		config.setUnit(10f);
		config.setUpLimited(200);
		config.setBottomLimited(200);
		config.setExtAlarmHi(200);
		config.setExtAlarmLo(200);
		config.setUnitName(config.getTempUnit());
	
		tempGraph.setDefaultConfig(config);
		
		tempGraph.setColor(Color.blue);
		tempGraph.setGraphName("Temperature");
		
		// One fixed decimal place, so 23 shows as 23.0.
		NumberFormat numFormat = NumberFormat.getInstance();
		numFormat.setMaximumFractionDigits(1);
		numFormat.setMinimumFractionDigits(1);
		
		tempGraph.setYNumberFormat(numFormat);
	}
	
	
	private void buildRhPanel()
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		
		long min = cal.getTimeInMillis();
		long max = min + 28800000L;
		
		rhGraph = new GraphicsPanel(parent, max, min,
			3600000L, 2000f, 0f,
							   500f, 1000f, 1000f);
		
	
		// Same approach as temperature, but the scale is 0 to 100 and the unit name is "%".
		PreferenceData config = preference.myClone();
		config.setScaleMax(100);
		config.setScaleMin(0);
		config.setUnit(10f);
		config.setUpLimited(200);
		config.setBottomLimited(200);
		config.setExtAlarmHi(200);
		config.setExtAlarmLo(200);
		config.setUnitName("%");
	
		rhGraph.setDefaultConfig(config);
		
		rhGraph.setColor(Color.blue);
		rhGraph.setGraphName("Relative Humidity");
		
		NumberFormat numFormat = NumberFormat.getInstance();
		numFormat.setMaximumFractionDigits(1);
		numFormat.setMinimumFractionDigits(1);
		
		rhGraph.setYNumberFormat(numFormat);
	}
	
	/**
	 * Re-reads the sensor's alarm properties and unit name into the shared preference, then
	 * applies both to the gas graph only.
	 */
	public void refreshGraph()
	{
		gasGraph.setAlarmProperties(sensor.getSensorProperties());
		preference.setUnitName(sensor.getSensorProperties().getUnitName());
		
		gasGraph.setDefaultConfig(preference);
		gasGraph.repaint();
	}
	
	public void addNewPointToGraph(OzoneData data)
	{
		// Readings from other sensors are ignored, so one feed can be broadcast to every pane.
		if(data.getSensorId() != sensor.getSensorId())
		{
			return;
		}
		// A raw temperature of 235 becomes 23.5 after the division below.
		gasGraph.addNewPoint(data.getTimeStamp(), data.getOzone());
			
			if(!sensor.isS900Base())			
			{
				// Temperature and humidity arrive in tenths
				tempGraph.addNewPoint(data.getTimeStamp(), ((float)data.getTemp())/10f);
				rhGraph.addNewPoint(data.getTimeStamp(), ((float)data.getRH())/10f);
			}
		
	}	
	
	/**
	 * Replaces the shared preference but applies it only to the gas graph; the temperature and
	 * humidity clones keep their own settings.
	 */
	public void setPreference(PreferenceData preference)
	{
		this.preference = preference;
		
		gasGraph.setDefaultConfig(preference);
		
		this.repaint();
	}
	
	/**
	 * Applied to all three panels, including those without a tab, so switching sensors later keeps
	 * the ranges aligned.
	 */
	public void setGraphMinMaxX(long min,long max)
	{
		gasGraph.setMinX(min);
		gasGraph.setMaxX(max);
		
		tempGraph.setMinX(min);
		tempGraph.setMaxX(max);
		
		rhGraph.setMinX(min);
		rhGraph.setMaxX(max);
		
		this.repaint();
	}
	
	public void setGraphDateRange(String date)
	{
		gasGraph.setDateRange(date);
		
		tempGraph.setDateRange(date);
		rhGraph.setDateRange(date);
	}
	
	public void setGraphXAxisChange(long xUnit,String xName)
	{
		gasGraph.setXUnit(xUnit);
		gasGraph.setXLabelName(xName);
		
		tempGraph.setXUnit(xUnit);
		tempGraph.setXLabelName(xName);
		
		rhGraph.setXUnit(xUnit);
		rhGraph.setXLabelName(xName);
	}
	
	/**
	 * The same x vector is passed to every graph. For S900-based sensors the temperature and
	 * humidity graphs get fresh empty vectors, which clears any data they held.
	 */
	public void setGraphValues(Vector xValues,Vector gasValues,Vector tempValues,Vector rhValues)
	{
		gasGraph.setXYValues(xValues, gasValues);
		
		if(!sensor.isS900Base())
		{
			tempGraph.setXYValues(xValues, tempValues);
			rhGraph.setXYValues(xValues, rhValues);
		}
		else
		{
			tempGraph.setXYValues(new Vector(), new Vector());
			rhGraph.setXYValues(new Vector(), new Vector());
		}
		
		this.repaint();
	}
	
	/**
	 * Renames the graphs but does not add or remove tabs, so the tab set still reflects the S900
	 * check made at construction. The gas name uses the sensor's string form; the others use its
	 * port name.
	 */
	public void setGraphSensor(OzoneSensor sensor)
	{
		this.sensor = sensor;
		
		gasGraph.setGraphName("Concentration-"+sensor);
		gasGraph.setFractionDigits(sensor.getDisplayType());
		
		tempGraph.setGraphName("Temperature - "+sensor.getPortName());
		rhGraph.setGraphName("Relative Humidity - "+sensor.getPortName());
	}
}
