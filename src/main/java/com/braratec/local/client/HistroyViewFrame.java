/*
 * Lets the user pick a from/to date and time range for one sensor, loads its stored readings for
 * that range from the local server and plots them in a tabbed graph pane. The range fields are
 * built first and seeded from the latest stored reading. The graph pane is built afterwards from
 * those seeded values. Apply merges each date field with its time field, updates the range label
 * and x limits, queries the server and hands time, gas, temperature and humidity vectors to the
 * pane. The time-unit box rescales the x axis, and closing clears the sensor's graph-view flag and
 * removes its Window-menu entry.
 */
package com.braratec.local.client;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.GraphicsTabbedPane;
import com.braratec.local.client.util.PreferenceData;
import com.braratec.util.OzoneData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class HistroyViewFrame extends JInternalFrame{
	private JFormattedTextField  fromDateField;
	private JFormattedTextField  fromTimeField;
	private JFormattedTextField  toDateField;
	private JFormattedTextField  toTimeField;
	private SimpleDateFormat dateFormater;
	private SimpleDateFormat timeFormater;
	private JComboBox scaleBox;
	private JComboBox probBox;
	private GraphicsTabbedPane graphPane;
	private PreferenceData preference;
	private RMILocalServer localServer;
	private JMenuItem menuItem;
	private AeroQualMainFrame parent; 
	protected JButton applyButton;
	/**
	 * Formats the range label built in doApply: day, abbreviated month, two-digit year, hours and
	 * minutes.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("dd MMM yy HH:mm");
	private OzoneSensor sensor;
	
	private ResourceBundle resources;

	public HistroyViewFrame(AeroQualMainFrame parent, OzoneSensor sensor){
		// The frame is resizable, closable, maximizable and iconifiable.
		super("", true, true, true, true);
		this.parent = parent;
		this.sensor = sensor;
		resources = parent.getResourceBundle();
		localServer = parent.getRMILocalServer();
		
		try{
			initComponent();
			// setSelected can throw a veto exception; it is caught together with any build failure
			// and only printed.
			setSelected(true);
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void initComponent(){
		dateFormater = new SimpleDateFormat("dd MMM yy");
		timeFormater = new SimpleDateFormat("HH:mm:ss");
				
		setTitle(resources.getString("history.graph.frame.title")+" - "+sensor.getPortName());
		setFrameIcon(new ImageIcon(getClass().getResource("/resources/History16.gif")));
		menuItem = new JMenuItem(resources.getString("history.graph.frame.title")+" - "+sensor.getPortName());
		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setFrameSelected(true);
				// Choosing the Window-menu entry selects the frame and moves keyboard focus to
				// Apply.
				applyButton.requestFocus();
			}
		});
		parent.addWindowMenuItem(menuItem);
		
		addInternalFrameListener(new InternalFrameAdapter(){
			public void internalFrameClosed(InternalFrameEvent e){
				performClose();
			}

			public void internalFrameActivated(InternalFrameEvent e){
				setFrameSelected(true);
			}
		});
		
		// If loading preferences throws, a default with red colour and a ppm unit name is used.
		try{
			preference = PreferenceDialog.loadPreference();
		}catch(Exception e){
			preference = new PreferenceData(100, 50, 200, 0, Color.red);
			preference.setUnitName("ppm");
		}
		
		getContentPane().setLayout(new GridBagLayout());
		
		// Controls go in grid column 1, spanning two rows, and the graph in column 0.
		// buildTopPanel must run first because buildGraphPanel reads the values it puts into the
		// from and to date fields.
		getContentPane().add(buildTopPanel(), new GridBagConstraints(1, 0, 1, 2, 0, 1,
			GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		getContentPane().add(buildGraphPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		
		// Pressing Enter in the frame triggers Apply.
		getRootPane().setDefaultButton(applyButton);
				
		pack();
		show();
		
	}
	
	private JPanel buildTopPanel(){
		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.title")));
		panel.setLayout(new GridBagLayout());
		
		// buildFromPanel must be called before buildToPanel, which reads the value placed in
		// fromDateField to compute its default.
		panel.add(buildFromPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		
		panel.add(buildToPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		
		panel.add(buildScalePanel(), new GridBagConstraints(0, 3, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		
		panel.add(buildButtonPanel(), new GridBagConstraints(0, 4, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		
		return panel;
	}
	
	private JPanel buildFromPanel(){
		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.from")));
		panel.setLayout(new GridBagLayout());
		
		fromDateField = new JFormattedTextField(dateFormater);
		fromDateField.setToolTipText(resources.getString("history.frame.date.tooltip"));
		fromDateField.setColumns(8);
		
		OzoneData od = null;
		try{
			// Any server failure is swallowed and treated like having no stored reading.
			od = localServer.findLatestOzoneData();
		}catch(Exception e){}
		
		Date now = Calendar.getInstance().getTime();
		Date defaultFrom = null;
		// default range starts 8 hours before the latest data (or the current hour)
		if (od == null){
			// With no latest reading, the start is the current hour minus 8 hours, so at 14:37 it
			// becomes 06:00.
			final Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			defaultFrom = cal.getTime();
			defaultFrom.setTime(defaultFrom.getTime() - (8L * 60L * 60L * 1000L));
		}else{
			// Otherwise the start is exactly 8 hours before the latest reading's timestamp, with
			// its minutes and seconds kept.
			defaultFrom = new Date(od.getTimeStamp() - (8L * 60L * 60L * 1000L));
		}
		// The date and time fields hold the same Date object, and each formatter shows only its
		// part; getDateRange later merges the two parts back.
		fromDateField.setValue(defaultFrom);
		
		fromTimeField = new JFormattedTextField(timeFormater);		
		fromTimeField.setToolTipText(resources.getString("history.frame.time.tooltip"));
		fromTimeField.setValue(defaultFrom);
		
		panel.add(fromDateField, new GridBagConstraints(0, 0, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		panel.add(fromTimeField, new GridBagConstraints(0, 1, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		return panel;
	}
	
	private JPanel buildToPanel() {
		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.to")));
		panel.setLayout(new GridBagLayout());
		
		// The default end is 8 hours after the start. That is the latest reading's time, or the
		// current hour when there is none.
		final Date from = (Date) fromDateField.getValue();
		final Date defaultTo = new Date(from.getTime() + (8L * 60L * 60L * 1000L));
		
		toDateField = new JFormattedTextField(dateFormater);
		toDateField.setToolTipText(resources.getString("history.frame.date.tooltip"));
		toDateField.setValue(defaultTo);
		toDateField.setColumns(8);
		
		toTimeField = new JFormattedTextField(timeFormater);
		toTimeField.setToolTipText(resources.getString("history.frame.time.tooltip"));
		toTimeField.setValue(defaultTo);
		
		panel.add(toDateField, new GridBagConstraints(0, 0, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		panel.add(toTimeField, new GridBagConstraints(0, 1, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));		
		
		return panel;
	}
	
	private JPanel buildScalePanel() {
		final JPanel scalePanel = new JPanel();
		scalePanel.setBorder(new TitledBorder(resources.getString("history.graph.frame.timeunit.label")));
		scalePanel.setLayout(new GridBagLayout());
		
		scaleBox = new JComboBox();
		scaleBox.addItem(resources.getString("label.days"));
		scaleBox.addItem(resources.getString("label.hours"));
		scaleBox.addItem(resources.getString("label.quarters"));
		scaleBox.addItem(resources.getString("label.minutes"));
		// Hours is selected before the listener is attached, so no axis change fires while
		// graphPane is still unbuilt.
		scaleBox.setSelectedIndex(1);
		scaleBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				doTimeUnitChange();
			}
		});
		
		scalePanel.add(scaleBox, new GridBagConstraints(0, 0, 1, 1, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		return scalePanel;
	}
	
	private JPanel buildButtonPanel(){
		final JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		
		applyButton = new JButton(resources.getString("button.apply"));
		applyButton.setMnemonic('A');
		applyButton.setToolTipText(resources.getString("history.graph.frame.apply.tooltip"));
		applyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				doApply();
			}
		});
		
		final JButton closeButton = new JButton(resources.getString("button.close"));
		closeButton.setMnemonic('C');
		closeButton.setToolTipText(resources.getString("button.close.tooltip"));
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// dispose closes the frame, which fires internalFrameClosed and so runs
				// performClose.
				dispose();
			}
		});
		
		panel.add(applyButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 0), 0, 0));
		
		panel.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));
		
		getRootPane().setDefaultButton(applyButton);		
		
		return panel;
	}
				
	private JPanel buildGraphicsPanel(){
		final SaveableJPanel panel = new SaveableJPanel();
		
		final JLabel label = new JLabel(resources.getString("label.ozone"));
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setOpaque(true);
		label.setBackground(Color.lightGray);
		
		panel.addComponent(label);
		panel.addComponent(buildGraphPanel());
		
		return panel;
	}
	
	private JComponent buildGraphPanel(){
		// Only the date fields are read here. They hold full Date values, including the time of
		// day, so the initial x range matches the seeded defaults.
		final long from = ((Date)fromDateField.getValue()).getTime();
		final long to = ((Date)toDateField.getValue()).getTime();
		graphPane = new GraphicsTabbedPane(parent, sensor);
		graphPane.setGraphMinMaxX(from, to);
	
		return graphPane;
	}
	
	public void setPreference(PreferenceData preference){
		// graphPane is created in buildGraphPanel during construction, so this works only after
		// the constructor has finished building.
		graphPane.setPreference(preference);
	}
	private void doApply(){
		final Date fromDate = getDateRange(fromDateField, fromTimeField);
		final Date toDate = getDateRange(toDateField, toTimeField);
		final long from = fromDate.getTime();
		final long to = toDate.getTime();
		
		// The label reads the localized from and to words, each followed by its date in df format.
		final String rangeStr = resources.getString("history.frame.view.range.from")+" "+df.format(fromDate)+" "+resources.getString("history.frame.view.range.to")+" "+df.format(toDate);
		graphPane.setGraphDateRange(rangeStr);
		graphPane.setGraphMinMaxX(from, to);
		
		// The label and x limits are set before fetching, so the axis still changes if the query
		// fails.
		fetchData(from, to);
	}
	
	private void doTimeUnitChange() {
		graphPane.setGraphXAxisChange(getScaledUnit(), (String)scaleBox.getSelectedItem());
	}
	
	private long getScaledUnit(){
		// Maps the selected index to a span in milliseconds: days 86,400,000, hours 3,600,000,
		// quarters 900,000 and minutes 60,000. Any other index gives 360,000.
		switch (scaleBox.getSelectedIndex()) {
			case 0:
				return 24 * 60 * 60 * 1000;
			case 1:
				return 60 * 60 * 1000;
			case 2: 
				return 15 * 60 * 1000;
			case 3: 
				return 60 * 1000;
			default: 
				return 100 * 60 * 60;
		}
	}
	
	private Date getDateRange(JFormattedTextField dateField, JFormattedTextField timeField) {
		final Date date = (Date)dateField.getValue();
		final Date time = (Date)timeField.getValue();
		
		//pack date and time together
		final Calendar dateCal = Calendar.getInstance();
		final Calendar timeCal = Calendar.getInstance();
		
		dateCal.setTime(date);
		timeCal.setTime(time);
		
		// Keeps year, month and day from the date field and takes hour, minute and second from the
		// time field, with milliseconds zeroed. A time field reading 14:30:15 yields the date
		// field's day at 14:30:15.000.
		dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
		dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
		dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
		dateCal.set(Calendar.MILLISECOND, 0);
		
		return dateCal.getTime();
	}	
		
	private void fetchData(long from, long to){
		try{	
			// All readings for this sensor id between from and to arrive in one vector. An empty
			// result still passes four empty vectors to the pane.
			final Vector data = localServer.findOzoneByDateID(from, to, sensor.getSensorId());    	
			final Vector timeVec = new Vector();
			final Vector ozoneVec = new Vector();
			final Vector tempVec = new Vector();
			final Vector rhVec = new Vector();
    	
			OzoneData od; 
			for (int i=0; i<data.size(); i++){
				od = (OzoneData)data.elementAt(i);
			
				// The four vectors stay parallel: index i in each belongs to the same reading.
				timeVec.addElement(new Long(od.getTimeStamp()));
				ozoneVec.addElement(new Float(od.getOzone()));	
				
				// Temperature and humidity are stored in tenths, so a raw humidity of 456 becomes
				// 45.6. Unlike the group view, this scaling is applied to every reading.
				tempVec.addElement(new Float((float)od.getTemp()/10.0f));
				rhVec.addElement(new Float((float)od.getRH()/10.0f));
			}
			
			graphPane.setGraphValues(timeVec, ozoneVec, tempVec, rhVec);
			
		}catch(Exception e){
			// On any failure the message is shown in a dialog, and the pane keeps whatever values
			// it had before.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	private void performClose(){
		// Removes the Window-menu entry added in initComponent and clears the sensor's graph-view
		// flag.
		parent.removeWindowMenuItem(menuItem);
		sensor.setGraphViewOpened(false);
	}
	
	public void setFrameSelected(boolean b){
		try{
			setSelected(b);
			// Reselecting restores Apply as the default button; a vetoed selection is silently
			// ignored.
			getRootPane().setDefaultButton(applyButton);
		}catch(Exception e){}
	}	
}
