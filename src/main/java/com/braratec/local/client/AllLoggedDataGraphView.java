/*
 * Shows an internal frame where the user picks a from/to date-time range, a port (all ports or one
 * sensor) and a time-axis scale, then plots logged ozone, temperature and humidity fetched from
 * the local RMI server on a GraphicsTabbedPane. Construction builds the controls in a fixed order:
 * the from fields are seeded from the latest stored reading, the to fields from the from date, and
 * the graph pane last. Apply recombines each date and time field pair, labels the graph, sets its
 * x bounds and fetches rows for the chosen port, while the scale box changes the x-axis unit
 * independently. The frame adds an item to the parent's window menu and removes it when closed.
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
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class AllLoggedDataGraphView extends JInternalFrame {
    private JFormattedTextField fromDateField;
    private JFormattedTextField fromTimeField;
    private JFormattedTextField toDateField;
    private JFormattedTextField toTimeField;
    private SimpleDateFormat dateFormater;
    private SimpleDateFormat timeFormater;
    private JComboBox scaleBox;
    private JComboBox portBox;
    private GraphicsTabbedPane graphPane;
    private PreferenceData preference;
    private RMILocalServer localServer;
    private JMenuItem menuItem;
    private AeroQualMainFrame parent;

    /**
     * Re-registered as the root pane's default button at build time and on every activation, so
     * Enter triggers doApply.
     */
    protected JButton applyButton;
    /**
     * Used only for the range caption on the graph: day, short month, two-digit year and HH:mm.
     */
    private SimpleDateFormat df = new SimpleDateFormat ("dd MMM yy HH:mm");
    /**
     * Holds OzoneSensor objects; portBox item i corresponds to element i-1 because item 0 is the
     * All ports entry.
     */
    private Vector sensorList;
    private ResourceBundle resources = null;

    public AllLoggedDataGraphView (AeroQualMainFrame parent, Vector sensorList) {
    	super ("", true, true, true, true);
    	this.parent = parent;
    	this.sensorList = sensorList;
        // The bundle and server must be taken from the parent before initComponent, which uses
        // both while building.
        this.resources = parent.getResourceBundle();
    	localServer = parent.getRMILocalServer ();

        try {
            initComponent();
            // setSelected can throw PropertyVetoException; any failure here or during building is
            // printed and the frame is left as far as it got.
            setSelected (true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponent() {
        dateFormater = new SimpleDateFormat ("dd MMM yy");
        timeFormater = new SimpleDateFormat ("HH:mm:ss");

        setTitle (resources.getString ("history.graph.frame.title"));
        setFrameIcon(new ImageIcon(getClass().getResource("/resources/History16.gif")));

        menuItem = new JMenuItem (resources.getString ("history.graph.frame.title"));
        // Lets the user bring this frame forward from the parent's window menu.
        menuItem.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent ae) {
                setFrameSelected (true);
                requestFocus();
            }
        });

        parent.addWindowMenuItem (menuItem);

        // Closing runs performClose to take the menu item back out; activation re-runs
        // setFrameSelected so Apply is again the default button.
        addInternalFrameListener (new InternalFrameAdapter () {
            public void internalFrameClosed (InternalFrameEvent ife) {
                performClose();
            }

            public void internalFrameActivated (InternalFrameEvent e) {
                setFrameSelected (true);
            }
        });

        try {
            preference = PreferenceDialog.loadPreference();
        } catch (Exception ex) {
            // If saved preferences cannot be loaded, a built-in PreferenceData with unit ppm is
            // used instead.
            preference = new PreferenceData (100f, 50f, 200f, 0f, Color.red);
            preference.setUnitName ("ppm");
        }

        getContentPane ().setLayout (new GridBagLayout ());
        // buildTopPanel must run before buildGraphPanel, which reads fromDateField and toDateField
        // and would fail on null fields. The range controls sit in column 1 spanning two rows with
        // vertical fill only, while the graph in column 0 takes all spare width and height.
        getContentPane().add (buildTopPanel(), new GridBagConstraints (1, 0, 1, 2, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets (5, 5, 5, 5), 0, 0));
        getContentPane().add (buildGraphPanel(), new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (5, 5, 5, 5), 0, 0));

        getRootPane ().setDefaultButton (applyButton);

        pack();
        show();
    }

    private JPanel buildTopPanel() {
        JPanel topPanel = new JPanel();
        topPanel.setBorder (new TitledBorder (resources.getString ("history.frame.view.range.title")));
        topPanel.setLayout (new GridBagLayout());

        // Rows are from, to, port, scale and buttons; buildToPanel reads the from date, so
        // buildFromPanel has to be called first.
        topPanel.add (buildFromPanel(), new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (0, 5, 5, 5), 0, 0));
        topPanel.add (buildToPanel(), new GridBagConstraints (0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (0, 5, 5, 5), 0, 0));
        topPanel.add (buildSensorsPanel(), new GridBagConstraints (0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (0, 5, 5, 5), 0, 0));
        topPanel.add (buildScalePanel(), new GridBagConstraints (0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (0, 5, 5, 5), 0, 0));
        topPanel.add (buildButtonPanel(), new GridBagConstraints (0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (0, 5, 5, 5), 0, 0));

        return topPanel;
    }

    private JPanel buildFromPanel() {
        JPanel fromPanel = new JPanel();
        fromPanel.setBorder (new TitledBorder (resources.getString ("history.frame.view.range.from")));
        fromPanel.setLayout (new GridBagLayout());

        fromDateField = new JFormattedTextField (dateFormater);
        fromDateField.setToolTipText (resources.getString ("history.frame.date.tooltip"));
        fromDateField.setColumns (8);

        OzoneData od = null;

        // Any server error is swallowed and handled like having no stored reading.
        try {
        	od = localServer.findLatestOzoneData();
        } catch (Exception ex) {}

        Calendar _cal = Calendar.getInstance();
        _cal.getTime();
        Date initDate = null;

        // Start the range eight hours before the latest reading, or before the current hour if none
        if (od == null) {
	        // Truncating to the whole hour first means that at 14:37 with no data the range starts
	        // at 06:00.
	        Calendar cal = Calendar.getInstance();
	        cal.set (Calendar.MINUTE, 0);
	        cal.set (Calendar.SECOND, 0);
	        cal.set (Calendar.MILLISECOND, 0);
	        initDate = cal.getTime();
	        initDate.setTime (initDate.getTime() - 60*60*1000*8l);
	    } else {
	    	// A latest reading at 10:15:30 gives a start of 02:15:30; seconds are kept.
	    	initDate = new Date (od.getTimeStamp() - 60*60*1000*8l);
	    }

        // The date field and the time field hold the same Date, and each shows only its part
        // through its formatter; getDateRange later joins the two parts again.
        fromDateField.setValue (initDate);

        fromTimeField = new JFormattedTextField (timeFormater);
        fromTimeField.setToolTipText (resources.getString ("history.frame.time.tooltip"));
        fromTimeField.setValue (initDate);

        fromPanel.add (fromDateField, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 5, 5), 0, 0));
        fromPanel.add (fromTimeField, new GridBagConstraints (0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 5, 5), 0, 0));

        return fromPanel;
    }

    private JPanel buildToPanel() {
        JPanel toPanel = new JPanel();
        toPanel.setBorder (new TitledBorder (resources.getString ("history.frame.view.range.to")));
        toPanel.setLayout (new GridBagLayout());

        Date fromDate = (Date) fromDateField.getValue();
        // The end is the start plus eight hours, so the default window ends exactly at the latest
        // reading, or at the current whole hour when there is none.
        Date toDate = new Date (fromDate.getTime() + (60*60*1000 * 8l));

        toDateField = new JFormattedTextField (dateFormater);
        toDateField.setToolTipText (resources.getString ("history.frame.date.tooltip"));
        toDateField.setValue (toDate);
        toDateField.setColumns (8);

        toTimeField = new JFormattedTextField (timeFormater);
        toTimeField.setToolTipText (resources.getString ("history.frame.time.tooltip"));
        toTimeField.setValue (toDate);

        toPanel.add (toDateField, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 5, 5), 0, 0));
        toPanel.add (toTimeField, new GridBagConstraints (0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 5, 5), 0, 0));
        return toPanel;
    }

    private JPanel buildSensorsPanel() {
        JPanel sensorsPanel = new JPanel();
        sensorsPanel.setBorder (new TitledBorder ("Port List"));
        sensorsPanel.setLayout (new GridBagLayout());

        portBox = new JComboBox();

        // Item 0 stands for all ports, and fetchData treats index 0 that way.
        portBox.addItem("All ports");

        for (int i = 0; i < sensorList.size(); i++) {
        	portBox.addItem (((OzoneSensor) sensorList.elementAt (i)).toString());
        }

        // Changing the port does not refetch anything; the new choice takes effect at the next
        // Apply.
        portBox.addActionListener (new ActionListener () {
        	public void actionPerformed (ActionEvent ae) {
        		portSelectionChanged();
        	}
        });

        sensorsPanel.add (portBox, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 5, 5), 0, 0));

        return sensorsPanel;
    }

    private JPanel buildScalePanel() {
        JPanel scalePanel = new JPanel();
        scalePanel.setBorder (new TitledBorder (resources.getString ("history.graph.frame.timeunit.label")));
        scalePanel.setLayout (new GridBagLayout());

        scaleBox = new JComboBox();
        // Indices 0 to 3 mean days, hours, quarters and minutes; getScaledUnit switches on these
        // indices, so reordering items here must be matched there.
        scaleBox.addItem (resources.getString ("label.days"));
        scaleBox.addItem (resources.getString ("label.hours"));
        scaleBox.addItem (resources.getString ("label.quarters"));
        scaleBox.addItem (resources.getString ("label.minutes"));
        // Hours is selected before the listener is attached, so doTimeUnitChange does not run
        // during construction, when graphPane is still null.
        scaleBox.setSelectedIndex (1);
        scaleBox.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                doTimeUnitChange();
            }
        });

        scalePanel.add (scaleBox, new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (5, 5, 5, 5), 0, 0));

        return scalePanel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout (new GridBagLayout());

        applyButton = new JButton (resources.getString ("button.apply"));
        applyButton.setMnemonic ('A');
        applyButton.setToolTipText (resources.getString ("history.graph.frame.apply.tooltip"));
        applyButton.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                doApply ();
            }
        });

        JButton closeButton = new JButton (resources.getString ("button.close"));
        closeButton.setMnemonic ('C');
        closeButton.setToolTipText (resources.getString ("button.close.tooltip"));
        // dispose closes the frame and fires internalFrameClosed, so the window menu item is
        // removed as well.
        closeButton.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                dispose ();
            }
        });

        panel.add (applyButton, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (5, 0, 5, 0), 0, 0));
        panel.add (closeButton, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (5, 5, 5, 0), 0, 0));

        // initComponent sets this again after the content pane is filled.
        getRootPane ().setDefaultButton (applyButton);

        return panel;
    }

    private JComponent buildGraphPanel() {
        long from = ((Date) fromDateField.getValue()).getTime();
        long to = ((Date) toDateField.getValue()).getTime();

        // The graph starts with a new OzoneSensor marked as non-base; fetchData passes it a real
        // sensor only when a single port is chosen.
        OzoneSensor sensor = new OzoneSensor ();
        sensor.setBaseType (false);

        graphPane = new GraphicsTabbedPane (parent, sensor);

        return graphPane;
    }

    /**
     * graphPane is only assigned during construction, and this method forwards to it.
     */
    public void setPreference (PreferenceData pd) {
        graphPane.setPreference (pd);
    }

    private void doApply() {
    	Date dFrom = getDateRange (fromDateField, fromTimeField);
    	Date dTo = getDateRange (toDateField, toTimeField);

    	long from = dFrom.getTime();
    	long to = dTo.getTime();

    	// The caption joins the localized from and to labels with both instants formatted by df.
    	String graphDateRange = resources.getString ("history.frame.view.range.from") + " " +
    							df.format (dFrom) + " "+
    							resources.getString ("history.frame.view.range.to") + " "+
    							df.format (dTo);

        graphPane.setGraphDateRange (graphDateRange);
        // The x bounds are set before fetching, so the axis spans the requested range even when
        // few or no rows come back.
        graphPane.setGraphMinMaxX (from, to);

        fetchData (from, to);
    }

    private void doTimeUnitChange() {
    	// Both the tick length in milliseconds and the selected label are passed to the graph.
    	graphPane.setGraphXAxisChange (getScaledUnit (), (String) scaleBox.getSelectedItem ());
    }

    private long getScaledUnit() {
        long unit;

        // Milliseconds per unit: 86,400,000 for a day, 3,600,000 for an hour, 900,000 for a
        // quarter and 60,000 for a minute; with no selection, 360,000, which is six minutes.
        switch (scaleBox.getSelectedIndex()) {
            case 0:
                unit = 24*60*60*1000l;
                break;
            case 1:
                unit = 60*60*1000l;
                break;
            case 2:
                unit = 15*60*1000l;
                break;
            case 3:
                unit = 60*1000l;
                break;
            default:
                unit = 60*60*1000l/10l;
        }

        return unit;
    }

    // Combines the day from the date field with the time of day from the time field
    private Date getDateRange (JFormattedTextField dateField, JFormattedTextField timeField) {
        // getValue returns each field's last committed Date.
        Date dDate = (Date) dateField.getValue();
        Date dTime = (Date) timeField.getValue();

        Calendar calDate = Calendar.getInstance();
        Calendar calTime = Calendar.getInstance();
        calDate.setTime (dDate);
        calTime.setTime (dTime);
        // A date field on day D and a time field at 13:45:20 on any day give day D at
        // 13:45:20.000; milliseconds are forced to zero.
        calDate.set (Calendar.HOUR_OF_DAY, calTime.get (Calendar.HOUR_OF_DAY));
        calDate.set (Calendar.MINUTE, calTime.get (Calendar.MINUTE));
        calDate.set (Calendar.SECOND, calTime.get (Calendar.SECOND));
        calDate.set (Calendar.MILLISECOND, 0);

        return calDate.getTime();
    }

    private void fetchData (long dFrom, long dTo) {
        try {
        	int selIdx = portBox.getSelectedIndex();

        	// An index of -1 means nothing is selected, and nothing is fetched.
        	if (selIdx < 0) return;

        	Vector rows = new Vector ();

        	if (selIdx == 0) {
        		// The All ports entry queries with sensor ID 0 and leaves the graph's sensor
        		// unchanged.
        		rows = localServer.findOzoneByDateID (dFrom, dTo, 0);
        	} else {
        		OzoneSensor sensor = (OzoneSensor) sensorList.elementAt (selIdx-1);
        		// The graph receives the chosen sensor before the new values arrive.
        		graphPane.setGraphSensor (sensor);
        		rows = localServer.findOzoneByDateID (dFrom, dTo, sensor.getSensorId());
        	}

            Vector timeStamps = new Vector();
            Vector ozones = new Vector();
            Vector temps = new Vector();
            Vector rhs = new Vector();

            // Builds four parallel vectors of equal length, where index i in each comes from the
            // same reading; temperature and humidity are divided by ten, as in the table model.
            for (int i = 0; i < rows.size(); i++) {
            	OzoneData od = (OzoneData) rows.elementAt (i);

            	timeStamps.addElement (new Long (od.getTimeStamp()));
            	ozones.addElement (new Float (od.getOzone()));
            	temps.addElement (new Float (od.getTemp() / 10f));
            	rhs.addElement (new Float (od.getRH() / 10f));
            }

            graphPane.setGraphValues (timeStamps, ozones, temps, rhs);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    private void portSelectionChanged() {
    	int selIdx = portBox.getSelectedIndex();

    	if (selIdx < 0) return;

    	if (selIdx == 0) {
    		System.out.println ("Selected all ports, need changed graph to grouptabedgraph...");
    	} else {
    		System.out.println ("Selected single port, need changed graph to single tabedgraph...");
    	}
    }

    /**
     * Removes the menu item that initComponent added to the parent.
     */
    private void performClose() {
    	parent.removeWindowMenuItem (menuItem);
    }

    /**
     * Used by the menu item and by activation; a vetoed selection is ignored, and the default
     * button is then not reset.
     */
    public void setFrameSelected (boolean b) {
        try {
            setSelected (b);
            getRootPane ().setDefaultButton (applyButton);
        } catch (Exception ex) { }
    }
}
