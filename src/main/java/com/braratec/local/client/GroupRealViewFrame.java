/*
 * Shows live readings for a sensor group in an internal frame with three tabbed graphs: gas
 * concentration, temperature and relative humidity. The constructor stores the main frame, the
 * sensor group vector and the sensor named in the title. It then builds the window, adds a
 * Window-menu entry and applies the loaded preferences. Callers push each incoming reading through
 * addOzoneData, which always feeds the gas graph and, for sensors not reported as S900 base, also
 * the temperature and humidity graphs. Closing the frame clears the sensor's real-view flag and
 * removes the menu entry.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.GroupGraphicsPanel;
import com.braratec.local.client.util.PreferenceData;
import com.braratec.util.OzoneData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class GroupRealViewFrame extends JInternalFrame{
	private GroupGraphicsPanel gasGroupGraph;
	private GroupGraphicsPanel tempGroupGraph;
	private GroupGraphicsPanel rhGroupGraph;

	private JFileChooser chooser = new JFileChooser();
	
	private PreferenceData preference;
	private AeroQualMainFrame parent;
	private JMenuItem menuItem;
	private JTabbedPane graphPanel;
	private JLabel expanedLabel;
	
	private ResourceBundle resources;
	
	private Vector sensorGroup;
	private OzoneSensor sensor;
	
	public GroupRealViewFrame(AeroQualMainFrame parent, Vector sensorGroup, OzoneSensor sensor){
		// The title stays empty until initComponents sets it; the frame starts closable and
		// iconifiable but not resizable or maximizable, and resizing is switched on further down.
		super("",false, true, false, true);
		try{
			this.parent = parent;
			this.sensorGroup = sensorGroup;
			this.sensor = sensor;
			
			resources = parent.getResourceBundle();
			initComponents();
			// Must follow initComponents, because that call loads preference and creates
			// gasGroupGraph and graphPanel, all of which setPreference uses.
			setPreference(preference);
			setSize(500, 600);
			setResizable(true);
			// pack sizes the frame to its preferred layout size, so it replaces the 500 by 600
			// size set just above.
			pack();
			show();
		}catch(Exception e){
			// Any failure while building is only printed, so the frame may be left partly built.
			e.printStackTrace();
		}
	}
	
	private void initComponents(){
		setTitle("Group Real Time View"+" - "+sensor.toString());
		setFrameIcon(new ImageIcon(getClass().getResource("/resources/group.GIF")));
		menuItem = new JMenuItem("Group Real Time View"+ " - "+sensor.toString());
		// Choosing this Window-menu entry selects the frame, bringing it forward.
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setFrameSelected(true);
			}
		});
		parent.addWindowMenuItem(menuItem);
		
		// Preferences must be loaded before buildGraphPanel, which bases the temperature and
		// humidity settings on them; if loading throws, a default with red colour and a ppm unit
		// name is used instead.
		try{
			preference = PreferenceDialog.loadPreference();
		}catch(Exception e){
			preference = new PreferenceData(9, 0, 5, 0, Color.red);
			preference.setUnitName("ppm");
		}
		
		// Closing runs performClose to undo the menu entry and the flag; activation selects the
		// frame through the same helper the menu item uses.
		addInternalFrameListener(new InternalFrameAdapter(){
			public void internalFrameClosed(InternalFrameEvent e){
				performClose();
			}

			public void internalFrameActivated(InternalFrameEvent e){
				setFrameSelected(true);
			}
		});
		
		getContentPane().setLayout(new GridBagLayout());
		
		buildGraphPanel();
		
		getContentPane().add(graphPanel,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(5, 5, 5, 5), 0, 0));
		
	}
	
	private void buildGraphPanel(){
	
		graphPanel = new JTabbedPane();
		// These steps truncate the current time to the start of the hour, so 14:37:12.345 becomes
		// 14:00:00.000.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long end_x = calendar.getTimeInMillis();
		// start_x lies 8 hours after end_x: at 14:00, start_x is 22:00 and end_x is 14:00. All
		// three graphs get this same pair and the same step of 3600000, which is one hour in
		// milliseconds.
		long start_x = end_x + (8L * 60L * 60L * 1000L); //set start date 8 hours ahead
		gasGroupGraph = new GroupGraphicsPanel(parent, start_x, end_x, 3600000, 200, 0, 50,  sensorGroup);
		gasGroupGraph.setDefaultConfig(preference);
		gasGroupGraph.setXLabelName(resources.getString("label.hours"));
	    gasGroupGraph.setBorder(new BevelBorder(BevelBorder.LOWERED));
	    
		tempGroupGraph = new GroupGraphicsPanel(parent, start_x, end_x, 3600000, 100, -40, 10, sensorGroup);
		// The unit, alarm and scale setters below act on the object returned by myClone, not on
		// preference itself.
		PreferenceData tempData =  preference.myClone();
		tempData.setUnitName("C");
		tempData.setExtAlarmHi(200);
		tempData.setExtAlarmLo(-100);
		tempData.setScaleMin(-40);
		tempData.setScaleMax(100);
		tempData.setUnit(10);
		tempGroupGraph.setDefaultConfig(tempData);
		tempGroupGraph.setGraphName("Temperature");
		tempGroupGraph.setXLabelName(resources.getString("label.hours"));
		tempGroupGraph.setYLabelName("C");
	    tempGroupGraph.setBorder(new BevelBorder(BevelBorder.LOWERED));
	    
	    // One fixed decimal place, so a value of 21 is shown as 21.0.
	    NumberFormat tempNF = NumberFormat.getInstance();
	    tempNF.setMaximumFractionDigits(1);
	    tempNF.setMinimumFractionDigits(1);
	    tempGroupGraph.setYNumberFormat(tempNF);
	    
	    rhGroupGraph = new GroupGraphicsPanel(parent, start_x, end_x, 3600000, 100, 0, 10, sensorGroup);
	    PreferenceData rhData = preference.myClone();
	    rhData.setUnitName("%");
	    rhData.setExtAlarmHi(200);
	    rhData.setExtAlarmLo(-10);
	    rhData.setScaleMin(0);
	    rhData.setScaleMax(100);
	    rhData.setUnit(10);
		rhGroupGraph.setDefaultConfig(rhData);
	    rhGroupGraph.setGraphName("Relative Humidity");
		rhGroupGraph.setXLabelName(resources.getString("label.hours"));
		rhGroupGraph.setYLabelName("%");
	    rhGroupGraph.setBorder(new BevelBorder(BevelBorder.LOWERED));
	    
	    NumberFormat rhNF = NumberFormat.getInstance();
	    rhNF.setMaximumFractionDigits(1);
	    rhNF.setMinimumFractionDigits(1);
	    rhGroupGraph.setYNumberFormat(rhNF);
	    
	    
	    // Tab order is gas, temperature, humidity, matching the build order above.
	    graphPanel.add("Gas Concentration", gasGroupGraph);
	    graphPanel.add("Temperature", tempGroupGraph);
	    graphPanel.add("Relative Humidity", rhGroupGraph);
	    
	    validate();
	    repaint();
	}
	
	/**
	 * Add ozone data to the graph
	 */
	public void addOzoneData(OzoneData ozone){
		// The gas graph receives every reading unchanged.
		gasGroupGraph.addNewOzoneData(ozone);
		
		//Temp and relative humidity should be calculated with multiplier of 0.1
		if (!parent.isS900Base(ozone.getSensorId())){
			// Runs only when the main frame reports the sensor as not S900 base. Each clone
			// carries the scaled value in its ozone field, so a raw temperature of 235 is plotted
			// as 23.5.
			OzoneData temp = ozone.myClone();
			temp.setOzone((float)ozone.getTemp()/10.0f);
			tempGroupGraph.addNewOzoneData(temp);
			
			OzoneData rh = ozone.myClone();
			rh.setOzone((float)ozone.getRH()/10.0f);
			rhGroupGraph.addNewOzoneData(rh);
		}
		
	}
	
	/////////PUBLIC METHODS/////////////////////////:
	
	public boolean isGroupMenber(int groupId){
		// Membership is judged only from the title sensor's group id, not from the sensorGroup
		// vector.
		return sensor.getGroupId() == groupId;
	}
	
	public void removeSensor(OzoneSensor sensor){
		// The same vector object was passed to each graph panel at construction; the repaint lets
		// the frame redraw after the removal.
		sensorGroup.removeElement(sensor);
		repaint();
	}
	
	/**
	 * Set preference values.
	 */
	public void setPreference(PreferenceData preference){
		// Only the gas graph is reconfigured; temperature and humidity keep the settings built in
		// buildGraphPanel.
		this.preference = preference;
		
		gasGroupGraph.setDefaultConfig(preference);
		graphPanel.repaint();
	}

	
	
	private void performClose(){
		// Clears the sensor's real-view flag and drops the Window-menu entry added in
		// initComponents.
		sensor.setRealViewOpened(false);
		parent.removeWindowMenuItem(menuItem);
	}
	
	public void setFrameSelected(boolean b){
		// setSelected can throw a veto exception; it is ignored, and the frame stays as it was.
		try{
			setSelected(b);
		}catch(Exception e){
		}
	}
}
