/*
 * Builds a Swing form for a sensor's alarm limits, control setpoints, alarm trigger direction,
 * alarm enablement and 4-20 mA output scale, and converts between that form and a SensorProperties
 * object. The constructors call initComp, which adds the configuration panel. It also creates the
 * unit, interval and graph-color widgets, because setSensorProperties writes to them.
 * getSensorProperties reads the spinners and radio buttons into a new SensorProperties, and
 * setSensorProperties writes one back, including which output-scale row is enabled. The Download
 * and Upload buttons start ParaDownloadThread or ParaUploadThread with this panel and the sensor;
 * an upload first asks for confirmation and stores the form on the sensor.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.OzoneSensor;
import com.braratec.local.client.SensorPropertiesDialog;
import com.braratec.util.SensorProperties;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class SensorPropertiesPanel extends  JPanel {
    /**
     * Supplies the localized label, tooltip and color chooser title strings; a missing key makes
     * getString throw MissingResourceException, during construction or when the chooser opens.
     */
    private ResourceBundle resources;

    /**
     * Offers only "ppm" and "mg/m3"; setSensorProperties selects an item here, while
     * getSensorProperties does not read it.
     */
    private JComboBox unitFieldBox;
    private JSpinner rateField;

    /**
     * Alarm high and low limits in ppm; their models hold Doubles, which getSensorProperties casts
     * and narrows to float.
     */
    private JSpinner ozoneMaxField;
    private JSpinner ozoneMinField;
    private JSpinner outputField;
    private JSpinner controlHiField;
    private JSpinner controlLoField;

    private JTextField graphColorField;

    private JFormattedTextField idField;
    private JFormattedTextField idField2;

    //above or below alarm
    private JRadioButton highRB;
    private JRadioButton lowRB;

    //enable alarms or disable them
    private JRadioButton enableRB;
    private JRadioButton disableRB;

    //sensor default or user define scale in 4-20 mA signal output
    private JRadioButton defaultRB;
    private JRadioButton definedRB;

    private JTextField currentIdField;
    private JTextField defaultField;

    private JLabel ppmLabel;
    private JLabel scaleLabel;
    private JLabel ppmLabel2;
    private JLabel scaleLabel2;

    /**
     * May be null; getSensorProperties then uses sensor id 0.
     */
    private OzoneSensor sensor;

    /**
     * Null when the two-argument constructor is used; doUploadPara then skips saveSettings, and
     * doDownloadPara passes the null on to its thread.
     */
    private SensorPropertiesDialog propertiesDialog;

    public SensorPropertiesPanel(ResourceBundle resources, OzoneSensor sensor) {
        this.resources = resources;
        this.sensor = sensor;

        initComp();
    }


    public SensorPropertiesPanel(SensorPropertiesDialog propertiesDialog,
            ResourceBundle resources, OzoneSensor sensor) {
        this.propertiesDialog = propertiesDialog;
        this.resources = resources;
        this.sensor = sensor;

        initComp();
    }

    /**
     * Only the configuration panel is added: it fills row 0 across two columns with weightx 1, so
     * it stretches horizontally with the container.
     */
    private void initComp() {
        setLayout(new GridBagLayout());

        int row = 0;

        add(makeWarnPanel(), new GridBagConstraints(0, row, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5), 0, 0));

        // builds the logging fields; the panel itself is not added
        loggingPanel();
    }

    /**
     * Creates unitFieldBox, rateField and graphColorField, which setSensorProperties writes to, so
     * it has to run before that method is called; each label-field pair takes one grid row, and
     * the row++ in the field's constraints moves the next pair down.
     */
    private JPanel loggingPanel() {
        JPanel loggingPanel = new JPanel();
        loggingPanel.setLayout(new GridBagLayout());
        loggingPanel.setBorder(new TitledBorder("Logging settings"));
        int row = 0;

        JLabel unitLabel = new JLabel(resources.
                                      getString("prefer.dialog.ozone.unit.label"));
        unitFieldBox = new JComboBox();
        unitFieldBox.addItem("ppm");
        unitFieldBox.addItem("mg/m3");

        loggingPanel.add(unitLabel,
                         new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                new Insets(5, 10, 0, 0), 0, 0));
        loggingPanel.add(unitFieldBox,
                         new GridBagConstraints(1, row++, 1, 1, 1, 0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 10, 0, 10), 0, 0));

        JLabel rateLabel = new JLabel(resources.
                                      getString("prefer.dialog.logging.interval.label"));
        // Integer model starting at 5 with an allowed range of 5 to 600 in steps of 1; getValue
        // therefore yields an Integer, and setSensorProperties passes one.
        rateField = new JSpinner(new SpinnerNumberModel(5, 5, 600, 1));
        rateField.setToolTipText(resources.getString(
                "prefer.dialog.logging.interval.tooltip"));
        loggingPanel.add(rateLabel,
                         new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                new Insets(10, 10, 5, 0), 0, 0));
        loggingPanel.add(rateField,
                         new GridBagConstraints(1, row++, 1, 1, 1, 0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(10, 10, 5, 10), 0,
                                                0));

        graphColorField = new JTextField();
        graphColorField.setEditable(false);
        // Starts with a random color until setSensorProperties or the chooser replaces it.
        graphColorField.setBackground(getAutoColor());
        // The field is not editable, so pressing the mouse on it is the way to open the color
        // chooser.
        graphColorField.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                doSelectGraphColor();
            }
        });

        loggingPanel.add(new JLabel("Graph Color: "),
                         new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                new Insets(10, 10, 5, 0), 0, 0));
        loggingPanel.add(graphColorField,
                         new GridBagConstraints(1, row++, 1, 1, 1, 0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(10, 10, 5, 10), 0,
                                                0));

        return loggingPanel;
    }

    private JPanel makeWarnPanel() {
        JPanel warnPanel = new JPanel();

        warnPanel.setBorder(new TitledBorder("S900 configure"));
        warnPanel.setLayout(new GridBagLayout());

        JLabel alarmHighLabel = new JLabel("Alarm high (ppm):");
        JLabel alarmLowLabel = new JLabel("Alarm low (ppm):");

        // Double models with step 0.001: the high limit is kept at 0.001 or more, the low limit
        // may reach 0, and both stop at 1000.
        ozoneMaxField = new JSpinner(new SpinnerNumberModel(0.3, 0.001, 1000, 0.001));
        ozoneMinField = new JSpinner(new SpinnerNumberModel(0.1, 0, 1000, 0.001));

        int row = 0;

        warnPanel.add(alarmHighLabel,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 10, 5, 5), 0, 0));
        warnPanel.add(ozoneMaxField,
                      new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 25, 5, 10), 0, 0));

        warnPanel.add(alarmLowLabel,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 10, 5, 5), 0, 0));
        warnPanel.add(ozoneMinField,
                      new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 25, 5, 10), 0, 0));

        //Above and below setpoint
        JLabel ioLabel = new JLabel("Alarm low trigger:");

        warnPanel.add(ioLabel,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 10, 5, 5), 0, 0));

        // highRB is preselected; getSensorProperties passes its state to setA2TrigerHigh, so
        // selecting lowRB yields false.
        highRB = new JRadioButton("Above setpoint");
        highRB.setSelected(true);
        highRB.setMnemonic(KeyEvent.VK_A);
        highRB.setToolTipText("To select");
        warnPanel.add(highRB,
                      new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 25, 0, 5), 0, 0));

        lowRB = new JRadioButton("Below setpoint");
        lowRB.setMnemonic(KeyEvent.VK_B);
        lowRB.setToolTipText("To select");
        warnPanel.add(lowRB,
                      new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 25, 0, 5), 0, 0));

        // In the ButtonGroup, selecting one button clears the other, so setSensorProperties only
        // has to select the wanted one.
        ButtonGroup ioGroup = new ButtonGroup();
        ioGroup.add(highRB);
        ioGroup.add(lowRB);

        //Enable or disable alarms
        JLabel enableLabel = new JLabel("Alarms: ");

        warnPanel.add(enableLabel,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 10, 5, 5), 0, 0));

        // Preselected; its state becomes the alarmOn value that getSensorProperties passes to
        // SensorProperties.
        enableRB = new JRadioButton("Enable");
        enableRB.setSelected(true);
        enableRB.setMnemonic(KeyEvent.VK_N);
        enableRB.setToolTipText("To select");
        warnPanel.add(enableRB,
                      new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.EAST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(5, 25, 0, 5), 0, 0));

        disableRB = new JRadioButton("Disable");
        disableRB.setMnemonic(KeyEvent.VK_S);
        disableRB.setToolTipText("To select");
        warnPanel.add(disableRB,
                      new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.EAST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 25, 0, 5), 0, 0));

        ButtonGroup warnGroup = new ButtonGroup();
        warnGroup.add(enableRB);
        warnGroup.add(disableRB);

        //Control high and low setpoints
        JLabel conHi = new JLabel("Control high (ppm):");
        JLabel conLo = new JLabel("Control low (ppm):");

        // Same ranges as the alarm spinners: the high setpoint runs from 0.001 to 1000 and the low
        // one from 0 to 1000, both starting at 0.3 and 0.1.
        controlHiField = new JSpinner(new SpinnerNumberModel(0.3, 0.001, 1000,
                0.001));
        controlLoField = new JSpinner(new SpinnerNumberModel(0.1, 0, 1000,
                0.001));

        warnPanel.add(conHi,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 10, 5, 5), 0, 0));
        warnPanel.add(controlHiField,
                      new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 25, 5, 10), 0, 0));

        warnPanel.add(conLo,
                      new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 10, 5, 5), 0, 0));
        warnPanel.add(controlLoField,
                      new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 25, 5, 10), 0, 0));
        //end control set

        warnPanel.add(outputPanel(),
                      new GridBagConstraints(0, row++, 2, 1, 1.0, 0,
                                             GridBagConstraints.EAST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 5, 5, 5), 0, 0));
        // The output panel and the button panel each span both columns below the control rows; the
        // buttons sit right-aligned with no fill.
        warnPanel.add(makeButtonPanel(),
                      new GridBagConstraints(0, row, 2, 1, 0.0, 0.0,
                                             GridBagConstraints.EAST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 0, 0), 0, 0));

        return warnPanel;
    }

    /**
     * Row 0 shows the fixed sensor-default upper bound read-only, and row 1 a spinner for a
     * user-defined one; the radio buttons decide which row is enabled and which value
     * getSensorProperties returns.
     */
    private JPanel outputPanel() {
        JPanel outputPanel = new JPanel();
        outputPanel.setLayout(new GridBagLayout());
        outputPanel.setBorder(new TitledBorder("4-20 mA output scale"));

        JLabel outputLabel = new JLabel("4-20 mA output scale:");

        defaultRB = new JRadioButton(" Sensor default");
        defaultRB.setMnemonic(KeyEvent.VK_O);
        defaultRB.setToolTipText("To select");
        // Each listener updates both rows, because clicking one button deselects its partner
        // through the group without firing the partner's listener.
        defaultRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                setDefineEnabled(!defaultRB.isSelected());
                setDefaultEnabled(defaultRB.isSelected());
            }
        });

        // Column 0 holds the radio buttons; columns 1 to 3 hold the " 0 to " label, the value and
        // the "ppm" label of each row.
        outputPanel.add(defaultRB,
                        new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 5, 5), 0, 0));

        scaleLabel = new JLabel(" 0 to ");
        outputPanel.add(scaleLabel,
                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 5, 0), 0, 0));

        // Read-only text holding the default upper bound; getSensorProperties parses it with
        // Float.parseFloat, so it has to hold a float literal such as "0.5".
        defaultField = new JTextField("0.5");
        defaultField.setEditable(false);
        defaultField.setColumns(5);
        defaultField.setHorizontalAlignment(SwingConstants.CENTER);
        outputPanel.add(defaultField,
                        new GridBagConstraints(2, 0, 1, 1, 1.0, 0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 5, 5, 2), 0, 0));

        ppmLabel = new JLabel("ppm");
        outputPanel.add(ppmLabel,
                        new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 5, 5), 0, 0));

        definedRB = new JRadioButton(" User defined");
        definedRB.setMnemonic(KeyEvent.VK_F);
        definedRB.setToolTipText("To select");
        definedRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                setDefineEnabled(definedRB.isSelected());
                setDefaultEnabled(!definedRB.isSelected());
            }
        });

        outputPanel.add(definedRB,
                        new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 5, 5), 0, 0));

        ButtonGroup outputGroup = new ButtonGroup();
        outputGroup.add(defaultRB);
        outputGroup.add(definedRB);
        // Selected after both buttons have joined the group, which makes the sensor-default row
        // the starting choice.
        defaultRB.setSelected(true);

        scaleLabel2 = new JLabel(" 0 to ");
        outputPanel.add(scaleLabel2,
                        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 5, 0), 0, 0));

        // User-defined upper bound, 0.001 to 1000 in steps of 0.001, starting at 0.8.
        outputField = new JSpinner(new SpinnerNumberModel(0.8, 0.001, 1000,
                0.001));
        outputPanel.add(outputField,
                        new GridBagConstraints(2, 1, 1, 1, 0, 0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 5, 2), 0, 0));

        ppmLabel2 = new JLabel("ppm");
        outputPanel.add(ppmLabel2,
                        new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 5, 5), 0, 0));
        // Greys out the user-defined row to match the preselected default; it uses scaleLabel2,
        // ppmLabel2 and outputField, so it must stay after they are created. The default row needs
        // no call, since components start enabled.
        setDefineEnabled(false);

        return outputPanel;
    }

    /**
     * Toggles the label, spinner and unit label of the user-defined row together; callers pass the
     * opposite flag to setDefaultEnabled, so only one row is active.
     */
    private void setDefineEnabled(boolean defined) {
        scaleLabel2.setEnabled(defined);
        ppmLabel2.setEnabled(defined);
        outputField.setEnabled(defined);
    }

    /**
     * Passing true enables the sensor-default row's label, read-only field and unit label.
     */
    private void setDefaultEnabled(boolean defined) {
        scaleLabel.setEnabled(defined);
        ppmLabel.setEnabled(defined);
        defaultField.setEnabled(defined);
    }

    /**
     * Lays out the Download and Upload buttons, with mnemonics D and U, side by side in one row.
     */
    private JPanel makeButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        JButton downloadButton = new JButton("Download");
        downloadButton.setMnemonic('D');
        downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doDownloadPara();
            }
        });

        buttonPanel.add(downloadButton,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 5, 5, 5), 0, 0));

        JButton uploadButton = new JButton("Upload");
        uploadButton.setMnemonic('U');
        uploadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doUploadPara();
            }
        });

        buttonPanel.add(uploadButton,
                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 5, 5, 5), 0, 0));

        return buttonPanel;
    }

    /**
     * Keeps the current color when the chooser is cancelled, since it then returns null.
     */
    private void doSelectGraphColor() {
        Color chooseColor = getSelectedColor(graphColorField.getBackground());
        if (chooseColor != null) {
            graphColorField.setBackground(chooseColor);
        }
    }

    /**
     * JColorChooser.showDialog is static and modal; it opens with the given color preselected and
     * returns the choice, or null on cancel.
     */
    private Color getSelectedColor(Color color) {
        JColorChooser colorChooser = new JColorChooser();
        return colorChooser.showDialog(this,
                                            resources.getString(
                "graph.color.chooser.title"), color);
    }

    /**
     * Builds a new SensorProperties from the form on each call and stores nothing on the panel or
     * the sensor.
     */
    public SensorProperties getSensorProperties() {

        // All four spinner models were built with double arguments, so getValue returns a Double
        // and the cast holds; the value is then rounded to the nearest float.
        float upLimited = (float) ( (Double) ozoneMaxField.getValue()).
                          doubleValue();
        float bottomLimited = (float) ( (Double) ozoneMinField.getValue()).
                              doubleValue();

        float control_hi = (float) ( (Double) controlHiField.getValue()).
                           doubleValue();
        float control_lo = (float) ( (Double) controlLoField.getValue()).
                           doubleValue();

        boolean alarmOn = enableRB.isSelected();

        // Without a sensor, the id defaults to 0.
        int id = 0;
        if (sensor != null) {
            id = sensor.getSensorId();
        }

        // Besides the id, the two alarm limits and alarmOn, the constructor receives the fixed
        // literals "ppm", 1 and 0; unitFieldBox and rateField are not read here.
        SensorProperties tempProperties = new SensorProperties(id,
                upLimited, bottomLimited, "ppm", 1, alarmOn, 0);
        // Receives highRB's state, so true means the "Above setpoint" choice.
        tempProperties.setA2TrigerHigh(highRB.isSelected());
        tempProperties.setUserDefined(definedRB.isSelected());
        tempProperties.setControlHigh(control_hi);
        tempProperties.setControlLow(control_lo);

        // In user-defined mode the value comes from the spinner; otherwise it comes from the
        // read-only default text, e.g. "0.5" parses to 0.5f.
        if (definedRB.isSelected()) {

            float definedV = (float) ( (Double) outputField.getValue()).
                             doubleValue();
            tempProperties.setDefinedValue(definedV);
        }
        else {
            tempProperties.setDefinedValue(Float.parseFloat(defaultField.
                    getText()));
        }

        //set graphic color
        if (sensor != null  && sensor.getSensorProperties().getGraphColor() != 0 ) {
            // A stored color of 0 counts as unset. An opaque color from getRGB never equals 0,
            // because its alpha byte is 0xFF; black, for example, is 0xFF000000. Otherwise a new
            // random color is used, and graphColorField's background is not consulted.
            tempProperties.setGraphColor(sensor.getSensorProperties().getGraphColor());
        }
        else {
            //get a random color
            tempProperties.setGraphColor(getAutoColor().getRGB());
        }

        return tempProperties;
    }


    /**
     * Writes every field from sProperties, boxing each value to match its spinner model: Double
     * for the ppm spinners and Integer for the rate.
     */
    public void setSensorProperties(SensorProperties sProperties) {

        ozoneMaxField.setValue(new Double(sProperties.getUpLimited()));
        ozoneMinField.setValue(new Double(sProperties.getBottomLimited()));
        controlHiField.setValue(new Double(sProperties.getControlHigh()));
        controlLoField.setValue(new Double(sProperties.getControlLow()));
        // Selecting one button clears its partner through the ButtonGroup, so only the wanted
        // button is set.
        if (sProperties.getAlarmOn()) {
            enableRB.setSelected(true);
        }else {
            disableRB.setSelected(true);
        }
        if (sProperties.getA2TrigerHigh()) {
            highRB.setSelected(true);
        }
        else {
            lowRB.setSelected(true);
        }

        // setSelected fires no ActionListeners, so the row enable states are set explicitly here
        // rather than by the radio-button listeners.
        if (sProperties.isUserDefined()) {
            definedRB.setSelected(true);
            outputField.setValue(new Double(sProperties.getDefinedValue()));
            setDefineEnabled(true);
            setDefaultEnabled(false);
        }
        else {
            defaultRB.setSelected(true);
            setDefineEnabled(false);
            // Float concatenation keeps the text parseable by getSensorProperties, e.g. 0.5f
            // becomes "0.5"; the spinner keeps its old value in this branch.
            defaultField.setText(sProperties.getDefinedValue() + "");
            setDefaultEnabled(true);
        }

        // On a non-editable combo box, an item not in the list, such as a unit other than "ppm" or
        // "mg/m3", leaves the selection unchanged.
        unitFieldBox.setSelectedItem(sProperties.getUnitName());

        rateField.setValue(new Integer(sProperties.getSampleRate()));

        // new Color(int) ignores the alpha byte, so a stored getRGB value restores the same opaque
        // color, and 0 shows as black.
        graphColorField.setBackground(new Color(sProperties.getGraphColor()));
    }

    /**
     * Each channel lies between 0 and 254: Math.random() stays below 1, so for example 0.9999 *
     * 255 = 254.97 truncates to 254.
     */
    private Color getAutoColor() {
        int red = (int) (Math.random() * 255F);
        int green = (int) (Math.random() * 255F);
        int blue = (int) (Math.random() * 255F);
        return new Color(red, green, blue);
    }

    /**
     * Returns at once after starting a new ParaDownloadThread with this panel, the dialog
     * (possibly null) and the sensor.
     */
    public void doDownloadPara() {
        System.out.println("Start para downloading.....");
        new ParaDownloadThread(this, propertiesDialog, sensor).start();
    }

    /**
     * Asks for confirmation with Yes/No/Cancel; any answer other than Yes, including closing the
     * dialog, returns with nothing changed.
     */
    private void doUploadPara() {
        int selectPort = JOptionPane.showConfirmDialog(this,
                "You are going to upload current port settings to port " +
                sensor.getSensorId());
        if (selectPort != JOptionPane.YES_OPTION) {
            return;
        }
        // The form is stored on the sensor before the upload thread starts, so the sensor already
        // holds the new values when the thread receives it; settings are saved afterwards only
        // when a dialog was supplied, without waiting for the thread.
        sensor.setSensorProperties(getSensorProperties());
        new ParaUploadThread(this, sensor).start();

        if (propertiesDialog != null) {
            propertiesDialog.saveSettings();
        }

    }

}
