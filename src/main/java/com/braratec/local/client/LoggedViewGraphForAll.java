/*
 * Shows logged gas, temperature and relative humidity readings for a group of sensors as three
 * tabbed GroupGraphicsPanel graphs, with a side panel for choosing the time range, the x-axis time
 * unit and either one port or all of them. initComponents loads the preference and builds the
 * graphs before the controls, because the graph defaults depend on the preference and the control
 * panels read fields built earlier. Pressing Apply, pressing Enter in a date or time field, or
 * removing a sensor runs doApply, which pushes the range into all three graphs and then refetches
 * rows from the local RMI server for each sensor. Live readings arrive through addOzoneData. In
 * both paths, temperature and humidity values come from the reading's stored tenths divided by
 * ten.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * This class is used for graphing the non real time data of a sensor group:
 * gas concentration, temperature and relative humidity.
 */
public class LoggedViewGraphForAll extends JInternalFrame {

  private GroupGraphicsPanel gasGroupGraph;
  private GroupGraphicsPanel tempGroupGraph;
  private GroupGraphicsPanel rhGroupGraph;
  private int rows = 0;
  private JFileChooser chooser = new JFileChooser();
  /**
   * Loaded in initComponents, or replaced by a fallback if loading throws; only the gas graph
   * follows later changes made through setPreference.
   */
  private PreferenceData preference;
  /**
   * Supplies the RMI server, the resource bundle, the window menu and the isS900Base test used to
   * skip temperature and humidity.
   */
  private AeroQualMainFrame parent;

  private javax.swing.JMenuItem menuItem;
  private javax.swing.JTabbedPane graphPanel;

  private JLabel expanedLabel;
  private ResourceBundle resources;
  /**
   * The same Vector is handed to each GroupGraphicsPanel and is changed in place by
   * removeGroupSensor.
   */
  private Vector sensorGroup;
  private JFormattedTextField fromDateField;
  private JFormattedTextField fromTimeField;
  private JFormattedTextField toDateField;
  private JFormattedTextField toTimeField;
  /**
   * Shared by the from and to fields: the date fields show and parse only the day, the time fields
   * only the clock time, and getDateRange joins the two.
   */
  private SimpleDateFormat dateFormater;
  private SimpleDateFormat timeFormater;
  private JComboBox scaleBox;
  private JComboBox sensorComboBox;
  protected JButton applyButton;
  private RMILocalServer localServer;

  /**
   * Formats both ends of the range in the caption that doApply hands to each graph.
   */
  private SimpleDateFormat df = new SimpleDateFormat("dd MMM yy HH:mm");

  /**
   * Creates the logged data graph view for a sensor group.
   *
   * @param parent parent frame.
   */
  public LoggedViewGraphForAll(AeroQualMainFrame parent, Vector sensorGroup) {
    // The arguments make the frame closable and iconifiable but not resizable or maximizable;
    // resizing is switched on again below.
    super("", false, true, false, true);
    try {
      this.parent = parent;
      localServer = parent.getRMILocalServer();
      this.sensorGroup = sensorGroup;

      resources = parent.getResourceBundle();
      initComponents();
      // initComponents has already assigned preference, so this call re-applies it to the gas
      // graph and repaints.
      setPreference(preference);

      setSize(500, 600);
      setResizable(true);
      // pack replaces the 500 by 600 size with the layout's preferred size.
      pack();
      show();
    } catch (Exception e) {
      // Exceptions from setup are printed and are not passed on to the caller.
      e.printStackTrace();
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {

    dateFormater = new SimpleDateFormat("dd MMM yy");
    timeFormater = new SimpleDateFormat("HH:mm:ss");

    setTitle("Network Logged Data Graph View");
    setFrameIcon(new ImageIcon(getClass().getResource("/resources/group.GIF")));
    menuItem = new javax.swing.JMenuItem("Network Logged Data Graph View");
    // Choosing the window-menu entry selects this frame.
    menuItem.addActionListener(
            new java.awt.event.ActionListener() {
              public void actionPerformed(java.awt.event.ActionEvent evt) {
                setFrameSelected(true);
              }
            });

    // The entry is removed again by performClose when the frame closes.
    parent.addWindowMenuItem(menuItem);

    // The preference must be set before buildGraphPanel, which configures all three graphs from
    // it.
    try {
      preference = PreferenceDialog.loadPreference();
    } catch (Exception e) {
      // Fallback used when loading throws, with ppm as the unit name.
      preference = new PreferenceData(9.0f, 0.0f, 5.0f, 0.0f, Color.red);
      preference.setUnitName("ppm");
    }

    addInternalFrameListener(
            new javax.swing.event.InternalFrameAdapter() {
              // Fires when the frame is closed, including through dispose from the Close button.
              public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                performClose();
              }

              @Override
              public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
                setFrameSelected(true);
              }
            });

    // The graphs go in column 0 and the range controls in column 1; buildGraphPanel must run first
    // because it assigns graphPanel.
    this.getContentPane().setLayout(new GridBagLayout());
    buildGraphPanel();
    getContentPane().add(graphPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    getContentPane().add(buildTopPanel(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }

  private JPanel buildTopPanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.title")));
    mainPanel.setLayout(new GridBagLayout());

    // The from panel must be built before the to panel, which reads fromDateField to derive its
    // default.
    mainPanel.add(buildFromPanel(), new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    mainPanel.add(buildToPanel(), new GridBagConstraints(0, 1, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    mainPanel.add(buildScalePanel(), new GridBagConstraints(0, 3, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    mainPanel.add(buildSensorIdPanel(), new GridBagConstraints(0, 4, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    mainPanel.add(buildButtonPanel(), new GridBagConstraints(0, 5, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    return mainPanel;
  }

  private JPanel buildFromPanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.from")));
    mainPanel.setLayout(new GridBagLayout());
    fromDateField = new JFormattedTextField(dateFormater);
    fromDateField.setToolTipText(resources.getString("history.frame.date.tooltip"));
    fromDateField.setColumns(8);
    // A failing lookup is ignored and treated the same as having no data.
    OzoneData latestData = null;
    try {
      latestData = localServer.findLatestOzoneData();
    } catch (Exception exce) {
    }
    Date now = Calendar.getInstance().getTime();
    Date timeStamp;
    // start 8 hours before the latest data, or before the current hour if there is none
    if (latestData == null) {
      Calendar cal = Calendar.getInstance();

      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);

      timeStamp = cal.getTime();

      // 28800000 ms is eight hours: a clock reading of 14:37:12 is truncated to 14:00:00, so the
      // start becomes 06:00:00 (on the previous day when the hour is before 08:00).
      timeStamp.setTime(timeStamp.getTime() - 28800000);
    } else {
      // With data, the start is eight hours before the latest reading's timestamp, with no
      // rounding.
      timeStamp = new Date((latestData.getTimeStamp() - 28800000));
    }
    // Both fields hold the same Date, and each shows only its own part through its formatter.
    fromDateField.setValue(timeStamp);

    fromTimeField = new JFormattedTextField(timeFormater);
    fromTimeField.setToolTipText(resources.getString("history.frame.time.tooltip"));
    fromTimeField.setValue(timeStamp);

    // Pressing Enter in any of the four range fields applies the range, just as the Apply button
    // does.
    fromDateField.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        doApply();
      }
    });

    fromTimeField.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        doApply();
      }
    });

    mainPanel.add(fromDateField, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(fromTimeField, new GridBagConstraints(0, 1, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    return mainPanel;
  }

  private JPanel buildToPanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.to")));
    mainPanel.setLayout(new GridBagLayout());

    Date fromDate = (Date) fromDateField.getValue();
    // The end defaults to eight hours after the start: a start of 06:00:00 gives 14:00:00. The
    // initial range therefore ends at the truncated current hour or at the latest reading.
    Date toDate = new Date(fromDate.getTime() + 28800000);

    toDateField = new JFormattedTextField(dateFormater);
    toDateField.setToolTipText(resources.getString("history.frame.date.tooltip"));
    toDateField.setValue(toDate);
    toDateField.setColumns(8);

    toTimeField = new JFormattedTextField(timeFormater);
    toTimeField.setToolTipText(resources.getString("history.frame.time.tooltip"));
    toTimeField.setValue(toDate);

    toDateField.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        doApply();
      }
    });

    toTimeField.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        doApply();
      }
    });

    mainPanel.add(toDateField, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(toTimeField, new GridBagConstraints(0, 1, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    return mainPanel;
  }

  private JPanel buildScalePanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(new TitledBorder(resources.getString("history.graph.frame.timeunit.label")));
    mainPanel.setLayout(new GridBagLayout());

    scaleBox = new JComboBox();
    // Item order must match the indexes in getScaledUnit; index 1 (hours) matches the one-hour
    // step and hours label the graphs start with.
    scaleBox.addItem(resources.getString("label.days"));
    scaleBox.addItem(resources.getString("label.hours"));
    scaleBox.addItem(resources.getString("label.quarters"));
    scaleBox.addItem(resources.getString("label.minutes"));
    scaleBox.setSelectedIndex(1);
    // Changing the unit only rescales the x axis; it does not refetch data.
    scaleBox.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        doTimeUnitChange();
      }
    });

    mainPanel.add(scaleBox, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    return mainPanel;
  }

  private JPanel buildButtonPanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridBagLayout());

    applyButton = new JButton(resources.getString("button.apply"));
    applyButton.setToolTipText(resources.getString("history.graph.frame.apply.tooltip"));
    applyButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        doApply();
      }
    });

    JButton closeButton = new JButton(resources.getString("button.close"));
    closeButton.setToolTipText(resources.getString("button.close.tooltip"));
    closeButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // dispose fires internalFrameClosed, whose handler removes the window menu entry.
        dispose();
      }
    });

    mainPanel.add(applyButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
    mainPanel.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

    // As the default button, Apply is triggered by Enter elsewhere in the frame.
    getRootPane().setDefaultButton(applyButton);

    return mainPanel;
  }

  protected JPanel buildSensorIdPanel() {
    JPanel contentPanel = new JPanel();

    TitledBorder tb = new TitledBorder("Port List");
    contentPanel.setBorder(tb);
    contentPanel.setLayout(new GridBagLayout());

    sensorComboBox = new JComboBox();
    setupSensorBox();
    contentPanel.add(sensorComboBox, new GridBagConstraints(0, 0, 1, 1, 1d, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    return contentPanel;
  }

  private void setupSensorBox() {
    // Index 0 must stay "All Ports": fetchData treats a selected index of 0 as all sensors and
    // casts any other selection to OzoneSensor.
    sensorComboBox.addItem("All Ports");
    // The group's elements follow in Vector order, each shown through its toString.
    for (int i = 0; i < sensorGroup.size(); i++) {
      SensorData data = (SensorData) sensorGroup.elementAt(i);
      sensorComboBox.addItem(data);
    }
  }

  private void buildGraphPanel() {
    graphPanel = new JTabbedPane();
    long now = Calendar.getInstance().getTime().getTime();

    // All three graphs are created from now plus eight hours, now, and 3600000 ms, the value
    // getScaledUnit gives for Hours; doApply later sets maxX and minX from the chosen range.
    gasGroupGraph = new GroupGraphicsPanel(parent, now + 28800000, now, 3600000, 200.0f, 0, 50, sensorGroup);
    gasGroupGraph.setDefaultConfig(preference);
    gasGroupGraph.setXLabelName(resources.getString("label.hours"));
    gasGroupGraph.setBorder(new BevelBorder(BevelBorder.LOWERED));

    tempGroupGraph = new GroupGraphicsPanel(parent, now + 28800000, now, 3600000, 100, -40, 10, sensorGroup);
    // Temperature is configured from preference.myClone() with unit C, a scale of -40 to 100 and a
    // unit of 10.
    PreferenceData pd = preference.myClone();

    pd.setUnitName("C");
    pd.setExtAlarmHi(200.0f);
    pd.setExtAlarmLo(-100.0f);
    pd.setScaleMin(-40.0f);
    pd.setScaleMax(100.0f);
    pd.setUnit(10.0f);
    tempGroupGraph.setDefaultConfig(pd);

    tempGroupGraph.setGraphName("Temperature");
    tempGroupGraph.setXLabelName(resources.getString("label.hours"));
    tempGroupGraph.setYLabelName("C");
    tempGroupGraph.setBorder(new BevelBorder(BevelBorder.LOWERED));
    // Temperature and humidity labels show exactly one decimal, which matches values derived as
    // tenths divided by ten.
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(1);
    nf.setMinimumFractionDigits(1);
    tempGroupGraph.setYNumberFormat(nf);

    rhGroupGraph = new GroupGraphicsPanel(parent, now + 28800000, now, 3600000, 100, 0, 10, sensorGroup);
    // Humidity is configured from another myClone with unit %, a scale of 0 to 100 and a unit of
    // 10, and gets its own NumberFormat below.
    pd = preference.myClone();
    pd.setUnitName("%");
    pd.setExtAlarmHi(200.0f);
    pd.setExtAlarmLo(-10.0f);
    pd.setScaleMin(0.0f);
    pd.setScaleMax(100.0f);
    pd.setUnit(10.0f);
    rhGroupGraph.setDefaultConfig(pd);

    rhGroupGraph.setGraphName("Relative Humidity");
    rhGroupGraph.setXLabelName(resources.getString("label.hours"));
    rhGroupGraph.setYLabelName("%");
    rhGroupGraph.setBorder(new BevelBorder(BevelBorder.LOWERED));
    nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(1);
    nf.setMinimumFractionDigits(1);
    rhGroupGraph.setYNumberFormat(nf);

    // The tabs are added in the order gas, temperature, humidity, so the gas tab is shown first.
    graphPanel.add("Gas Concentration", gasGroupGraph);
    graphPanel.add("Temperature", tempGroupGraph);
    graphPanel.add("Relative Humidity", rhGroupGraph);

    this.validate();
    repaint();
  }

  public void addOzoneData(OzoneData od) {
    // Every reading goes to the gas graph; temperature and humidity readings are added only when
    // isS900Base is false for its sensor id.
    gasGroupGraph.addNewOzoneData(od);
    if (!parent.isS900Base(od.getSensorId())) {
      OzoneData temp = od.myClone();
      // Temperature is held in tenths, so a getTemp of 235 plots as 23.5; humidity is converted
      // the same way below.
      temp.setOzone((float) od.getTemp() / 10f);

      tempGroupGraph.addNewOzoneData(temp);

      OzoneData rh = od.myClone();
      rh.setOzone((float) od.getRH() / 10f);

      rhGroupGraph.addNewOzoneData(rh);
    }
  }

  public void removeGroupSensor(OzoneSensor sensor) {
    // This is the same Vector given to the graph panels.
    sensorGroup.removeElement(sensor);

    // Rebuilding the list leaves "All Ports" selected, because it is the first item added to the
    // emptied combo box, so doApply then refetches every remaining sensor.
    sensorComboBox.removeAllItems();

    setupSensorBox();

    doApply();

    repaint();
  }

  private void doApply() {
    Date fromDate = getDateRange(fromDateField, fromTimeField);
    Date toDate = getDateRange(toDateField, toTimeField);

    long tfrom = fromDate.getTime();
    long tto = toDate.getTime();

    // The caption joins the localized From and To labels with both ends in df's day, month, year,
    // hour and minute form.
    String str = resources.getString("history.frame.view.range.from") + " " + df.format(fromDate) + " " + resources.getString("history.frame.view.range.to") + " " + df.format(toDate);
    gasGroupGraph.setDateRange(str);
    gasGroupGraph.setMaxX(tto);
    gasGroupGraph.setMinX(tfrom);

    tempGroupGraph.setDateRange(str);
    tempGroupGraph.setMaxX(tto);
    tempGroupGraph.setMinX(tfrom);

    rhGroupGraph.setDateRange(str);
    rhGroupGraph.setMaxX(tto);
    rhGroupGraph.setMinX(tfrom);

    // Data is refetched only after all three graphs have the new range.
    fetchData(tfrom, tto);
  }

  private void doTimeUnitChange() {
    // Only the x unit and label change; the range and the data stay as they are.
    gasGroupGraph.setXUnit(getScaledUnit());
    gasGroupGraph.setXLabelName((String) scaleBox.getSelectedItem());

    tempGroupGraph.setXUnit(getScaledUnit());
    tempGroupGraph.setXLabelName((String) scaleBox.getSelectedItem());

    rhGroupGraph.setXUnit(getScaledUnit());
    rhGroupGraph.setXLabelName((String) scaleBox.getSelectedItem());
  }

  /* get the time unit based on the selector status */
  private long getScaledUnit() {
    // Values are milliseconds: a day is 86400000, an hour 3600000, a quarter hour 900000 and a
    // minute 60000.
    switch (scaleBox.getSelectedIndex()) {
      case 0:
        return 86400000;
      case 1:
        return 3600000;
      case 2:
        return 900000;
      case 3:
        return 60000;
      default:
        // Reached only for an index outside 0 to 3, such as -1 when nothing is selected; it
        // returns six minutes.
        return 6 * 60000;
    }
  }

  /* get the date range */
  private Date getDateRange(JFormattedTextField dateField, JFormattedTextField timeField) {
    // The day comes from the date field and the clock time from the time field: a date value of
    // some day at 14:00 plus a time value of 06:30:15 gives that day at 06:30:15.000.
    Date d = (Date) dateField.getValue();
    Date t = (Date) timeField.getValue();

    Calendar dateCal = Calendar.getInstance();
    Calendar timeCal = Calendar.getInstance();

    dateCal.setTime(d);
    timeCal.setTime(t);

    dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
    dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
    dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
    // Milliseconds are zeroed, so each bound falls on a whole second.
    dateCal.set(Calendar.MILLISECOND, 0);

    return dateCal.getTime();
  }

  private void fetchData(long from, long to) {
    try {
      // All graphs are emptied first, so a sensor with no rows in range shows nothing rather than
      // earlier data.
      gasGroupGraph.clearGraphData();
      tempGroupGraph.clearGraphData();
      rhGroupGraph.clearGraphData();

      if (sensorComboBox.getSelectedIndex() == 0) {
        //process all systems
        for (int i = 0; i < sensorGroup.size(); i++) {
          OzoneSensor sensor = (OzoneSensor) sensorGroup.elementAt(i);
          // There is one server query per sensor; the same rows feed the gas graph and, unless
          // isS900Base is true, the derived temperature and humidity graphs.
          Vector rows = localServer.findOzoneByDateID(from, to, sensor.getSensorId());
          gasGroupGraph.setOzoneDataBySensor(rows, sensor.getSensorId());

          if (!parent.isS900Base(sensor.getSensorId())) {
            processTempRHData(rows, sensor.getSensorId());
          }
        }

      } else {
        OzoneSensor selected = (OzoneSensor) sensorComboBox.getSelectedItem();

        Vector rows = localServer.findOzoneByDateID(from, to, selected.getSensorId());
        gasGroupGraph.setOzoneDataBySensor(rows, selected.getSensorId());

        if (!parent.isS900Base(selected.getSensorId())) {
          processTempRHData(rows, selected.getSensorId());
        }
      }
    } catch (Exception e) {
      // A failure on any sensor stops the loop, leaving earlier sensors drawn and later ones
      // empty, and its message is shown in a dialog.
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage());
    }
  }

  /**
   * Builds two parallel Vectors from a cloned copy of each row, with the ozone value replaced by
   * temperature or humidity in tenths divided by ten; for example, getRH of 456 gives 45.6.
   */
  private void processTempRHData(Vector rows, int sensorId) {
    Vector tempV = new Vector();

    Vector rhV = new Vector();

    for (int i = 0; i < rows.size(); i++) {
      OzoneData od = (OzoneData) rows.elementAt(i);

      OzoneData temp = od.myClone();
      OzoneData rh = od.myClone();

      temp.setOzone((float) od.getTemp() / 10f);

      tempV.addElement(temp);

      rh.setOzone((float) od.getRH() / 10f);

      rhV.addElement(rh);
    }

    tempGroupGraph.setOzoneDataBySensor(tempV, sensorId);

    rhGroupGraph.setOzoneDataBySensor(rhV, sensorId);
  }

  /**
   * update the preference data
   */
  public void setPreference(PreferenceData preference) {
    this.preference = preference;
    // Only the gas graph takes the new preference; temperature and humidity keep the
    // configurations set in buildGraphPanel.
    gasGroupGraph.setDefaultConfig(preference);

    graphPanel.repaint();
  }

  private void performClose() {
    // Undoes the addWindowMenuItem call made in initComponents.
    parent.removeWindowMenuItem(menuItem);
  }

  public void setFrameSelected(boolean b) {
    try {
      // setSelected can refuse with a veto exception, which is ignored, and the selection then
      // stays unchanged.
      setSelected(b);
    } catch (Exception e) {
    }
  }
}
