/*
 * Lets the user edit the monitor alarm limits, the external alarm limits, the ozone unit name, the
 * logging interval and the graph settings, and saves them to resources/configure.ini under the
 * working directory. The constructor loads that file into prefer and builds the widgets;
 * initComponents then loads the file again and fills the fields from it. The spinner listeners
 * keep each low limit below its high limit and widen the graph scale held in the shared prefer,
 * pushing it back into the graph panel. OK rebuilds prefer from the widgets, hands it to the
 * parent frame, writes the file and disposes. Cancel and closing the window only dispose.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.ComponentHelper;
import com.braratec.local.client.util.GraphConfigurePanel;
import com.braratec.local.client.util.PreferenceData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferenceDialog extends javax.swing.JDialog {

	private JTabbedPane tabbedPane;
	private JPanel warningP;
	private JSpinner unitField;
	private JComboBox unitFieldBox;
	private JPanel controlP;
	private JSpinner rateField;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

    /**
     * Receives the confirmed PreferenceData through setPreference when OK is pressed.
     */
    private AeroQualMainFrame parent;

	private GraphConfigurePanel graphConfigPanel;
	private ButtonGroup rbGroup;
	private JRadioButton lineGraphRB;
	private JRadioButton pointGraphRB;
	private JSpinner alarmMinField;
	private JSpinner alarmMaxField;
	private JSpinner extMaxField;
	private JSpinner extMinField;
	/**
	 * Shared working copy: every spinner listener reads its unit step and scale from it and writes
	 * scale changes into it. getConfiguration replaces it with the object returned by the graph
	 * panel.
	 */
	private PreferenceData prefer;
	/**
	 * Checked means the alarm is muted, so it always holds the inverse of PreferenceData's
	 * alarmOn.
	 */
	private JCheckBox alarmMuteBox;

	private ResourceBundle resources;
    private ProgressWindow downloadWindow;
    
	public PreferenceDialog(AeroQualMainFrame parent, boolean modal) {
		super(parent, modal);
		this.parent = parent;
		
        resources = parent.getResourceBundle();
		// Loading comes before initComponents because setting the spinner values there fires
		// change listeners that dereference prefer.
		try {

			prefer = loadPreference();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			initComponents();
			// When the file could not be read, prefer is built from the widgets' starting values.
			// This needs the components, so it must follow initComponents.
			if (prefer == null)
				prefer = getConfiguration();
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initComponents() {

		tabbedPane = new JTabbedPane();
		warningP = new JPanel();

		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		getContentPane().setLayout(new GridBagLayout());

		this.setTitle( resources.getString("prefer.dialog.title") );
		// Closing the window goes through closeDialog, so nothing is saved.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		// Row counter for warningP. Row 0 holds the two alarm panels across both columns, row 1
		// the unit selector and row 2 the logging interval.
		int row = 0;
		
		warningP.setLayout(new GridBagLayout());
		
        JPanel topPanel = new JPanel();
        topPanel.setLayout( new GridBagLayout() );

		// Make Monitor Alarm panel
        topPanel.add( makeWarnPanel(), new GridBagConstraints(
                0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(5,5,0,5), 0, 0));
        topPanel.add( makeExtenalAlarmPanel(), new GridBagConstraints(
                0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(5,5,0,5), 0, 0));
        
		warningP.add( topPanel, new GridBagConstraints(
		        0, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
		        new Insets(5,5,5,5), 0, 0));
		row++;
		
		// Make unit panel
		JLabel label = new JLabel( resources.getString("prefer.dialog.ozone.unit.label") );
		// setDeaultPreference selects the stored unit name by equality. A non-editable combo box
		// ignores a name that is not one of these two items and keeps its current selection.
		unitFieldBox = new JComboBox();
		unitFieldBox.addItem("ppm");
		unitFieldBox.addItem("mg/m3");
		
		warningP.add(label, new GridBagConstraints(
                                                    0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    new Insets(5,10,0,0), 0, 0));
		warningP.add(unitFieldBox, new GridBagConstraints(
                                                   1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                                   new Insets(5,10,0,10), 0, 0));

		// Make sample interval panel
		JLabel rateLabel = new JLabel( resources.getString("prefer.dialog.logging.interval.label") );

		// The interval is in minutes, from 1 to 3600. getSampleRate turns it into seconds, so the
		// stored sample-rate runs from 60 to 216000.
		rateField = new JSpinner(new SpinnerNumberModel(1, 1, 3600, 1));
		rateField.setToolTipText( resources.getString("prefer.dialog.logging.interval.tooltip") );

		warningP.add(rateLabel, new GridBagConstraints(
                                                    0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    new Insets(10, 10, 5, 0), 0, 0));
		warningP.add(rateField, new GridBagConstraints(
                                                   1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                                   new Insets(10, 10, 5, 10), 0, 0));

		// The graph panel both shows the loaded settings and supplies most of the PreferenceData
		// that getConfiguration returns.
		graphConfigPanel = new GraphConfigurePanel(resources);
		tabbedPane.addTab( 
		        resources.getString("prefer.dialog.graphs.tab.label"), 
		                graphConfigPanel);
		tabbedPane.addTab(
		        resources.getString("prefer.dialog.monitor.alarm.title"),
		                warningP);

		getContentPane().add(tabbedPane, new GridBagConstraints(
                                                                0, 0, 1, 1, 1.0, 1.0,
                                                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                new Insets(5,5,5,5), 0, 0));

		// The button row sits below the tabs, right-aligned and not stretched.
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 1;
		constraint.anchor = GridBagConstraints.EAST;
		getContentPane().add(makeButtonPanel(), constraint);

		// Pressing Enter triggers OK, which saves the preferences.
		getRootPane().setDefaultButton(okButton);

		try {
			// If this second read fails, the fields keep their model defaults and only a stack
			// trace is printed.
			setDeaultPreference(PreferenceDialog.loadPreference());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
    
    private JPanel makeExtenalAlarmPanel() {
        
        JPanel panel = new JPanel();
        panel.setBorder( new TitledBorder( 
                resources.getString("prefer.dialog.external.control.title") ) );
        panel.setLayout(new GridBagLayout());

        JLabel label = new JLabel(
                resources.getString("prefer.dialog.external.high.label") );
        JLabel label1 = new JLabel(
                resources.getString("prefer.dialog.external.low.label") );
        
        // The high spinner starts at 2.0 and steps by 0.001 between 0.001 and 1000. Its listener
        // may raise it or widen the scale.
        extMaxField = new JSpinner(new SpinnerNumberModel(2.00, 0.001, 1000.0, 0.001));
        extMaxField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                doExtAlarmHighChanged();
            }
        });
        
        // The low spinner may reach 0, unlike the high one. Its listener may lower it or widen the
        // scale downward.
        extMinField = new JSpinner(new SpinnerNumberModel(0.01, 0.0, 1000.0, 0.001));
        extMinField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                doExtAlarmLowChanged();
            }
        });
        
        panel.add(label,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        panel.add(extMaxField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 32, 5, 5), 0, 0));
        
        panel.add(label1,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        panel.add(extMinField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 32, 5, 5), 0, 0));
        
        return panel;
    }
	
	/**
	 * Uses the okButton and cancelButton fields, so it must run after initComponents creates them.
	 */
	private JPanel makeButtonPanel() {
		JPanel buttonPanel = new JPanel();
		
		buttonPanel.setLayout(new GridBagLayout());
		
		int button = 0;

		okButton.setMnemonic('O');
		okButton.setText( resources.getString("button.ok") );
		okButton.setToolTipText( resources.getString("prefer.dialog.ok.button.tooltip") );
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton, new GridBagConstraints(
				button++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5,5,5,5), 0, 0));

		cancelButton.setMnemonic('C');
		cancelButton.setText( resources.getString("button.cancel") );
		cancelButton.setToolTipText( resources.getString("prefer.dialog.cancel.button.tooltip") );
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(cancelButton, new GridBagConstraints(
						button++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
						new Insets(5,0,5,5), 0, 0));

		Vector buttons = new Vector(4);
		buttons.addElement(okButton);
		buttons.addElement(cancelButton);
		
		// Gives OK and Cancel the same size.
		ComponentHelper.equalizeComponentSizes(buttons);
		
		return buttonPanel;
	}


	private JPanel makeWarnPanel() {
		JPanel panel = new JPanel();
		
		panel.setBorder(new TitledBorder( 
		        resources.getString("prefer.dialog.monitor.alarm.title") ) );
		panel.setLayout(new GridBagLayout());

		JLabel label = new JLabel( 
		        resources.getString("prefer.dialog.monitor.alarm.high.label") );
		JLabel label1 = new JLabel( 
		        resources.getString("prefer.dialog.monitor.alarm.low.label") );

		// Same ranges as the external alarm spinners. The 75-pixel left inset lines these spinners
		// up in their bordered panel.
		alarmMaxField = new JSpinner(new SpinnerNumberModel(2.00, 0.001, 1000.0, 0.001));
		alarmMaxField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				doAlarmHighChanged();
			}
		});

		alarmMinField = new JSpinner(new SpinnerNumberModel(0.01, 0.0, 1000.0, 0.001));
		alarmMinField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				doAlarmLowChanged();
			}
		});

		panel.add(label,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(0, 5, 5, 5), 0, 0));
		panel.add(alarmMaxField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(0, 75, 5, 5), 0, 0));
        
		panel.add(label1,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(0, 5, 5, 5), 0, 0));
		panel.add(alarmMinField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(0, 75, 5, 5), 0, 0));

		// Starts checked, meaning muted, until setDeaultPreference applies the stored alarmOn.
		alarmMuteBox = new JCheckBox("  " + resources.getString("prefer.dialog.monitor.alarm.mute"), true);
		panel.add(alarmMuteBox, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(0, 5, 5, 10), 0, 0));
		
		return panel;
	}

	/**
	 * If low is at or above high, high is raised by one unit step, which fires this listener again
	 * with the new value. With unit 0.01, low 0.5 and a new high of 0.5, high becomes 0.51. If
	 * high plus one step passes the scale maximum, the maximum becomes high plus one step, for
	 * example 0.52 with a maximum of 0.5, and the graph panel is refreshed.
	 */
	private void doAlarmHighChanged() {
		float upLimit = ((Double) alarmMaxField.getValue()).floatValue();
		float bottomLimit = ((Double) alarmMinField.getValue()).floatValue();

		if (bottomLimit >= upLimit) {
			alarmMaxField.setValue(new Double(upLimit + prefer.getUnit()));
		}

		if (upLimit + prefer.getUnit() > prefer.getScaleMax()) {
			prefer.setScaleMax(upLimit + prefer.getUnit());
			graphConfigPanel.setConfiguration(prefer);
		}

	}

	/**
	 * If low is at or above high, low is dropped one unit step, but never below 0. With unit 0.01,
	 * high 1.0 and a new low of 1.0, low becomes 0.99. The scale minimum test uses the low value
	 * read before that drop, and lowers the minimum to low minus one step, clamped at 0.
	 */
	private void doAlarmLowChanged() {
		float upLimit = ((Double) alarmMaxField.getValue()).floatValue();
		float bottomLimit = ((Double) alarmMinField.getValue()).floatValue();

		if (bottomLimit >= upLimit) {
			float val = (bottomLimit - prefer.getUnit()) < 0 ? 0 : (bottomLimit - prefer.getUnit());
			alarmMinField.setValue(new Double(val));
		}

		if (bottomLimit - prefer.getUnit() < prefer.getScaleMin()) {
			float val = (bottomLimit - prefer.getUnit()) < 0 ? 0 : (bottomLimit - prefer.getUnit());
			prefer.setScaleMin(val);
			graphConfigPanel.setConfiguration(prefer);
		}
	}
    
    /**
     * Same rule as doAlarmHighChanged, applied to the external pair. Both pairs widen the same
     * scale maximum in prefer.
     */
    private void doExtAlarmHighChanged() {
        float upLimit = ((Double) extMaxField.getValue()).floatValue();
        float bottomLimit = ((Double) extMinField.getValue()).floatValue();

        if (bottomLimit >= upLimit) {
            extMaxField.setValue(new Double(upLimit + prefer.getUnit()));
        }

        if (upLimit + prefer.getUnit() > prefer.getScaleMax()) {
            prefer.setScaleMax(upLimit + prefer.getUnit());
            graphConfigPanel.setConfiguration(prefer);
        }

    }

    /**
     * Same rule as doAlarmLowChanged, applied to the external pair, and it lowers the same shared
     * scale minimum.
     */
    private void doExtAlarmLowChanged() {
        float upLimit = ((Double) extMaxField.getValue()).floatValue();
        float bottomLimit = ((Double) extMinField.getValue()).floatValue();

        if (bottomLimit >= upLimit) {
            float val = (bottomLimit - prefer.getUnit()) < 0 ? 0 : (bottomLimit - prefer.getUnit());
            extMinField.setValue(new Double(val));
        }

        if (bottomLimit - prefer.getUnit() < prefer.getScaleMin()) {
            float val = (bottomLimit - prefer.getUnit()) < 0 ? 0 : (bottomLimit - prefer.getUnit());
            prefer.setScaleMin(val);
            graphConfigPanel.setConfiguration(prefer);
        }
    }

	public static Properties loadPreferProperty() throws Exception {
		Properties prop = new Properties();
		// The path is built from the absolute working directory, so the file is found only when
		// the program runs from the folder that holds resources. A missing file throws to the
		// caller.
		File file = new File(".");
		String resourcesPath = file.getAbsolutePath() + "/resources/";

		FileInputStream in = new FileInputStream(resourcesPath + "configure.ini");
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		
		return prop;
	}

    /**
     * Every numeric and colour key must be present and parse. A missing one makes the parse throw,
     * and the whole load fails. Missing boolean keys read as false through Boolean.valueOf.
     */
    public static PreferenceData loadPreference() throws Exception {

		Properties prop = loadPreferProperty();
		float upLimit = Float.parseFloat(prop.getProperty("warn-max-ozone"));
		float bottomLimit = Float.parseFloat(prop.getProperty("warn-min-ozone"));
		
        float extMaxLimit = Float.parseFloat(prop.getProperty("extnal-alarm-high"));
        float extMinLimit = Float.parseFloat(prop.getProperty("extnal-alarm-low"));
		
		String colorStr = prop.getProperty("warn-color-rgb");
		String scaleMaxStr = prop.getProperty("scale-ozone-max");
		String scaleMinStr = prop.getProperty("scale-ozone-min");
		String unitName = prop.getProperty("ozone-unit-name");
		boolean isline = Boolean.valueOf(prop.getProperty("graph-in-line")).booleanValue();
        boolean isPointline = Boolean.valueOf(prop.getProperty("graph-in-line-point")).booleanValue();
		boolean isShow = Boolean.valueOf(prop.getProperty("show-graph-average")).booleanValue();
		// Colours are stored as Color.getRGB integers. new Color(int) keeps only the low 24 bits,
		// so alpha comes back as fully opaque.
		int rgb = Integer.parseInt(prop.getProperty("graph-back-color"));
		float unitNumber = Float.parseFloat(prop.getProperty("ozone-unit-number"));
		int scale = Integer.parseInt(prop.getProperty("time-unit-scale"));
		int sample = Integer.parseInt(prop.getProperty("sample-rate"));
		int averageColor = Integer.parseInt(prop.getProperty("graph-avline-color"));
		
        int extAlarmColor = Integer.parseInt(prop.getProperty("graph-ext-alarm-color"));
        
		boolean alarmOn = Boolean.valueOf(prop.getProperty("alarm-on")).booleanValue(); 

		// Create new configuration object
		PreferenceData data = new PreferenceData(upLimit, bottomLimit, 
		        new Float(scaleMaxStr), new Float(scaleMinStr), new Color(Integer.parseInt(colorStr)));

		// Configure it
		data.setUnitName(unitName);
		data.setUnit(unitNumber);
		data.setTimeUnit(scale);
        data.setGraphInLine(isline);
        data.setLineAndPointGraph(isPointline);
		
        data.setShowAverage(isShow);
        data.setBackColor(new Color(rgb));
        data.setSampleRate(sample);
        data.setAverageLineColor(new Color(averageColor));
       
        data.setExtAlarmHi(extMaxLimit);
        data.setExtAlarmLo(extMinLimit);
        data.setExtAlarmColor(new Color(extAlarmColor));
        
        data.setAlarmOn(alarmOn);
        
		return data;
	}

	/**
	 * The parameter shadows the prefer field. The spinner listeners fired by these setValue calls
	 * adjust the field, while the graph panel is finally given the parameter's values.
	 */
	private void setDeaultPreference(PreferenceData prefer) {
		alarmMaxField.setValue(new Double(prefer.getUpLimited()));
		alarmMinField.setValue(new Double(prefer.getBottomLimited()));
		
		extMaxField.setValue(new Double(prefer.getExtAlarmHi()));
		extMinField.setValue(new Double(prefer.getExtAlarmLo()));
		
// Since our preference field enable bit is reversed from actual bit, we reverse it here.
		alarmMuteBox.setSelected(!prefer.getAlarmOn());
		
		unitFieldBox.setSelectedItem(prefer.getUnitName());
		// Stored seconds become whole minutes by integer division, so 90 shows as 1.
		rateField.setValue(new Integer(prefer.getSampleRate() / 60)); // seconds to minutes

		graphConfigPanel.setConfiguration(prefer);
	}

	/**
	 * Writes exactly the keys loadPreference reads, so a saved file loads back. Any failure,
	 * including a null unit name rejected by Properties.put, shows an error dialog with the
	 * exception message.
	 */
	private void storeConfig() {
		try {
			File file = new File(".");
			String resourcesPath = file.getAbsolutePath() + "/resources/";
			FileOutputStream out = new FileOutputStream(resourcesPath + "configure.ini");

			Properties prop = new Properties();
			prop.put("warn-max-ozone", "" + prefer.getUpLimited());
			prop.put("warn-min-ozone", "" + prefer.getBottomLimited());
			prop.put("warn-color-rgb", "" + prefer.getLimitColor().getRGB());
			prop.put("scale-ozone-max", "" + prefer.getScaleMax());
			prop.put("scale-ozone-min", "" + prefer.getScaleMin());
			prop.put("ozone-unit-name", prefer.getUnitName());
			prop.put("ozone-unit-number", "" + prefer.getUnit());
			prop.put("time-unit-scale", "" + prefer.getTimeUnit());
			prop.put("sample-rate", "" + prefer.getSampleRate());
			prop.put("graph-in-line", "" + prefer.getGraphInLine());
			
			prop.put("graph-back-color", "" + prefer.getBackColor().getRGB());
			prop.put("graph-in-line-point", "" + prefer.isLineAndPointGraph());
			prop.put("show-graph-average", "" + prefer.getShowAverage());  // true or false
			prop.put("graph-avline-color", "" + prefer.getAverageLineColor().getRGB());

            prop.put("extnal-alarm-high", "" + prefer.getExtAlarmHi());
            prop.put("extnal-alarm-low", "" + prefer.getExtAlarmLo());
            prop.put("graph-ext-alarm-color", "" + prefer.getExtAlarmColor().getRGB());
            
			prop.put("alarm-on", "" + prefer.getAlarmOn());
		
			try {
				// The stream is closed even when store fails.
				prop.store(out, "Setting configration parameters");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
			        resources.getString("title.warning"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Unit step, scale, colours, time unit and graph style come from the graph panel's object. The
	 * dialog's own fields are then laid over it.
	 */
	private PreferenceData getConfiguration() {

		float upLimit = ((Double) alarmMaxField.getValue()).floatValue();
		float bottomLimit = ((Double) alarmMinField.getValue()).floatValue();
		prefer = graphConfigPanel.getConfiguration();
		
		prefer.setUpLimited(upLimit);
		prefer.setBottomLimited(bottomLimit);
		prefer.setSampleRate(getSampleRate());
		prefer.setUnitName((String) unitFieldBox.getSelectedItem());

        prefer.setExtAlarmHi(((Double) extMaxField.getValue()).floatValue());
        prefer.setExtAlarmLo(((Double) extMinField.getValue()).floatValue());
        
        // The checkbox means muted, so alarmOn is its inverse.
        prefer.setAlarmOn(!alarmMuteBox.isSelected());

		return prefer;
	}

	private int getSampleRate() {
		// For example, 5 minutes gives 300.
		return ((Integer) rateField.getValue()).intValue() * 60; // 60 seconds per minute
	}

	/**
	 * The parent gets the new settings before the file is written. If saving fails, the user sees
	 * the error dialog, but the settings stay applied and the dialog still closes.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {
		parent.setPreference(getConfiguration());
		storeConfig();
		dispose();
		
	}

	/**
	 * Discards the field edits, although the spinner listeners may already have changed the prefer
	 * scale while the user edited.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		dispose();
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

}
