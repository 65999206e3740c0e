/*
 * Builds three GroupGraphicsPanel tabs over one sensor list: gas concentration, temperature and
 * relative humidity. Each tab starts with a window from the top of the current hour to 8 hours
 * later, with one-hour x steps. A preference is loaded once; temperature and humidity get modified
 * copies of it with their own scales. X-range, date-range and x-unit changes are passed to all
 * three graphs, but preference changes reach only the gas graph. setGraphSensor must run before
 * setGraphValues, which reads the sensor it stores.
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

public class GroupGraphicsTabbedPane extends JTabbedPane{
	private GroupGraphicsPanel gasGraph;
	private GroupGraphicsPanel tempGraph;
	private GroupGraphicsPanel rhGraph;
	
	private PreferenceData preference;
	
	private OzoneSensor sensor;
	
	private AeroQualMainFrame parent;
	
	private Vector sensorList;
	
	public GroupGraphicsTabbedPane(AeroQualMainFrame parent, Vector sensorList){
		super();
		// Exceptions from building the tabs are printed, not thrown, so the constructor always
		// returns.
		try{
			this.parent = parent;
			this.sensorList = sensorList;
			initComp();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initComp() throws Exception{
		try {		
			preference = PreferenceDialog.loadPreference();
			// The unit is forced to "ppm" whether the preference loads or the fallback is used.
			preference.setUnitName("ppm");
		} catch (Exception e) {
			// Fallback preference used when loading fails.
			preference = new PreferenceData(9, 0, 5, 0, Color.red);
			preference.setUnitName("ppm");
		}	
		/*draw the graphic to lookup */
		buildGasPanel();
		buildTempPanel();
		buildRhPanel();
		add("Gas Concentration", gasGraph);
		add("Temperature", tempGraph);
		add("Relative Humidity", rhGraph);
	}
	
	
	/**Build a panel to show graph.
	 * 
	 */
	private void buildGasPanel() {
		// Minutes, seconds and milliseconds are zeroed, so 14:37:12.345 becomes 14:00:00.000 and
		// the window runs to 22:00 (28800000 ms is 8 hours; 3600000 ms is one hour).
		Calendar startCal = Calendar.getInstance();
		startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        
        long start = startCal.getTimeInMillis();
		gasGraph = new GroupGraphicsPanel(parent, start+28800000, start,
									3600000, 200, 0, 50, sensorList);
		gasGraph.setDefaultConfig(preference);

		gasGraph.setXLabelName("Hours");
        gasGraph.setColor(Color.blue);
	}
	
	/**Build a panel to show temperature graph.
	 * 
	 */
	
	private void buildTempPanel(){
		Calendar startCal = Calendar.getInstance();
		startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        
        long start = startCal.getTimeInMillis();
		tempGraph = new GroupGraphicsPanel(parent, start+28800000, start,
				3600000, 2000, 0, 500, sensorList);
		// The temperature settings are applied to the object myClone returns, not to the shared
		// preference that the gas graph uses.
		PreferenceData temp = preference.myClone();
		// The temperature axis runs from -40 to 100 in steps of 10, labelled with the preference's
		// temperature unit.
		temp.setScaleMax(100);
		temp.setScaleMin(-40);
		temp.setUnit(10);
		temp.setUpLimited(200);
		temp.setBottomLimited(200);
		temp.setExtAlarmHi(200);
		temp.setExtAlarmLo(200);
		temp.setUnitName(temp.getTempUnit());
		tempGraph.setDefaultConfig(temp);
		
		tempGraph.setColor(Color.blue);
		tempGraph.setGraphName("Temperature");
		
		// Y labels show exactly one fraction digit, so 20 prints as "20.0" and 23.46 as "23.5".
		NumberFormat formatter =NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
		tempGraph.setYNumberFormat(formatter);
	}
	
	/**Build a panel to show relative humidity graph.
	 * 
	 */
	private void buildRhPanel(){
		Calendar startCal = Calendar.getInstance();
		startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        
        long start = startCal.getTimeInMillis();
		rhGraph = new GroupGraphicsPanel(parent, start+28800000, start,
				3600000, 2000, 0, 500, sensorList);
		PreferenceData config = preference.myClone();
		// The humidity axis runs from 0 to 100 in steps of 10, labelled "%".
		config.setScaleMax(100);
		config.setScaleMin(0);
		config.setUnit(10);
		config.setUpLimited(200);
		config.setBottomLimited(200);
		config.setExtAlarmHi(200);
		config.setExtAlarmLo(200);
		config.setUnitName("%");
		rhGraph.setDefaultConfig(config);
		
		rhGraph.setColor(Color.blue);
		rhGraph.setGraphName("Relative Humidity");
		
		NumberFormat formatter =NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
		rhGraph.setYNumberFormat(formatter);
	}
	
	/**Refresh this graph pane.
	 * 
	 */
	public void refreshGraph(){
		// Only the gas graph takes the current preference again; the other two keep their settings
		// from construction.
		gasGraph.setDefaultConfig(preference);
		gasGraph.repaint();
	}

	/**Add a new point to the panel.
	 * @param od
	 */
	public void addNewPointToGraph(OzoneData od) {
		gasGraph.addNewPoint(od.getTimeStamp(), od.getOzone());
		
		// Temperature and RH arrive in tenths. The float cast makes the division fractional, so
		// 235 becomes 23.5.
		tempGraph.addNewPoint(od.getTimeStamp(), (float)od.getTemp()/10);
		rhGraph.addNewPoint(od.getTimeStamp(), (float)od.getRH()/10);
	}


	/**
	 * @param preference the preference to set
	 */
	public void setPreference(PreferenceData preference) {
		// The new preference reaches only the gas graph.
		this.preference = preference;
		gasGraph.setDefaultConfig(preference);
		repaint();
	}
	


	/** Set the minimum and maximum x values of all graphs.
	 * @param min
	 * @param max
	 */
	public void setGraphMinMaxX(long min, long max){
		// All three graphs share one time window.
		gasGraph.setMinX(min);
		gasGraph.setMaxX(max);
		tempGraph.setMinX(min);
		tempGraph.setMaxX(max);
		rhGraph.setMinX(min);
		rhGraph.setMaxX(max);
		repaint();
	}
	
	/** Set the date range which is displayed in the x-axis lable.
	 * @param dateRange
	 */
	public void setGraphDateRange(String dateRange){
		gasGraph.setDateRange(dateRange);
		tempGraph.setDateRange(dateRange);
		rhGraph.setDateRange(dateRange);
	}
	
	/** Change the graph x axis value and lable.
	 * @param newValue
	 * @param newLableValue
	 */
	public void setGraphXAxisChange(long newValue, String newLableValue){
		gasGraph.setXUnit(newValue);
		gasGraph.setXLabelName(newLableValue);
		tempGraph.setXUnit(newValue);
		tempGraph.setXLabelName(newLableValue);
		rhGraph.setXUnit(newValue);
		rhGraph.setXLabelName(newLableValue);
	}
	
	/**Set graph values.
	 * @param times
	 * @param gasValues
	 * @param tempValues
	 * @param rhValues
	 */
	public void setGraphValues(Vector times, Vector gasValues, Vector tempValues, Vector rhValues){
		gasGraph.setXYValues(times, gasValues);
		// For sensors where isS900Base() is true, the temperature and humidity graphs get empty
		// vectors, which blanks them.
		if(!sensor.isS900Base()){
			tempGraph.setXYValues(times, tempValues);
			rhGraph.setXYValues(times, rhValues);
		}else{
			tempGraph.setXYValues(new Vector(), new Vector());
			rhGraph.setXYValues(new Vector(), new Vector());
		}
		
		repaint();
	}
	
	/**Set a sensor to panel.
	 * 
	 * @param ozoneSensor
	 */
	public void setGraphSensor(OzoneSensor ozoneSensor){
		sensor = ozoneSensor;
		// The title uses the sensor's toString(), while the other two titles use its port name.
		gasGraph.setGraphName("Concentration-" + sensor);
		// The sensor's display type sets how many fraction digits the gas values show.
		gasGraph.setFractionDigits(ozoneSensor.getDisplayType());
		
		tempGraph.setGraphName("Temperature - " + sensor.getPortName());
		rhGraph.setGraphName("Relative Humidity - " + sensor.getPortName());
	}
	
}
