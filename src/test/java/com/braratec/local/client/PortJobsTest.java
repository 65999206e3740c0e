package com.braratec.local.client;

import static com.braratec.local.client.MainFrameFixture.click;
import static com.braratec.local.client.MainFrameFixture.close;
import static com.braratec.local.client.MainFrameFixture.components;
import static com.braratec.local.client.MainFrameFixture.dialog;
import static com.braratec.local.client.MainFrameFixture.find;
import static com.braratec.local.client.MainFrameFixture.later;
import static com.braratec.local.client.MainFrameFixture.menuItem;
import static com.braratec.local.client.MainFrameFixture.node;
import static com.braratec.local.client.MainFrameFixture.onEdt;
import static com.braratec.local.client.MainFrameFixture.popup;
import static com.braratec.local.client.MainFrameFixture.port;
import static com.braratec.local.client.MainFrameFixture.textFields;
import static com.braratec.local.client.MainFrameFixture.view;
import static com.braratec.local.client.MainFrameFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.GraphicsPanel;
import com.braratec.local.client.util.GroupGraphicsPanel;
import com.braratec.util.GroupData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;

import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Port jobs on group 40 "Port Jobs" with ports 41 (S900, 0.070 ppm) and 42 (S905, 0.080 ppm, 23.0 C, 47.0 %)
 * of the stand-in, logging every minute: creating, deleting and setting up ports, data logging of the group,
 * standby and wake up of a port, the group and all, and the real time views.
 */
public class PortJobsTest
{
  /**
   * Group 40 with ports 41 to 43 stays clear of the ids 20 to 39 that the network tests use.
   */
  private static final int GROUP = 40;

  @Test
  public void portsAreAddedDeletedAndSetUpWithTheSensor() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    final RMILocalServer server = frame.getRMILocalServer();
    // Network > Network Settings > Ports > Add New Port...
    later(() -> frame.networkPanel.addNewPortAction.actionPerformed(null));
    final JDialog add = dialog("Add New Port");
    onEdt(() -> {
      textFields(add).get(0).setText("43");
      textFields(add).get(1).setText("Port 43");
      JComboBox groups = find(add, JComboBox.class);
      for(int i = 0; i < groups.getItemCount(); i++)
        if(((GroupData)groups.getItemAt(i)).getGroupId() == GROUP) groups.setSelectedIndex(i);
      // Spinner 1 on the Configuration tab is alarm high. The server must report 0.65 back as
      // getUpLimited.
      spinners(add).get(1).setValue(0.65); // Configuration: alarm high
    });
    click(add, "OK");
    assertTrue(waitFor(10, () -> server.findSensor(43) != null && port(frame, 43) != null));
    // Adding a port reloads the tree, which starts a connection test. The wait lets it end before
    // logging starts.
    tested();
    assertEquals(GROUP, server.findSensor(43).getGroupId());
    assertEquals(0.65f, server.findSensor(43).getSensorProperties().getUpLimited(), 1e-6);

    // while the group logs, Ports > Settings... of port 43, which does not answer: the next reading still comes
    final long start = System.currentTimeMillis();
    groupLogging(frame, "Start Data Logging");
    // A sum of one marks the first logging turn, whichever port is read first.
    assertTrue(waitFor(20, () -> readings(server, 41, start).size() + readings(server, 42, start).size() == 1));
    // Port 43 does not answer, so opening its settings fails the download. The count must still
    // reach 2, showing that logging went on after the failure.
    click(select(frame, "Settings...", 43), "Yes");
    answer("Download sensor information ID: 0x2B not found in the network!!");
    assertTrue(waitFor(10, () -> readings(server, 41, start).size() + readings(server, 42, start).size() == 2));
    groupLogging(frame, "Stop Data Logging");

    // Ports > Delete...
    JDialog select = select(frame, "Delete...", 43);
    click(select, "Yes");
    assertTrue(waitFor(10, () -> server.findSensor(43) == null && port(frame, 43) == null));
    // Deleting reloads the tree too, so its connection test is awaited again.
    tested();

    // Ports > Settings...: opening reads version, name, factor and parameters from the sensor
    select = select(frame, "Settings...", 41);
    click(select, "Yes");
    final JDialog settings = dialog("Settings");
    answer("Port settings download succesful.");
    // Text fields 3 and 4 hold the name and version read from the sensor.
    assertEquals("S900", textFields(settings).get(3).getText());
    assertEquals("1", textFields(settings).get(4).getText());
    final JSpinner alarmHigh = spinners(settings).get(1);
    assertEquals(0.5, (Double)alarmHigh.getValue(), 1e-6); // the stand-in's, not the database's 0.6
    // Upload sends the Configuration tab's values; a later Download shows what the sensor kept
    onEdt(() -> alarmHigh.setValue(0.75));
    click(settings, "Upload");
    // Upload asks for confirmation before sending.
    click(dialog("Select an Option"), "Yes");
    answer("Port settings upload succesful.");
    // 0.9 is set locally so the Download can be seen replacing it with the 0.75 the sensor kept.
    onEdt(() -> alarmHigh.setValue(0.9));
    click(settings, "Download");
    answer("Port settings download succesful.");
    assertEquals(0.75, (Double)alarmHigh.getValue(), 1e-6);
    // OK stores the settings
    onEdt(() -> alarmHigh.setValue(0.7));
    click(settings, "OK");
    assertTrue(waitFor(10, () -> !settings.isShowing()));
    SensorData stored = server.findSensor(41);
    // OK stores the spinner's 0.7, not the 0.75 the sensor last held.
    assertEquals(0.7f, stored.getSensorProperties().getUpLimited(), 1e-6);
    assertEquals("S900", stored.getSensorName());
    assertEquals(1, stored.getSensorVersion());
    // The convert factor 1.96 was read from the sensor; the port was created without it.
    assertEquals(1.96f, stored.getConvertFactor(), 1e-6);
  }

  @Test
  public void groupDataLoggingStoresAndShowsEachReading() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    final RMILocalServer server = frame.getRMILocalServer();
    // The table is opened before logging starts, so its rows exist to be updated.
    onEdt(() -> frame.networkPanel.realTableViewAllAction.actionPerformed(null)); // Table > Network Real Time
    final JTable table = find(find(frame.getContentPane(), RealTimeViewForAll.class), JTable.class);
    final long start = System.currentTimeMillis();
    groupLogging(frame, "Start Data Logging");
    // With a sample rate of 1, only the first logging turn falls within 20 seconds, so exactly one
    // reading per port is expected.
    assertTrue(waitFor(20, () -> readings(server, 41, start).size() == 1 && readings(server, 42, start).size() == 1));
    assertEquals(0.07f, readings(server, 41, start).get(0).getOzone(), 1e-6);
    OzoneData reading = readings(server, 42, start).get(0);
    assertEquals(0.08f, reading.getOzone(), 1e-6);
    // Temperature and RH are stored in tenths: 23.0 C is 230 and 47.0 % is 470.
    assertEquals(230, reading.getTemp());
    assertEquals(470, reading.getRH());
    // the tree's port and the Network Real Time table
    assertEquals(230, port(frame, 42).getOzoneData().getTemp());
    // Port 41's row shows NA for temperature and RH, as the next assertion checks.
    assertTrue(waitFor(5, () -> row(table, port(frame, 42)).equals("0.080 23.0 47.0 Data logging now")));
    assertEquals("0.070 NA NA Data logging now", row(table, port(frame, 41)));

    groupLogging(frame, "Stop Data Logging");
    assertTrue(waitFor(5, () -> !port(frame, 41).isLoggingStarted() && !port(frame, 42).isLoggingStarted()));
    assertEquals("0.080 23.0 47.0 Connected", row(table, port(frame, 42)));
  }

  @Test
  public void standbyAndWakeUpReachTheSensors() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    final RMILocalServer server = frame.getRMILocalServer();
    // a port: Action > Standby; while logging the stand-in answers it standing by, so no reading is stored
    popup(frame, 41, GROUP, "Action", "Standby");
    assertTrue(waitFor(5, () -> port(frame, 41).isStandingBy()));
    final long start = System.currentTimeMillis();
    groupLogging(frame, "Start Data Logging");
    assertTrue(waitFor(20, () -> readings(server, 42, start).size() == 1));
    // assertFalse on waitFor: a full 4 seconds must pass with no reading from port 41.
    assertFalse(waitFor(4, () -> readings(server, 41, start).size() > 0)); // nor in the next turn of the queue
    assertEquals("Sensor Standing by", port(frame, 41).getStatusMessage());
    groupLogging(frame, "Stop Data Logging");
    popup(frame, 41, GROUP, "Action", "Wake Up");
    assertTrue(waitFor(5, () -> !port(frame, 41).isStandingBy()));

    // the group: Group Action > Standby answered No leaves the group as it was; Yes, and Wake Up
    popup(frame, 256, GROUP, "Group Action", "Standby");
    close(5, dialog("Standing by"), "No");
    // Answering No leaves the group node not standing by.
    assertTrue(waitFor(5, () -> !((OzoneSensor)node(frame, 256, GROUP).getUserObject()).isStandingBy()));
    popup(frame, 256, GROUP, "Group Action", "Standby");
    click(dialog("Standing by"), "Yes");
    assertTrue(waitFor(5, () -> port(frame, 41).isStandingBy() && port(frame, 42).isStandingBy()));
    popup(frame, 256, GROUP, "Group Action", "Wake Up");
    click(dialog("Standing by"), "Yes");
    assertTrue(waitFor(5, () -> !port(frame, 41).isStandingBy() && !port(frame, 42).isStandingBy()));

    // all: the toolbar's Standby All and Wake Up All, which leave every port as it was
    later(() -> frame.networkPanel.standByAllAction.actionPerformed(null));
    click(dialog("Stand by"), "Yes");
    // Standby All disables itself once done, and Wake Up All is then enabled. Wake Up All below
    // toggles them back.
    assertTrue(waitFor(5, () -> !frame.networkPanel.standByAllAction.isEnabled()));
    assertTrue(port(frame, 41).isStandingBy() && port(frame, 42).isStandingBy());
    assertTrue(frame.networkPanel.wakeUpAllAction.isEnabled());
    later(() -> frame.networkPanel.wakeUpAllAction.actionPerformed(null));
    click(dialog("Wake up"), "Yes");
    assertTrue(waitFor(5, () -> !frame.networkPanel.wakeUpAllAction.isEnabled()));
    assertFalse(port(frame, 41).isStandingBy() || port(frame, 42).isStandingBy());
    assertTrue(frame.networkPanel.standByAllAction.isEnabled());

    // awake again, port 41 is read again
    final long again = System.currentTimeMillis();
    groupLogging(frame, "Start Data Logging");
    assertTrue(waitFor(20, () -> readings(server, 41, again).size() == 1));
    groupLogging(frame, "Stop Data Logging");
  }

  @Test
  public void realTimeViewsShowTheNewReadings() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    final List<JInternalFrame> before = components(frame, JInternalFrame.class);
    // Data > Display > Real Time View of Each Port, with their graphs shown
    onEdt(() -> menuItem(frame.getJMenuBar(), "Real Time View of Each Port").doClick());
    final CurrentViewFrame view41 = view(frame, CurrentViewFrame.class, "Real Time View - Port 41");
    final CurrentViewFrame view42 = view(frame, CurrentViewFrame.class, "Real Time View - Port 42");
    click(view41, "Show graph");
    click(view42, "Show graph");
    // The Mute button showing proves that Show graph revealed the graph part.
    assertTrue(components(view41, JButton.class).stream().anyMatch(b -> "Mute".equals(b.getText()) && b.isShowing()));
    // Graph > Network Real Time, and the group's Group Data > Group Real Time Graph
    onEdt(() -> frame.networkPanel.realGraphViewAllAction.actionPerformed(null));
    final RealViewGraphForAll network = view(frame, RealViewGraphForAll.class, "");
    popup(frame, 256, GROUP, "Group Data", "Group Real Time Graph...");
    final GroupRealViewFrame group = view(frame, GroupRealViewFrame.class, "Port Jobs");

    groupLogging(frame, "Start Data Logging");
    // With one reading per graph, each maximum is that reading.
    assertTrue(waitFor(20, () -> graphs(view41).get(0).getMaximumValue() == 0.07f
        && graphs(view42).get(0).getMaximumValue() == 0.08f));
    assertEquals(23.0f, graphs(view42).get(1).getMaximumValue(), 1e-6);
    assertEquals(47.0f, graphs(view42).get(2).getMaximumValue(), 1e-6);
    // DisplayPanel's private fields are read by reflection, so renaming value or temp breaks this.
    assertEquals(0.08f, (Float)field(find(view42, DisplayPanel.class), "value"), 1e-6); // the meter
    assertEquals(230, field(find(view42, DisplayPanel.class), "temp"));
    for(JInternalFrame view : new JInternalFrame[]{network, group})
    {
      List<GroupGraphicsPanel> graphs = components(view, GroupGraphicsPanel.class); // gas, temperature, RH
      assertTrue(waitFor(5, () -> readings(graphs.get(0), 41).equals("[0.07]")
          && readings(graphs.get(0), 42).equals("[0.08]")));
      assertEquals("[23.0]", readings(graphs.get(1), 42));
      assertEquals("[47.0]", readings(graphs.get(2), 42));
      // Port 41 reports no temperature, so its temperature series is empty, not zero.
      assertEquals("[]", readings(graphs.get(1), 41));
    }
    groupLogging(frame, "Stop Data Logging");

    // Only the frames this test opened are closed; frames open before it stay.
    final List<JInternalFrame> opened = components(frame, JInternalFrame.class);
    opened.removeAll(before);
    onEdt(() -> {
      for(JInternalFrame f : opened)
        f.doDefaultCloseAction();
    });
    assertTrue(waitFor(5, () -> !view41.isShowing() && !group.isShowing() && !network.isShowing()));
  }

  /**
   * The main frame with group 40 and its ports 41 and 42 (alarm high 0.6 ppm in the database) in the tree.
   */
  private static AeroQualMainFrame frame() throws Exception
  {
    final AeroQualMainFrame frame = MainFrameFixture.frame();
    RMILocalServer server = frame.getRMILocalServer();
    // Setup runs once. If port 41 exists, group 40 and both ports are taken as already stored.
    if(server.findSensor(41) == null)
    {
      server.createSensorGroup(new GroupData(GROUP, "Port Jobs"));
      for(int id : new int[]{41, 42})
      {
        SensorData port = new SensorData(id, "Port " + id, "", "", "");
        port.setGroupId(GROUP);
        port.setBaseType(id == 41);
        // The database holds 0.6, so the settings test can tell it from the 0.5 read from the
        // sensor.
        port.getSensorProperties().setUpLimited(0.6f);
        // A sample rate of 1 is the one-minute logging the class comment names.
        port.getSensorProperties().setSampleRate(1);
        server.createSensor(port);
      }
      onEdt(() -> frame.networkPanel.refreshNetworkTreeAction.actionPerformed(null)); // Network > Refresh
    }
    tested();
    // Every test starts with both ports connected.
    assertTrue(port(frame, 41).isConnected() && port(frame, 42).isConnected());
    return frame;
  }

  /** Waits for the connection test of the ports, which a reload of the tree starts, to end. */
  private static void tested() throws Exception
  {
    // An empty task on the event thread lets events already queued, such as a refresh, start their
    // test before the threads are scanned.
    onEdt(() -> {});
    assertTrue(waitFor(30, () -> {
      for(Thread t : Thread.getAllStackTraces().keySet())
        if(t instanceof SensorConnectionTestThread && t.isAlive()) return false;
      return true;
    }));
  }

  private static List<OzoneData> readings(RMILocalServer server, int id, long since) throws Exception
  {
    // Long.MAX_VALUE as the end takes every reading from since onward. The list allows get(0).
    return new ArrayList<OzoneData>(server.findOzoneByDateID(since, Long.MAX_VALUE, id));
  }

  /** Starts or stops the data logging of group 40 from its pop-up and answers Yes. */
  private static void groupLogging(AeroQualMainFrame frame, String item) throws Exception
  {
    popup(frame, 256, GROUP, "Group Action", item);
    close(5, dialog("Data Logging"), "Yes");
  }

  /** Clicks the menu bar's item and picks the port in the Port Selection it asks. */
  private static JDialog select(AeroQualMainFrame frame, String item, final int id) throws Exception
  {
    final JMenuItem menuItem = menuItem(frame.getJMenuBar(), item);
    later(() -> menuItem.doClick());
    final JDialog select = dialog("Port Selection");
    // The port is selected by the tree's OzoneSensor object, so the combo must hold those objects.
    onEdt(() -> find(select, JComboBox.class).setSelectedItem(port(frame, id)));
    return select;
  }

  /** Answers OK to the message dialog with the text. */
  private static void answer(final String message) throws Exception
  {
    final JDialog[] shown = new JDialog[1];
    assertTrue(message, waitFor(10, () -> {
      // Every window is scanned because the message dialog has no known title. The last match
      // wins.
      for(java.awt.Window w : java.awt.Window.getWindows())
        if(w instanceof JDialog && w.isShowing() && find((JDialog)w, javax.swing.JOptionPane.class) != null
            && message.equals(((javax.swing.JOptionPane)find((JDialog)w, javax.swing.JOptionPane.class)).getMessage()))
          shown[0] = (JDialog)w;
      return shown[0] != null;
    }));
    close(5, shown[0], "OK");
  }

  /** The port's cells of the Network Real Time table after the first, joined by blanks. */
  private static String row(JTable table, OzoneSensor port)
  {
    for(int r = 0; r < table.getRowCount(); r++)
      if(table.getModel().getValueAt(r, 0).equals(port.toString()))
      {
        StringBuilder row = new StringBuilder();
        for(int c = 1; c < table.getModel().getColumnCount(); c++)
          row.append(c == 1 ? "" : " ").append(table.getModel().getValueAt(r, c));
        return row.toString();
      }
    // Returns an empty string when the port has no row, which no expected value equals.
    return "";
  }

  /** The graphs of a real time view, gas concentration first. */
  private static List<GraphicsPanel> graphs(CurrentViewFrame view)
  {
    return components(view, GraphicsPanel.class);
  }

  /** The values a group graph holds for the port. */
  private static String readings(GroupGraphicsPanel graph, int id) throws Exception
  {
    // The private dataTable is keyed by OzoneSensor, with a Vector of OzoneData per sensor.
    Hashtable data = (Hashtable)field(graph, "dataTable");
    List<Float> values = new ArrayList<Float>();
    for(Object sensor : data.keySet())
      if(((OzoneSensor)sensor).getSensorId() == id)
        for(Object reading : (Vector)data.get(sensor))
          values.add(((OzoneData)reading).getOzone());
    // For example "[0.07]" for one reading, and "[]" when the port has no values.
    return values.toString();
  }

  private static Object field(Object o, String name) throws Exception
  {
    // getDeclaredField finds only fields declared on the object's own class, not inherited ones.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  private static List<JSpinner> spinners(Container c)
  {
    return components(c, JSpinner.class);
  }
}
