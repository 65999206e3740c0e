/*
 * Drives the one shared main frame through its menus, dialogs and internal frames to check alarm
 * events, the daily analysis, preferences, backup with restore, and exit from end to end. Tests
 * get the frame and its RMILocalServer from MainFrameFixture, add their own ports and groups with
 * ids in the 80s, and remove them in finally blocks so the next test sees the network as before.
 * Jobs that end the program go through child(), which starts Child in a new JVM inside a temporary
 * folder made by runFolder() and returns what it printed. The tests then read that output and the
 * files left in the folder. UI steps run on the event thread through onEdt, later, click and
 * choose, and each check polls with waitFor until its condition holds or time runs out.
 */
package com.braratec.local.client;

import static com.braratec.local.client.MainFrameFixture.choose;
import static com.braratec.local.client.MainFrameFixture.click;
import static com.braratec.local.client.MainFrameFixture.close;
import static com.braratec.local.client.MainFrameFixture.components;
import static com.braratec.local.client.MainFrameFixture.dialog;
import static com.braratec.local.client.MainFrameFixture.later;
import static com.braratec.local.client.MainFrameFixture.menuItem;
import static com.braratec.local.client.MainFrameFixture.onEdt;
import static com.braratec.local.client.MainFrameFixture.popup;
import static com.braratec.local.client.MainFrameFixture.port;
import static com.braratec.local.client.MainFrameFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.GraphicsPanel;
import com.braratec.local.server.DBServer;
import com.braratec.local.server.RMILocalServerImp;
import com.braratec.util.EventData;
import com.braratec.util.GroupData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Alarms, daily analysis, preferences and the file jobs, on ports 80-99: port 81 of the stand-in reads 0.900 ppm,
 * above its alarm limit. Backup, Restore and Exit end the program, so they run it in a child JVM on a copy of
 * the run folder (class Child below).
 */
public class AlarmAndFileJobsTest
{
  @Test
  public void alarmWritesTheLogAndTheEventViewListsExportsAndDeletesIt() throws Exception
  {
    final AeroQualMainFrame frame = MainFrameFixture.frame();
    RMILocalServer server = frame.getRMILocalServer();
    server.createSensorGroup(new GroupData(80, "Alarms"));
    SensorData port = new SensorData(81, "Port 81", "", "", "");
    port.setGroupId(80);
    server.createSensor(port);
    long now = System.currentTimeMillis();
    // An event five days old with staff "Earlier"; it must still be on the server after the view's
    // Delete, which shows that Delete removes only the rows the view lists.
    server.createEventData(new EventData(0, 81, now - 5 * 24 * 3600000L, 0.7f, 0.5f, 0.1f, "Earlier", "out of range"));
    // The current time in the name keeps runs from clashing on one file; the finally block removes
    // it.
    final File exported = new File(System.getProperty("java.io.tmpdir"), "events81-" + now + ".xls");
    try
    {
      // The reload makes group 80 and port 81 appear in the network tree, and waitForPort then
      // waits until its connection test marks port 81 connected.
      reloadNetwork(frame);
      waitForPort(frame, 81);
      popup(frame, 256, 80, "Start Data Logging");
      click(dialog("Data Logging"), "Yes");

      assertTrue(waitFor(30, new Callable<Boolean>(){
        public Boolean call(){ return showing("Warning") != null; }
      }));
      JDialog warning = dialog("Warning");
      // The first text field takes the staff name, the first text area holds the alarm text and
      // the second takes the comments.
      final List<JTextField> fields = components(warning, JTextField.class);
      final List<JTextArea> areas = components(warning, JTextArea.class);
      assertTrue(((JTextArea)areas.get(0)).getText().contains("Concentration: 0.9ppm"));
      onEdt(new Runnable(){ public void run(){
        ((JTextField)fields.get(0)).setText("Tester");
        ((JTextArea)areas.get(1)).setText("alarm test");
      } });
      // The alarm log is read from AlarmLog below, so closing the warning must create this folder
      // again.
      delete(new File("AlarmLog")); // a run folder without its alarm log folder
      close(10, warning, "OK");
      popup(frame, 256, 80, "Stop Data Logging");
      click(dialog("Data Logging"), "Yes");

      // A window of one hour on either side of now catches the new event and leaves out the
      // five-day-old one, so exactly one is expected.
      Vector events = server.findEventDataByDate(now - 3600000L, now + 3600000L, 81);
      assertEquals(1, events.size());
      EventData event = (EventData)events.elementAt(0);
      assertEquals("Tester", event.getStaff());
      // The log name uses the event time in whole seconds: a time of 1700000000123 ms gives
      // "Alarm-1700000000.log". Column 4 of the event table must show the same name.
      String logName = "Alarm-" + event.getTimeStamp() / 1000 + ".log";
      File log = new File("AlarmLog", logName);
      String text = new String(Files.readAllBytes(log.toPath()));
      log.delete();
      // The whole log text is the failure message, so a failed match shows what was written.
      assertTrue(text, text.contains("Staff: Tester") && text.contains("Comments: alarm test")
          && text.contains("Alarm port: Port 81") && text.contains("Alarmed at: "
          + new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new java.util.Date(event.getTimeStamp()))));

      // Table > Event Log (Ctrl+G), for port 81
      closeFrames(frame, EventViewFrame.class);
      onEdt(new Runnable(){ public void run(){ menuItem(frame.getJMenuBar(), "Event Log").doClick(); } });
      // closeFrames above leaves no other EventViewFrame open, so the first one found is the frame
      // this click opened.
      final EventViewFrame view = components(frame.getContentPane(), EventViewFrame.class).get(0);
      selectPort(view, 81);
      final JTable table = components(view, JTable.class).get(0);
      assertEquals(1, table.getRowCount());
      assertEquals("Tester", table.getValueAt(0, 2));
      assertEquals(logName, table.getValueAt(0, 4));

      click(view, "Export...");
      choose(dialog("Export Logged Data"), exported, null);
      // Two lines are expected: a header and the one event, whose tab-separated fields start with
      // the port name and end with staff, comments and log name.
      assertTrue(waitFor(10, new Callable<Boolean>(){
        public Boolean call() throws Exception{ return exported.exists() && Files.readAllLines(exported.toPath()).size() == 2; }
      }));
      List<String> lines = Files.readAllLines(exported.toPath());
      assertTrue(lines.get(1), lines.get(1).startsWith("Port 81\t") && lines.get(1).endsWith("\tTester\talarm test\t" + logName));

      click(view, "Delete");
      click(dialog("Delete Data"), "Yes");
      // The table empties first, then the server is checked: only the older event, which the view
      // did not list, remains.
      assertTrue(waitFor(10, new Callable<Boolean>(){ public Boolean call(){ return table.getRowCount() == 0; } }));
      events = server.findEventDataByDate(0, Long.MAX_VALUE, 81);
      assertEquals(1, events.size());
      assertEquals("Earlier", ((EventData)events.elementAt(0)).getStaff());
      click(view, "Close");
    }
    finally
    {
      // Removes the export, port 81 and group 80, then reloads the tree so later tests do not see
      // them.
      exported.delete();
      server.removeSensor(81);
      server.deleteSensorGroup(80);
      reloadNetwork(frame);
    }
  }

  @Test
  public void dailyViewShowsMinimumMaximumAndAverageOfTheChosenDaysAndPort() throws Exception
  {
    final AeroQualMainFrame frame = MainFrameFixture.frame();
    final RMILocalServer server = frame.getRMILocalServer();
    SensorData port = new SensorData(83, "Port 83", "", "", "");
    // The port is created with no group, unlike port 81 above.
    port.setBaseType(false);
    server.createSensor(port);
    // dayA is local midnight three days back and dayB the midnight after it; the readings below
    // fall at 9, 10 and 11 o'clock on dayA and at 9 o'clock on dayB.
    Calendar day = Calendar.getInstance();
    day.add(Calendar.DATE, -3);
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    final long dayA = day.getTimeInMillis();
    day.add(Calendar.DATE, 1);
    final long dayB = day.getTimeInMillis();
    try
    {
      // readings of two days, handed on as the receiver hands them on
      frame.addNewPointToGraph(new OzoneData(0, 83, dayA + 9 * 3600000L, 0.02f, 200, 400));
      frame.addNewPointToGraph(new OzoneData(0, 83, dayA + 10 * 3600000L, 0.09f, 220, 500));
      frame.addNewPointToGraph(new OzoneData(0, 83, dayA + 11 * 3600000L, 0.04f, 210, 450));
      frame.addNewPointToGraph(new OzoneData(0, 83, dayB + 9 * 3600000L, 0.06f, 230, 470));

      closeFrames(frame, DailyViewFrame.class);
      onEdt(new Runnable(){ public void run(){ menuItem(frame.getJMenuBar(), "Daily View...").doClick(); } });
      final DailyViewFrame view = components(frame.getContentPane(), DailyViewFrame.class).get(0);
      click(view, "Create Daily Data");
      // Create Daily Data writes one row per port and day that has readings, so two rows for port
      // 83 means both days are done.
      assertTrue(waitFor(20, new Callable<Boolean>(){
        public Boolean call() throws Exception{ return server.findDailyDataByDate(dayA, dayB, 83).size() == 2; }
      }));

      // the first day only, port 83
      selectPort(view, 83);
      // Ending the range one second before dayB keeps dayB's row out, because date conditions take
      // in both end dates.
      onEdt(new Runnable(){ public void run(){
        components(view, DateRangePanel.class).get(0).setDateRange(new java.util.Date(dayA),
            new java.util.Date(dayB - 1000));
      } });
      click(view, "Apply");
      final List<JTable> tables = components(view, JTable.class);
      assertTrue(waitFor(10, new Callable<Boolean>(){
        public Boolean call(){ return ((JTable)tables.get(0)).getRowCount() == 1; }
      }));
      String date = new SimpleDateFormat("EEE, dd MMM yyyy").format(new java.util.Date(dayA));
      // Worked from the readings above: ozone 0.02, 0.09, 0.04 gives min 0.020, max 0.090, mean
      // 0.050; temperatures 200, 220, 210 are shown as 20.0, 22.0, 21.0 and RH 400, 500, 450 as
      // 40.0, 50.0, 45.0.
      String[][] expected = {{"0.020", "0.090", "0.050"}, {"20.0", "22.0", "21.0"}, {"40.0", "50.0", "45.0"}};
      // The three tables are ozone, temperature and RH; each row holds the port in column 0, the
      // date in column 1, then minimum, maximum and average.
      for(int t = 0; t < 3; t++)
      {
        JTable table = (JTable)tables.get(t);
        assertEquals(1, table.getRowCount());
        assertTrue(((String)table.getValueAt(0, 0)).startsWith("Port 83"));
        assertEquals(date, table.getValueAt(0, 1));
        for(int c = 0; c < 3; c++)
          assertEquals(expected[t][c], table.getValueAt(0, c + 2));
      }
      click(view, "Close");
    }
    finally
    {
      server.removeSensor(83);
    }
  }

  @Test
  public void preferencesWriteConfigureIniAndGraphsOpenedAfterFollowIt() throws Exception
  {
    final AeroQualMainFrame frame = MainFrameFixture.frame();
    File ini = new File("resources/configure.ini");
    // The file's bytes are kept so the finally block can put them back and load them into the
    // frame again.
    byte[] saved = Files.readAllBytes(ini.toPath());
    try
    {
      later(new Runnable(){ public void run(){ menuItem(frame.getJMenuBar(), "Preferences...").doClick(); } });
      final JDialog prefs = dialog("Preferences");
      onEdt(new Runnable(){ public void run(){
        // The first spinner is the ozone scale maximum, written as scale-ozone-max; the unit box
        // is the one whose second item is mg/m3.
        components(prefs, JSpinner.class).get(0).setValue(new Double(3));
        for(JComboBox box : components(prefs, JComboBox.class)) // the ozone unit, on the alarm tab
          if("mg/m3".equals(box.getItemAt(1))) box.setSelectedIndex(1);
      } });
      // Choosing Points writes graph-in-line=false.
      click(prefs, "Points");
      close(10, prefs, "OK");
      Properties written = new Properties();
      FileInputStream in = new FileInputStream(ini);
      written.load(in);
      in.close();
      assertEquals("3.0", written.getProperty("scale-ozone-max"));
      assertEquals("false", written.getProperty("graph-in-line"));
      assertEquals("mg/m3", written.getProperty("ozone-unit-name"));
      assertEquals("mg/m3", frame.getPreferenceData().getUnitName());

      // Graph > Network Real Time, opened after it
      closeFrames(frame, RealViewGraphForAll.class);
      // A graph opened after OK must take the new scale maximum of 3 and the points style from the
      // frame's preferences.
      onEdt(new Runnable(){ public void run(){ frame.networkPanel.realGraphViewAllAction.actionPerformed(null); } });
      JInternalFrame graph = components(frame.getContentPane(), RealViewGraphForAll.class).get(0);
      GraphicsPanel gas = components(graph, GraphicsPanel.class).get(0);
      assertEquals(3f, gas.getConfigure().getScaleMax(), 0f);
      assertFalse(gas.getConfigure().getGraphInLine());
      closeFrames(frame, RealViewGraphForAll.class);

      // a configure.ini with a value that does not parse is written anew
      Files.write(ini.toPath(), "sample-rate=1.5\n".getBytes());
      later(new Runnable(){ public void run(){ menuItem(frame.getJMenuBar(), "Preferences...").doClick(); } });
      close(10, dialog("Preferences"), "OK");
      assertEquals(60, PreferenceDialog.loadPreference().getSampleRate());
    }
    finally
    {
      Files.write(ini.toPath(), saved);
      frame.setPreference(PreferenceDialog.loadPreference());
    }
  }

  @Test
  public void backupZipsTheDatabaseAndRestoreBringsItBackAfterTheRestart() throws Exception
  {
    // Making the frame first means the test JVM's database already holds port 5869 when Child
    // starts, which is why Child moves its database to another port.
    MainFrameFixture.frame(); // the test JVM's database holds port 5869 (see Child)
    File run = runFolder();
    try
    {
      File zip = new File(run, "backup.zip");
      // The "backup" job logs 0.05, backs up, logs 0.07 and restores; the zip must then hold the
      // database's script and log under ./db/.
      child(run, "backup", zip.getPath());
      ZipFile z = new ZipFile(zip);
      assertTrue(z.getEntry("./db/LocalServerDB.script") != null && z.getEntry("./db/LocalServerDB.log") != null);
      z.close();
      // after the restart, the reading logged after the backup is gone
      String out = child(run, "readings");
      assertTrue(out, out.contains("readings of port 84: [0.05]"));
    }
    finally
    {
      delete(run);
    }
  }

  @Test
  public void aboutShowsTheVersionAndExitClosesThePortAndShutsDownTheDatabase() throws Exception
  {
    final AeroQualMainFrame frame = MainFrameFixture.frame();
    later(new Runnable(){ public void run(){ menuItem(frame.getJMenuBar(), "About...").doClick(); } });
    JDialog about = dialog("About");
    assertEquals(frame.getResourceBundle().getString("version"), components(about, JLabel.class).get(1).getText());
    close(10, about, "Close");

    File run = runFolder();
    try
    {
      // Exit must release COM1, and the database properties saying modified=no with no .log file
      // left show the database was shut down before the program ended.
      String out = child(run, "exit");
      assertTrue(out, out.contains("COM1 closed"));
      Properties db = new Properties();
      FileInputStream in = new FileInputStream(new File(run, "db/LocalServerDB.properties"));
      db.load(in);
      in.close();
      assertEquals("no", db.getProperty("modified"));
      assertFalse(new File(run, "db/LocalServerDB.log").exists());
    }
    finally
    {
      delete(run);
    }
  }

  /**
   * Runs the program in a JVM of its own on the working directory, and does one job in it:
   * "backup" logs a reading of port 84, backs up, logs another one and restores (which ends the program);
   * "readings" prints the readings of port 84 and stops; "exit" runs File > Exit.
   * The program's database server uses port 5869, which the test JVM's one holds: here the program's
   * database is served by its DBServer on a free port, which the program is given to connect to.
   */
  public static class Child
  {
    public static void main(String[] args) throws Exception
    {
      // Binding port 0 lets the system pick a free port; the socket is closed so DBServer can bind
      // the same number.
      ServerSocket free = new ServerSocket(0);
      int port = free.getLocalPort();
      free.close();
      // db_port is a static field, so setting it before main runs makes the program connect to
      // this DBServer instead of port 5869.
      Field dbPort = RMILocalServerImp.class.getDeclaredField("db_port");
      dbPort.setAccessible(true);
      dbPort.setInt(null, port);
      new DBServer(new String[]{"-database", "./db/LocalServerDB", "-port", "" + port}).start();
      if(args[0].equals("exit"))
      {
        SensorNetworkFixture.start();
        // The listener prints once COM1 becomes unowned, which is what the exit test looks for in
        // the output.
        CommPortIdentifier.getPortIdentifier("COM1").addPortOwnershipListener(new CommPortOwnershipListener(){
          public void ownershipChange(int type)
          {
            if(type == PORT_UNOWNED) System.out.println("COM1 closed");
          }
        });
      }
      AeroQualMainFrame.main(new String[0]);
      AeroQualMainFrame frame = null;
      // main returns after building the window, so the frame is looked up among all open frames.
      for(Frame f : Frame.getFrames())
        if(f instanceof AeroQualMainFrame) frame = (AeroQualMainFrame)f;
      final javax.swing.JMenuBar bar = frame.getJMenuBar();
      if(args[0].equals("readings"))
      {
        Vector readings = frame.getRMILocalServer().findOzoneByDateID(0, Long.MAX_VALUE, 84);
        List<Float> values = new ArrayList<Float>();
        for(int i = 0; i < readings.size(); i++)
          values.add(((OzoneData)readings.elementAt(i)).getOzone());
        System.out.println("readings of port 84: " + values);
        // child() requires exit code 0, and the open window would otherwise keep this JVM running.
        System.exit(0);
      }
      if(args[0].equals("backup"))
      {
        logReading(frame, 0.05f);
        later(new Runnable(){ public void run(){ menuItem(bar, "Backup...").doClick(); } });
        choose(dialog("Back up Database to File"), new File(args[1]), null);
        click(dialog("Backup"), "OK");
        logReading(frame, 0.07f);
        later(new Runnable(){ public void run(){ menuItem(bar, "Restore...").doClick(); } });
        click(dialog("Warning"), "OK");
        choose(dialog("Restore Database from Backup File"), new File(args[1]), null);
        click(dialog("Restore"), "Yes");
      }
      else
      {
        later(new Runnable(){ public void run(){ menuItem(bar, "Exit").doClick(); } });
      }
      // Restore and Exit end the program themselves; the sleep only keeps main waiting, and if
      // nothing ends it within 90 seconds child() kills it and fails.
      Thread.sleep(60000);
    }

    // hands on a reading as the receiver does, and waits until the database has written it to its log
    private static void logReading(AeroQualMainFrame frame, float ozone) throws Exception
    {
      final File log = new File("db/LocalServerDB.log");
      // The log's length before the reading; a longer log afterwards shows the insert reached the
      // database file.
      final long before = log.length();
      frame.addNewPointToGraph(new OzoneData(0, 84, System.currentTimeMillis(), ozone));
      waitFor(15, new Callable<Boolean>(){ public Boolean call(){ return log.length() > before; } });
    }
  }

  // runs Child in dir with the test classpath, waits for the program to end and returns what it printed
  private static String child(File dir, String... args) throws Exception
  {
    // The same java and classpath as the test JVM, so Child and the program's classes are found.
    List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"), Child.class.getName()));
    command.addAll(Arrays.asList(args));
    File out = new File(dir, "child.out");
    // Output and errors both go to child.out in the run folder and are read once the process has
    // ended.
    Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
    boolean ended = p.waitFor(90, TimeUnit.SECONDS);
    // The killed process is waited for before its output is read, so the file is complete when it
    // becomes the failure message.
    if(!ended) p.destroyForcibly().waitFor();
    String printed = new String(Files.readAllBytes(out.toPath()));
    if(!ended) fail("the program did not end: " + printed);
    assertEquals(printed, 0, p.exitValue());
    return printed;
  }

  // a run folder like the test's own, with the database the project ships
  private static File runFolder() throws Exception
  {
    File dir = Files.createTempDirectory("aq-run").toFile();
    new File(dir, "db").mkdir();
    new File(dir, "resources").mkdir();
    new File(dir, "AlarmLog").mkdir();
    // The database script comes from the basedir property, or "../.." from the working directory
    // when it is unset; the three resource files come from the test's own resources folder.
    Files.copy(new File(System.getProperty("basedir", "../.."), "db/LocalServerDB.script").toPath(),
        new File(dir, "db/LocalServerDB.script").toPath());
    for(String name : new String[]{"configure.ini", "parameter.ini", "log4j.lcf"})
      Files.copy(new File("resources", name).toPath(), new File(dir, "resources/" + name).toPath());
    return dir;
  }

  private static void delete(File dir) throws Exception
  {
    // Reverse order deletes each file before the folder that holds it, so the folders are empty
    // when deleted.
    Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
  }

  // Network > Refresh Network Tree, after the connection test running (if any) and until its own has ended
  private static void reloadNetwork(final AeroQualMainFrame frame) throws Exception
  {
    // True while no ProgressWindow is showing. The first wait lets a running connection test
    // finish before the refresh; the second waits for the refresh's own test.
    Callable<Boolean> tested = new Callable<Boolean>(){
      public Boolean call()
      {
        for(java.awt.Window w : java.awt.Window.getWindows())
          if(w instanceof ProgressWindow && w.isShowing()) return false;
        return true;
      }
    };
    waitFor(20, tested);
    onEdt(new Runnable(){ public void run(){ frame.networkPanel.refreshNetworkTreeAction.actionPerformed(null); } });
    waitFor(20, tested);
  }

  // waits until the start-up or reload connection test has found the port
  private static void waitForPort(final AeroQualMainFrame frame, final int id) throws Exception
  {
    assertTrue(waitFor(20, new Callable<Boolean>(){
      public Boolean call(){ return port(frame, id) != null && port(frame, id).isConnected(); }
    }));
  }

  // picks the port in the frame's port list
  private static void selectPort(Container view, final int id) throws Exception
  {
    final JComboBox box = components(view, JComboBox.class).get(0);
    onEdt(new Runnable(){ public void run(){
      // Index 0 is skipped and never cast to SensorData; if no item has the id, the selection
      // stays as it was.
      for(int i = 1; i < box.getItemCount(); i++)
        if(((SensorData)box.getItemAt(i)).getSensorId() == id) box.setSelectedIndex(i);
    } });
  }

  private static void closeFrames(AeroQualMainFrame frame, final Class type) throws Exception
  {
    final JDesktopPane desktop = components(frame.getContentPane(), JDesktopPane.class).get(0);
    onEdt(new Runnable(){ public void run(){
      // doDefaultCloseAction closes each matching frame as its close button would.
      for(JInternalFrame f : desktop.getAllFrames())
        if(type.isInstance(f)) f.doDefaultCloseAction();
    } });
  }

  private static JDialog showing(String title)
  {
    // Only a showing JDialog with exactly this title matches; null when there is none.
    for(java.awt.Window w : java.awt.Window.getWindows())
      if(w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle())) return (JDialog)w;
    return null;
  }
}
