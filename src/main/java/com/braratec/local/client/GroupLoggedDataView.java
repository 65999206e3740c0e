/*
 * Shows one sensor group's logged gas, temperature and humidity readings as three tabbed graphs in
 * an internal window, with controls for the time range, the X-axis unit and which port to show.
 * Construction builds the graph tabs first and then the control panel. Apply, Enter in any date or
 * time field, or removing a sensor runs doApply, which sets the range on all three graphs and then
 * calls fetchData to reload them from the RMI server. Temperature and humidity are taken from the
 * same OzoneData records as the gas value, divided by ten and stored in clones' ozone field, so
 * one graph type plots all three. Live readings pushed through addOzoneData follow the same split.
 */
package com.braratec.local.client;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.GroupGraphicsPanel;
import com.braratec.local.client.util.PreferenceData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class GroupLoggedDataView extends JInternalFrame {

	/**
	 * Each of the three graphs gets the same time range, X unit and label changes, so any new
	 * graph must be added to doApply, doTimeUnitChange and fetchData as well.
	 */
	private GroupGraphicsPanel gasGroupGraph;
	private GroupGraphicsPanel tempGroupGraph;
	private GroupGraphicsPanel rhGroupGraph;
    	private int rows = 0;
	private JFileChooser chooser = new JFileChooser();

	/**
	 * Loaded in initComponents before buildGraphPanel reads it; if loading throws, a default with
	 * unit "ppm" is used instead.
	 */
	private PreferenceData preference;

	private AeroQualMainFrame parent;

	private JMenuItem menuItem;

	/** <code>JTabbedPane</code> as graphics panel.*/
	private JTabbedPane graphPanel;

	private JLabel expanedLabel;

	private ResourceBundle resources;
	/**
	 * Group members shown in the port list and fetched one by one when "Group all ports" is
	 * chosen; removeGroupSensor takes entries out of this Vector.
	 */
	private Vector sensorGroup;
	/**
	 * The sensor whose group this window shows; it supplies the title, the group id for
	 * isGroupMenber and the graph-view flag cleared on close.
	 */
	private OzoneSensor sensor;

	/** <code>JFormattedTextField</code> of the from date.*/
	private JFormattedTextField fromDateField;

	/** <code>JFormattedTextField</code> of the from time.*/
	private JFormattedTextField fromTimeField;

	/** <code>JFormattedTextField</code> of the to date.*/
	private JFormattedTextField toDateField;

	/** <code>JFormattedTextField</code> of the to time.*/
	private JFormattedTextField toTimeField;

	/** <code>SimpleDateFormatter</code> of the date string.*/
	private SimpleDateFormat dateFormater;

	/** <code>SimpleDataFormatter</code> of the time string.*/
	private SimpleDateFormat timeFormater;

	/** <code>JComboBox</code> of the graph X unit scale.*/
	private JComboBox scaleBox;

	/** <code>JComboBox</code> of the sensor id.*/
	private JComboBox sensorComboBox;

	/** <code>JButton</code> of the apply */
	protected JButton applyButton;

    /** RMI server */
    private RMILocalServer localServer;

    /**
     * Formats both ends of the range into the caption that doApply hands to every graph.
     */
    private SimpleDateFormat df = new SimpleDateFormat( "dd MMM yy HH:mm" );


	/** Constructs a GroupLoggedDataView object. */
	public GroupLoggedDataView(AeroQualMainFrame parent, Vector sensorGroup, OzoneSensor sensor) {
		// Arguments are title, resizable, closable, maximizable and iconifiable, so the frame
		// starts non-resizable, is made resizable below, and can never be maximized.
		super ("", false, true, false, true);
		// Any exception during construction is only printed, so a frame can be left half built and
		// still open.
		try {
			this.parent = parent;
            localServer = parent.getRMILocalServer();
			this.sensorGroup = sensorGroup;
			this.sensor = sensor;
			this.resources = parent.getResourceBundle();
			// initComponents must run before setPreference, because setPreference uses
			// gasGroupGraph and graphPanel, which it creates.
			initComponents();
			setPreference(this.preference);
			setSize(500,600);
			setResizable(true);
			// pack resizes the frame to its preferred size, replacing the 500 by 600 set just
			// before.
			pack();
			show();
		}
		catch (Exception ex) {
            ex.printStackTrace();
		}
	}

	/** Initializes GUI compenents. */
	private void initComponents() {
		/* Initializes the format of date and time strings. */
		dateFormater = new SimpleDateFormat("dd MMM yy");
		timeFormater = new SimpleDateFormat("HH:mm:ss");

		// sensor.toString() names the group in both the title and the window menu entry.
		this.setTitle("Logged data view of group " + sensor.toString());
		setFrameIcon(new ImageIcon(this.getClass().getResource("/resources/group.GIF")));

            menuItem = new JMenuItem ("Logged data view of Group " + sensor.toString());

   		// The window menu entry lets the user bring this frame back into focus.
   		menuItem.addActionListener(new ActionListener() {

       		public void actionPerformed (ActionEvent evt) {
            	setFrameSelected(true);
       		}
    	});

    	// add to window menu of MainFrame
    	parent.addWindowMenuItem (menuItem);

		// load preference
		try {
			// Preference must be set here, before buildGraphPanel, which configures and clones it.
			this.preference = PreferenceDialog.loadPreference();
		} catch (Exception ex) {
			this.preference = new PreferenceData(9, 0, 5, 0, Color.red);
			this.preference.setUnitName("ppm");
		}

		// Closing the frame clears the sensor's open flag and removes the menu entry via
		// performClose.
		addInternalFrameListener(new InternalFrameAdapter() {
            		public void internalFrameClosed(InternalFrameEvent e) {
                		performClose();
            		}

            		public void internalFrameActivated(InternalFrameEvent ie){
            			setFrameSelected(true);
            		}
        	});

		getContentPane().setLayout(new GridBagLayout());
		// buildGraphPanel runs before buildTopPanel, so the graphs exist before any control that
		// triggers doApply is created.
		buildGraphPanel();
		/* Adds graphPanel */
		getContentPane().add(graphPanel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		/* Adds topPanel */	
		getContentPane().add(buildTopPanel(),
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	/** Builds the topPanel that contains all the options of graph
	* presentation.
	* Such as time range, scale unit, */
	private JPanel buildTopPanel() {
		// Children are added in order because buildToPanel reads the value set in buildFromPanel;
		// swapping them would hit a null from date.
		JPanel myPanel = new JPanel();
		myPanel.setBorder(
				new TitledBorder(resources.getString("history.frame.view.range.title")));
		myPanel.setLayout(new GridBagLayout());

		/* Adds FromPanel */
		myPanel.add(buildFromPanel(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		/* Adds ToPanel */
		myPanel.add(buildToPanel(),
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));

		/* Adds scale panel */
		myPanel.add(buildScalePanel(),
				new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		/* Adds the Sensor Id panel */
		myPanel.add(buildSensorIdPanel(),
				new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));

		/* Adds button panel */
		myPanel.add(buildButtonPanel(),
				new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		return myPanel;
	}

	/** Builds fromPanel. */
	private JPanel buildFromPanel() {
		JPanel myPanel = new JPanel();
		myPanel.setBorder(new TitledBorder(
				resources.getString("history.frame.view.range.from")));
		myPanel.setLayout(new GridBagLayout());

		// The field holds a whole Date but dateFormater shows only its day, month and year part.
		fromDateField = new JFormattedTextField(dateFormater);
        	fromDateField.setToolTipText(resources.getString("history.frame.date.tooltip"));
		fromDateField.setColumns(8);
		/* Sets the default date */
        	OzoneData oz = null;
        	// A failing server call is ignored and leaves oz null, which falls back to the current
        	// clock below.
        	try {
				oz = localServer.findLatestOzoneData();
        	}    
        	catch (Exception ex) {
        	}    
		Date now = Calendar.getInstance().getTime();
        	Date date;
        	// Without stored data the start is the current hour with minutes and seconds cleared,
        	// minus 8 hours; at 14:37:12 this gives 06:00:00.
        	if (oz == null) {
            	Calendar cal = Calendar.getInstance();
        		cal.set(Calendar.MINUTE, 0);
        		cal.set(Calendar.SECOND, 0);
        		cal.set(Calendar.MILLISECOND, 0);
        		date = cal.getTime();
        		date.setTime(date.getTime() - 28800000); // 8 hrs
        	}
        	else {
        		// With stored data the range ends at the latest reading's timestamp and starts 8
        		// hours before it.
        		date = new Date (oz.getTimeStamp() - 28800000); // 8 hrs
        	}
		fromDateField.setValue(date);

		fromTimeField = new JFormattedTextField(timeFormater);
        	fromTimeField.setToolTipText(resources.getString("history.frame.time.tooltip"));
		// Time and date fields share one Date; getDateRange later joins the date part of one with
		// the time part of the other.
		fromTimeField.setValue(date);

		// Pressing Enter in any of the four range fields reloads the graphs.
		fromDateField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doApply();
			}
		});
		fromTimeField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doApply();
			}
		});

		myPanel.add(fromDateField,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		myPanel.add(fromTimeField,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		return myPanel;
	}

	/** Builds toPanel. */
	private JPanel buildToPanel() {
		JPanel myPanel = new JPanel();
		myPanel.setBorder(new TitledBorder(
				resources.getString("history.frame.view.range.to")));
		myPanel.setLayout(new GridBagLayout());

		/* Sets the default date */
		Date fromDate = (Date) fromDateField.getValue();
		/* Sets the default date */
		Date toDate = new Date(fromDate.getTime() + 28800000);
		
		toDateField = new JFormattedTextField(dateFormater);
        	toDateField.setToolTipText(resources.getString("history.frame.date.tooltip"));
		toDateField.setValue(toDate);
		toDateField.setColumns(8);

		toTimeField = new JFormattedTextField(timeFormater);
        	toTimeField.setToolTipText(resources.getString("history.frame.time.tooltip"));
		toTimeField.setValue(toDate);

		toDateField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doApply();
			}
		});
		toTimeField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doApply();
			}
		});

		myPanel.add(toDateField,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		myPanel.add(toTimeField,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		return myPanel;
	}

	/** Builds scalePanel. */
	private JPanel buildScalePanel() {
		JPanel myPanel = new JPanel();
		myPanel.setBorder(new TitledBorder(
				resources.getString("history.graph.frame.timeunit.label")));
		myPanel.setLayout(new GridBagLayout());

		scaleBox = new JComboBox();
		scaleBox.addItem(resources.getString("label.days"));
		scaleBox.addItem(resources.getString("label.hours"));
		scaleBox.addItem(resources.getString("label.quarters"));
		scaleBox.addItem(resources.getString("label.minutes"));
		// Index 1 is hours, which matches the one-hour X unit and hours label the graphs are
		// created with.
		scaleBox.setSelectedIndex(1);
		// Changing the scale only changes the axis unit and label; it does not refetch data.
		scaleBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doTimeUnitChange();
			}
		});
		myPanel.add(scaleBox,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		return myPanel;
	}

	/** Builds the button panel on the bottom of the layout. */
	private JPanel buildButtonPanel() {
		JPanel myPanel = new JPanel();
		myPanel.setLayout(new GridBagLayout());

		applyButton = new JButton(resources.getString("button.apply"));
        	applyButton.setToolTipText(resources.getString("history.graph.frame.apply.tooltip"));
		applyButton.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent evt) {
    				doApply();
    			}
		});

		JButton closeButton = new JButton(resources.getString("button.close"));
        	closeButton.setToolTipText(resources.getString("button.close.tooltip"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// dispose closes the frame, which fires internalFrameClosed and so runs
				// performClose.
				dispose();
			}
		});

		myPanel.add(applyButton,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		myPanel.add(closeButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));

		// Makes Enter anywhere in the frame not otherwise handled press Apply.
		getRootPane().setDefaultButton(applyButton);	
		return myPanel;
	}

	/** Builds the sensor id panel. */
	protected JPanel buildSensorIdPanel() {
        	JPanel sensorIdPanel = new JPanel();
		sensorIdPanel.setBorder(new TitledBorder("Port List"));
		sensorIdPanel.setLayout(new GridBagLayout());
		sensorComboBox = new JComboBox();
		setupSensorBox();
		sensorIdPanel.add(sensorComboBox, new GridBagConstraints(0, 0, 1, 1, 1.0,
								0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL,
								new Insets(5, 5, 5, 5), 0, 0 ));        
    
        	return sensorIdPanel;
    	}	

	private void setupSensorBox() {

		// Index 0 is this text entry; fetchData treats index 0 as all ports and casts every other
		// entry to OzoneSensor.
		sensorComboBox.addItem("Group all ports");
		for (int i=0; i<sensorGroup.size(); i++) {
			SensorData sensor = (SensorData) sensorGroup.elementAt(i);
			sensorComboBox.addItem(sensor);
		}
	}

	/** Build the panel for showing the graphs. */
	private void buildGraphPanel() {
		/* Initializes the panel for showing graph. */
		graphPanel = new JTabbedPane();
		/* The graphs initially span the eight hours starting now. */
		Date now = Calendar.getInstance().getTime();
		// The three graphs start at now and end 8 hours later, with an X unit of 3600000 ms, one
		// hour; doApply replaces this range later.
		long time = now.getTime();
		// The three floats for each graph match the scale max, min and unit set in its config; for
		// temperature that is 100, -40 and 10.
		gasGroupGraph = new GroupGraphicsPanel(parent, time + 28800000, time, 3600000, 200f, 0f, 50f, sensorGroup);
		gasGroupGraph.setDefaultConfig(preference);
		gasGroupGraph.setXLabelName(resources.getString("label.hours"));
		gasGroupGraph.setBorder(new BevelBorder(BevelBorder.RAISED));

		/** Temperature graph */
		tempGroupGraph = new GroupGraphicsPanel(parent, time + 28800000, time, 3600000, 100f, -40f, 10f, sensorGroup);
		// Temperature and humidity settings go onto clones of the preference, each with its own
		// unit name, alarm limits and scale.
		PreferenceData p1 = preference.myClone();
		p1.setUnitName("C");
		p1.setExtAlarmHi(200f);
		p1.setExtAlarmLo(-100f);
		p1.setScaleMin(-40f);
		p1.setScaleMax(100f);
		p1.setUnit(10f);
		tempGroupGraph.setDefaultConfig(p1);
		tempGroupGraph.setGraphName("Temperature");
		tempGroupGraph.setXLabelName(resources.getString("label.hours"));
		tempGroupGraph.setYLabelName("C");

		tempGroupGraph.setBorder(new BevelBorder(BevelBorder.RAISED));
		// One decimal place fits the tenths produced when raw temperature and humidity values are
		// divided by ten.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
		this.tempGroupGraph.setYNumberFormat(formatter);

		/** Relative humidity graph */
		rhGroupGraph = new GroupGraphicsPanel(parent, time + 28800000, time, 3600000, 100f, 0f, 10f, sensorGroup);
		p1 = preference.myClone();
		p1.setUnitName("%");
		p1.setExtAlarmHi(200f);
		p1.setExtAlarmLo(-10f);
		p1.setScaleMin(0f);
		p1.setScaleMax(100f);
		p1.setUnit(10f);
		rhGroupGraph.setDefaultConfig(p1);
		rhGroupGraph.setGraphName("Relative Humidity");
		rhGroupGraph.setXLabelName(resources.getString("label.hours"));
		rhGroupGraph.setYLabelName("%");

		rhGroupGraph.setBorder(new BevelBorder(BevelBorder.RAISED));
		formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
		this.rhGroupGraph.setYNumberFormat(formatter);


		// Tab order here sets the order of the Gas, Temperature and Humidity tabs.
		graphPanel.add("Gas Concentration", this.gasGroupGraph);
		graphPanel.add("Temperature", this.tempGroupGraph);
		graphPanel.add("Relative Humidity", this.rhGroupGraph);

		validate();
		repaint();
    }


    /**
     * Appends one live reading: the gas graph gets it unchanged, while temperature and humidity go
     * in as clones whose ozone value is the raw reading divided by ten, so 235 becomes 23.5.
     */
    public void addOzoneData(OzoneData val) {
    	gasGroupGraph.addNewOzoneData(val);
		// Sensors for which isS900Base is true get no temperature or humidity points.
		if (!parent.isS900Base(val.getSensorId())) {
			OzoneData tempData = val.myClone();
			tempData.setOzone((float) val.getTemp()/10f);
			tempGroupGraph.addNewOzoneData(tempData);

			OzoneData rhData = val.myClone();
			rhData.setOzone((float) val.getRH()/10f);
			rhGroupGraph.addNewOzoneData(rhData);
		}
	}

	/**
	 * True when the given id equals the group id of this window's sensor.
	 */
	public boolean isGroupMenber(int groupId) {
		return sensor.getGroupId() == groupId;
	}

	public void removeGroupSensor(OzoneSensor sensor) {
		// Rebuilding the list leaves the first entry, "Group all ports", selected, so the refetch
		// in doApply covers every remaining member.
		sensorGroup.removeElement(sensor);
		sensorComboBox.removeAllItems();
		setupSensorBox();	
		doApply();
		repaint();
	}

	/** Starts fetching data configured by the from date and to date,
	* then presents them on the group graphs.
	*/
	private void doApply()  {
		/* Gets the from date */
		Date fromDate = getDateRange(fromDateField, fromTimeField);
		Date toDate = getDateRange(toDateField, toTimeField);


		long from = fromDate.getTime();
		long to = toDate.getTime();

		String dateRange = resources.getString("history.frame.view.range.from") +
                       " " +
                       df.format(fromDate) +
                       " " +
                       resources.getString("history.frame.view.range.to") +
                       " " + df.format(toDate);
	
		gasGroupGraph.setDateRange(dateRange);
		gasGroupGraph.setMaxX(to);
		gasGroupGraph.setMinX(from);

		tempGroupGraph.setDateRange(dateRange);
		tempGroupGraph.setMaxX(to);
		tempGroupGraph.setMinX(from);

		rhGroupGraph.setDateRange(dateRange);
		rhGroupGraph.setMaxX(to);
		rhGroupGraph.setMinX(from);

		// Runs last so the graphs already hold the new range when the data arrives.
		fetchData(from, to);
	}



	/** Calculates the X unit according the time scale unit. */
	private void doTimeUnitChange() {
		// The label is the selected item's text, so the label follows the chosen unit.
		gasGroupGraph.setXUnit(getScaledUnit());
		gasGroupGraph.setXLabelName((String)scaleBox.getSelectedItem());

		tempGroupGraph.setXUnit(getScaledUnit());
		tempGroupGraph.setXLabelName((String)scaleBox.getSelectedItem());

		rhGroupGraph.setXUnit(getScaledUnit());
		rhGroupGraph.setXLabelName((String)scaleBox.getSelectedItem());

	}

	/** Calculates the scaled X unit. */
	private long getScaledUnit() {
		// Maps the list index to milliseconds; index 1 gives 1000*60*60 = 3600000, and the cast to
		// long keeps the day value 86400000 from being computed in int.
		switch (scaleBox.getSelectedIndex()) {
		case 0:
		return (long)1000 * 60 * 60 * 24; // day
		case 1:
		return (long)1000 * 60 * 60;	// hour
		case 2:
		return (long)1000 * 60 * 15;	// quarter
		case 3:
		return (long)1000 * 60;			// minute
		default:
		// Reached for an index other than 0 to 3, such as -1 when nothing is selected, giving
		// 360000 ms.
		return (long)1000 * 60 * 60 / 10; // hour / 10
		}
	}

	/** Gets the current specific date based on the date field and the time field. */
	private Date getDateRange(JFormattedTextField dateField,
                             JFormattedTextField timeField) {
		// Each field holds a full Date; only the day part of the date field and the clock part of
		// the time field are used.
		Date date = (Date) dateField.getValue();
		Date time = (Date) timeField.getValue();

        	Calendar dateCal = Calendar.getInstance();
        	Calendar timeCal = Calendar.getInstance();
        	dateCal.setTime(date);
        	timeCal.setTime(time);
        	// Copies hours, minutes and seconds from the time field onto the date field's day and
        	// clears the milliseconds, so 14:00:00 on the from day gives that day at 14:00:00.000.
        	dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        	dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        	dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        	dateCal.set(Calendar.MILLISECOND, 0);
        	return dateCal.getTime();
	}

	/** Fetches the data suitable for showing on the graph. */
	private void fetchData(long from, long to) {
	try {
		// Clearing first keeps points from an earlier range or port out of the new view.
		gasGroupGraph.clearGraphData();
		tempGroupGraph.clearGraphData();
		rhGroupGraph.clearGraphData();

		// Index 0 fetches each group member in turn; if one server call throws, members before it
		// stay plotted and the rest are skipped.
		if (sensorComboBox.getSelectedIndex() == 0) {
			for (int i=0; i<sensorGroup.size(); i++) {
				OzoneSensor sensor = (OzoneSensor) sensorGroup.elementAt(i);
				Vector graphData = localServer.findOzoneByDateID(from, to, sensor.getSensorId());
				gasGroupGraph.setOzoneDataBySensor(graphData, sensor.getSensorId());
				if (!parent.isS900Base(sensor.getSensorId())) {
					processTempRHData(graphData, sensor.getSensorId());
				}
			}
		}
		else {
			// Any other index is a single port, fetched by its sensor id only.
			OzoneSensor sensor = (OzoneSensor) sensorComboBox.getSelectedItem();
			Vector graphData = localServer.findOzoneByDateID(from, to, sensor.getSensorId());
			gasGroupGraph.setOzoneDataBySensor(graphData, sensor.getSensorId());
			if (!parent.isS900Base(sensor.getSensorId())) {
				processTempRHData(graphData, sensor.getSensorId());
			}
		}

	}
	catch (Exception ex) {
		ex.printStackTrace();
		// Server or cast failures are printed and shown to the user as a message dialog.
		JOptionPane.showMessageDialog(this, ex.getMessage());
	}
	}

	/* get temperature and relative humidity data from ozone array and save in separate vectors */
	private void processTempRHData(Vector graphData, int sensorID) {
		// Builds two lists parallel to graphData, one clone per record for each, with ozone
		// replaced by temperature or humidity divided by ten.
		Vector tempData = new Vector();
		Vector rhData = new Vector();
		for (int i=0; i<graphData.size(); i++) {
			OzoneData data = (OzoneData) graphData.elementAt(i);
			OzoneData tData = data.myClone();
			OzoneData rhData2 = data.myClone();
			tData.setOzone((float) data.getTemp()/10f);
			tempData.addElement(tData);
			rhData2.setOzone((float) data.getRH()/10f);
			rhData.addElement(rhData2);
		}
		// Both graphs get the lists under the same sensor id as the gas data, so each port's lines
		// line up across tabs.
		tempGroupGraph.setOzoneDataBySensor(tempData, sensorID);
		rhGroupGraph.setOzoneDataBySensor(rhData, sensorID);
	}


	/**
	 * Only the gas graph takes the new preference; the temperature and humidity graphs keep the
	 * clones built in buildGraphPanel.
	 */
	public void setPreference(PreferenceData preference) {
		this.preference = preference;
		gasGroupGraph.setDefaultConfig(preference);
		graphPanel.repaint();
	}
	/**
	 * Runs on close and clears the sensor's graph-view flag.
	 */
	private void performClose() {
		sensor.setGraphViewOpened(false);
		parent.removeWindowMenuItem (menuItem);
	}
	public void setFrameSelected(boolean value) {
		try	{
			// setSelected can throw PropertyVetoException; it is ignored, leaving the selection
			// unchanged.
			setSelected(value);
	
		}catch (Exception ex){}
    }
}
