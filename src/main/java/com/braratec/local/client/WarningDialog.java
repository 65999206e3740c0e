/*
 * Shows a modal alarm dialog for one ozone reading that crossed its set points, and records the
 * operator's response. The constructor only snapshots the reading, the limits and the formatting.
 * The widgets are built when run() is invoked, so addNewAlarmInfo can append later alarms only
 * after that. Pressing OK hands the chosen warning delay to the parent panel and stops its thread.
 * It then writes a text log under AlarmLog in the working directory, sends an EventData record to
 * the local RMI server and closes the dialog.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.ComponentHelper;
import com.braratec.util.EventData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class WarningDialog extends JDialog implements Runnable
{
  private long            time;
  private float           concentration;
  /**
   * Shared by all dialogs: each run() takes the next value as a placement index, so successive
   * alarms are positioned differently; nothing shown resets it.
   */
  private static int      count = 0;
  /**
   * Shown as the "Alarm 1" and "Alarm 2" set points and copied into the EventData record.
   */
  private float           upper, lower;
  private String          unitName;
  private long            alarmTimeDiff;
  private SimpleDateFormat dateFormat;
  private JComboBox       warnTimeBox;
  private JTextField      staffField;
  private JTextArea       commentsField;
  private SensorNetworkPanel parent;
  private AeroQualMainFrame owner;
  private NumberFormat    numF = NumberFormat.getInstance();
  private ResourceBundle  resources;
  private OzoneData       ozone;
  private OzoneSensor     sensor;
  private JTextArea       messageField;
  /**
   * The frame must be an AeroQualMainFrame, or the cast below throws ClassCastException; the
   * dialog is modal to it.
   */
  public WarningDialog(SensorNetworkPanel parent, OzoneSensor sensor, JFrame f, OzoneData ozone,
                       SensorProperties properties, long alarmTimeDiff)
  {
    super(f, true);
    this.sensor = sensor;
    owner = (AeroQualMainFrame)f;
    resources = owner.getResourceBundle();
    // Readings show up to three decimals, or two when the sensor's display type is 2, for example
    // 0.12345 becomes "0.123" or "0.12".
    numF.setMaximumFractionDigits(3);
    if(sensor.getDisplayType()==2)
      numF.setMaximumFractionDigits(2);
    this.parent = parent;
    this.ozone = ozone;
    // Epoch milliseconds: formatted as a date here and divided by 1000 to name the log file.
    time = ozone.getTimeStamp();
    concentration = ozone.getOzone();
    upper = properties.getUpLimited();
    lower = properties.getBottomLimited();
    unitName = properties.getUnitName();
    this.alarmTimeDiff = alarmTimeDiff;
    dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
  }

  private void initComponent()
  {
    this.setTitle(resources.getString("title.warning"));
    // Row 0 holds the icon and message across both columns. Row 1 puts the details in column 0 and
    // the event-log inputs in column 1, both growing. Row 2 holds the OK button at the right.
    getContentPane().setLayout(new GridBagLayout());
    int row = 0;
    getContentPane().add(makeTopPane(),
      new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST,
      GridBagConstraints.NONE, new Insets(0,5,0,5), 0,0));
    // Row is not advanced here, so the action panel below shares this row.
    getContentPane().add(makeDetailPane(),
      new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
      GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));
    getContentPane().add(makeActionPanel(),
      new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
      GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));
    getContentPane().add(makeButtonPane(),
      new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.EAST,
      GridBagConstraints.NONE, new Insets(5,5,0,5), 0,0));
    this.pack();
    // Keeps the packed height but fixes the width at 520 pixels.
    this.setSize(520, this.getHeight());
  }

  private JPanel makeTopPane()
  {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    ImageIcon icon = new ImageIcon(getClass().getResource("/resources/warning.gif"));
    p.add(new JLabel(icon), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
    p.add(new JLabel(resources.getString("warning.dialog.message")),
      new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
      GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
    return p;
  }

  private JPanel makeDetailPane()
  {
    JPanel p = new JPanel();
    p.setBorder(new TitledBorder(resources.getString("warning.dialog.detail")));

    p.setLayout(new GridBagLayout());
    messageField = new JTextArea();
    messageField.setColumns(16);
    messageField.setRows(10);
    messageField.setTabSize(2);
    messageField.setEditable(false);
    p.add(new JScrollPane(messageField), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));

    // Built from the snapshot taken in the constructor, using the same layout as addNewAlarmInfo,
    // so appended alarms read alike; tab size 2 keeps the indents narrow.
    String message = "Alarm port: " + sensor.toString() +"\n";
    message += "\tConcentration: "+ numF.format(concentration) + unitName + "\n";
    message += "\tAlarmed at: "+ dateFormat.format(new Date(time)) +"\n";
    message += "\tAlarm 1 set point : "+ numF.format(upper) + unitName +"\n";
    message += "\tAlarm 2 set point : "+ numF.format(lower) + unitName +"\n";
    messageField.setText(message);

    return p;
  }

  private JPanel makeActionPanel()
  {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    p.setBorder(new TitledBorder(resources.getString("warning.dialog.event.log")));
    JLabel label = new JLabel(resources.getString("warning.dialog.warn.label"));
    warnTimeBox = new JComboBox();
    // The order of these seven items is the index mapping used by getWarningTime; adding or
    // reordering entries means changing both.
    warnTimeBox.addItem(" 1 "+resources.getString("label.minute"));
    warnTimeBox.addItem(" 5 "+resources.getString("label.minutes"));
    warnTimeBox.addItem("10 "+resources.getString("label.minutes"));
    warnTimeBox.addItem("15 "+resources.getString("label.minutes"));
    warnTimeBox.addItem("20 "+resources.getString("label.minutes"));
    warnTimeBox.addItem("30 "+resources.getString("label.minutes"));
    warnTimeBox.addItem("60 "+resources.getString("label.minutes"));
    p.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      GridBagConstraints.NONE, new Insets(5,5,0,0), 0,0));
    p.add(warnTimeBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0));
    JLabel staffLabel = new JLabel(resources.getString("warning.dialog.staff.label"));
    staffField = new JTextField();
    p.add(staffLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      GridBagConstraints.NONE, new Insets(5,5,0,0), 0,0));
    p.add(staffField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0));
    p.add(new JLabel(resources.getString("warning.dialog.comments.label")),
      new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
      GridBagConstraints.NONE, new Insets(5,5,0,5), 0,0));
    commentsField = new JTextArea(4, 15);
    commentsField.setBorder(new BevelBorder(BevelBorder.LOWERED));
    commentsField.setLineWrap(true);
    commentsField.setWrapStyleWord(true);
    p.add(new JScrollPane(commentsField), new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
      GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));

    return p;
  }

  private JPanel makeButtonPane()
  {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    JButton okButton = new JButton(resources.getString("button.ok"));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doOkButtonAction();
      }
    });
    p.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
    return p;
  }

  /**
   * Unlike the first entry, this one stamps the current clock time rather than the reading's own
   * timestamp. It still uses the unit name from the first sensor's properties. messageField exists
   * only after run(), so calling this earlier throws NullPointerException.
   */
  public void addNewAlarmInfo(OzoneSensor sensor)
  {
    String info = "Alarm port: "+ sensor.toString() +"\n";
    info += "\tConcentration: "+ numF.format(sensor.getOzoneData().getOzone())+unitName +"\n";
    info += "\tAlarmed at: "+ dateFormat.format(Calendar.getInstance().getTime())+"\n";
    info += "\tAlarm 1 set point : "+ numF.format(sensor.getSensorProperties().getUpLimited())
      + unitName +"\n";
    info += "\tAlarm 2 set point : "+ numF.format(sensor.getSensorProperties().getBottomLimited())
      + unitName +"\n";

    messageField.append(info);
  }

  public void setTimeStamp(long curTimeMillis, float value)
  {
  }

  public void run()
  {
    initComponent();
    // Post-increment: the first dialog gets index 0, the next 1, and so on.
    ComponentHelper.setComponentLocation(this, count++);
  }

  private String getOutofTime(long timeDiff)
  {
    DecimalFormat f = new DecimalFormat("##.#");
    // Converts milliseconds to minutes, for example 90000 ms becomes 1.5, formatted as "1.5" plus
    // the minutes label.
    float time = (float)(timeDiff/60.0/1000.0);
    if(time < 60)
      return f.format(time)+" "+ resources.getString("label.minutes");
    // Whole hours, for example 150 minutes gives 2.
    int h = (int)(time/60f);
    int m = (int)((timeDiff)/1000%60);
    return h +" "+ resources.getString("label.hours") +" "+
        m +" "+ resources.getString("label.minutes");
  }

  private void doOkButtonAction()
  {
    // Milliseconds to minutes, for example 600000 / 1000 / 60 = 10.
    System.out.println("Warn time :"+getWarningTime()/1000/60+" Minutes");
    try
    {
      // The warning time is set and the parent's thread is stopped before any file work, so both
      // happen even if logging or the RMI call then fails.
      parent.setWarningTime(getWarningTime());
      parent.killThread();
      File currentPath = new File(".");
      String logPath = currentPath.getAbsolutePath()+"/AlarmLog/";
      SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yy-HH-mm-ss");
      System.out.println("Time stamp: "+time/1000);
      // The name uses whole seconds, for example a time of 1700000000123 gives
      // Alarm-1700000000.log; FileWriter truncates, so a second alarm within the same second
      // overwrites the file.
      File log = new File(logPath+"Alarm-"+time/1000+".log");
      // Creates AlarmLog if it does not exist yet.
      log.getParentFile().mkdirs();
      BufferedWriter bw = new BufferedWriter(new FileWriter(log));
      bw.write(dateFormat.format(new Date(time)));
      bw.newLine();
      bw.write("Staff: " + staffField.getText());
      bw.newLine();
      bw.write("Comments: " + commentsField.getText());
      bw.newLine();
      // Includes every alarm appended through addNewAlarmInfo, not just the first.
      bw.write(messageField.getText());
      bw.close();

      // Carries the first reading's timestamp, concentration and limits, together with the
      // operator's staff and comment text.
      EventData event = new EventData(0, ozone.getSensorId(), time, concentration,
                                      upper, lower, staffField.getText(), commentsField.getText());
      owner.getRMILocalServer().createEventData(event);
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
      JOptionPane.showMessageDialog(this, exception.getMessage(),
        resources.getString("title.warning"), JOptionPane.ERROR_MESSAGE);
    }
    // Outside the try, so the dialog closes whether or not saving succeeded.
    dispose();
  }
  private int getWarningTime()
  {
    // Maps the combo index to milliseconds, for example index 2 gives 10*60*1000 = 600000.
    switch(warnTimeBox.getSelectedIndex())
    {
      case 0: return 1*60*1000;
      case 1: return 5*60*1000;
      case 2: return 10*60*1000;
      case 3: return 15*60*1000;
      case 4: return 20*60*1000;
      case 5: return 30*60*1000;
      case 6: return 60*60*1000;
    }
    // Used for any index outside 0–6, such as -1 when nothing is selected: 10 seconds.
    return 10*1000;
  }
}
