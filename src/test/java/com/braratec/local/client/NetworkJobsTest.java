/*
 * Drives the main frame's network menu items, tree pop-ups and dialogs from the test thread, then
 * checks the results in the parameter file, the RMILocalServer and the network tree. Every test
 * gets the frame through frame(), which first waits until busy() sees no connection test or search
 * thread. A background thread like that changes the server and the tree while it runs. Clicks that
 * open a dialog go through later, so the following dialog(...) call can find it, and text and
 * combo edits go through onEdt. The group tests take the id from findMaxGroupId before acting and
 * expect the new group to have that id.
 */
package com.braratec.local.client;

import static com.braratec.local.client.MainFrameFixture.click;
import static com.braratec.local.client.MainFrameFixture.close;
import static com.braratec.local.client.MainFrameFixture.components;
import static com.braratec.local.client.MainFrameFixture.dialog;
import static com.braratec.local.client.MainFrameFixture.later;
import static com.braratec.local.client.MainFrameFixture.menuItem;
import static com.braratec.local.client.MainFrameFixture.node;
import static com.braratec.local.client.MainFrameFixture.onEdt;
import static com.braratec.local.client.MainFrameFixture.popup;
import static com.braratec.local.client.MainFrameFixture.port;
import static com.braratec.local.client.MainFrameFixture.textFields;
import static com.braratec.local.client.MainFrameFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.SearchNetworkThread;
import com.braratec.util.GroupData;
import com.braratec.util.SensorData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.comm.SerialPort;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Network jobs on the stand-in's sensors 21 (S900) and 22 (S905), ports 20-39: the serial port settings,
 * searching the network and a group, testing the connections, and creating, renaming, setting and deleting a group.
 */
public class NetworkJobsTest
{
  @Test
  public void commPortSettingsAreSavedAndThePortReopened() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    File ini = new File("resources/parameter.ini");
    // OK writes the chosen settings into this same file, so its bytes are kept for the finally
    // block to put back.
    byte[] saved = Files.readAllBytes(ini.toPath());
    // Kept so that assertNotSame below proves OK replaced the serial port instead of keeping the
    // old one.
    SerialPort before = frame.getCommPort().getSerialPort();
    try
    {
      // Network > Serial Port... (Ctrl+M)
      final JMenuItem item = menuItem(frame.getJMenuBar(), "Serial Port...");
      later(() -> item.doClick());
      final JDialog settings = dialog("Settings");
      onEdt(() -> {
        // The assertions expect baud_rate 9600 and parity Even, so index 1 must be the baud rate
        // box and index 4 the parity box; changing the dialog's layout breaks these indices.
        components(settings, JComboBox.class).get(1).setSelectedItem("9600");
        components(settings, JComboBox.class).get(4).setSelectedItem("Even");
      });
      click(settings, "OK");
      // The dialog closing marks the end of saving, so the file is read only after it.
      assertTrue(waitFor(10, () -> !settings.isShowing()));
      Properties stored = new Properties();
      try(FileInputStream in = new FileInputStream(ini))
      {
        stored.load(in);
      }
      // The port box was not touched, so COM1 must still be what is stored.
      assertEquals("COM1", stored.getProperty("port"));
      assertEquals("9600", stored.getProperty("baud_rate"));
      assertEquals("Even", stored.getProperty("parity"));
      assertTrue(frame.getCommPort().isPortOpenned());
      assertNotSame(before, frame.getCommPort().getSerialPort());

      // without the resources folder the settings cannot be saved: the user is told, the dialog stays
      new File("resources").renameTo(new File("resources-away"));
      later(() -> item.doClick());
      final JDialog again = dialog("Settings");
      click(again, "OK");
      close(10, dialog("Warning"), "OK");
      assertTrue(again.isShowing());
      close(10, again, "Cancel");
    }
    finally
    {
      new File("resources-away").renameTo(new File("resources"));
      // After the file is restored, reconfigPort reopens the port from the old settings, which the
      // check after the block confirms by the name COM1.
      Files.write(ini.toPath(), saved);
      onEdt(() -> frame.reconfigPort());
    }
    assertEquals("COM1", frame.getCommPort().getSerialPort().getName());
  }

  @Test
  public void searchStoresTheAnsweringPortsWithWhatTheyReport() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    final RMILocalServer server = frame.getRMILocalServer();
    final int group = server.findMaxGroupId(); // the group Search Network makes
    // Network > Search Network...: 21 and 22 answer, 23 does not
    final JMenuItem item = menuItem(frame.getJMenuBar(), "Search Network...");
    later(() -> item.doClick());
    range("21", "23");
    // busy() must be false as well, or the search thread could still be changing the server while
    // its sensors are read below.
    assertTrue(waitFor(30, () -> !busy() && node(frame, 22, group) != null && node(frame, 21, group) != null));
    SensorData port21 = server.findSensor(21);
    assertEquals(group, port21.getGroupId());
    assertEquals("S900", port21.getSensorName());
    assertEquals(1, port21.getSensorVersion());
    assertEquals(1, port21.getDisplayType());
    assertEquals("S905", server.findSensor(22).getSensorName());
    assertNull(server.findSensor(23));

    // the group's Group Action > Search Network...: the group keeps the ports answering in its range
    popup(frame, 256, group, "Group Action", "Search Network...");
    range("22", "23");
    // Port 21 lies outside the range 22 to 23, so the group search drops it from both the tree and
    // the server, while port 22 stays in the same group.
    assertTrue(waitFor(30, () -> !busy() && node(frame, 21, group) == null && node(frame, 22, group) != null));
    assertNull(server.findSensor(21));
    assertEquals(group, server.findSensor(22).getGroupId());
    assertEquals("S905", server.findSensor(22).getSensorName());
  }

  @Test
  public void testConnectionsMarksTheAnsweringPortsConnected() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    final RMILocalServer server = frame.getRMILocalServer();
    // group "Connections" with port 21, which answers, and port 24, which does not
    final int group = server.findMaxGroupId();
    server.createSensorGroup(new GroupData(group, "Connections"));
    for(int id : new int[]{21, 24})
    {
      // Removing first lets createSensor start from a fresh record, even if an earlier test left
      // port 21 or 24 in another group.
      server.removeSensor(id);
      SensorData port = new SensorData(id, "Port " + id, "", "", "");
      port.setGroupId(group);
      server.createSensor(port);
    }
    onEdt(() -> frame.networkPanel.refreshNetworkTreeAction.actionPerformed(null)); // Network > Refresh
    // The refresh reloads the tree and starts a connection test; port 21 becoming connected shows
    // that test has run.
    assertTrue(waitFor(30, () -> !busy() && port(frame, 21).isConnected()));

    // the toolbar's Test Connections (also Network > Test Connections..., F4), the group's and a port's
    for(String via : new String[]{"toolbar", "group", "port 21", "port 24"})
    {
      // each from the wrong marks, as after the sensors changed: a test sets those of the ports it tests
      port(frame, 21).setConnected(false);
      // Each pass starts from marks opposite to the true ones, so only the ports a test reaches
      // change.
      port(frame, 24).setConnected(true);
      if(via.equals("toolbar"))
      {
        // The button is found by its Action instead of its text, so it is the same action as the
        // menu item and F4.
        for(JButton b : components(frame.getContentPane(), JButton.class))
          if(b.getAction() == frame.networkPanel.testConnectionAction) later(() -> b.doClick());
      }
      else if(via.equals("group"))
        popup(frame, 256, group, "Group Action", "Test Connections...");
      else
        popup(frame, Integer.parseInt(via.substring(5)), group, "Action", "Test Connections");
      // Example: for "port 21", tested21 is true and tested24 is false, so the wait needs 21
      // connected and 24 still connected from the wrong mark. For "toolbar" both are true, so 21
      // must be connected and 24, which does not answer, disconnected.
      final boolean tested21 = !via.equals("port 24");
      final boolean tested24 = !via.equals("port 21");
      assertTrue(via, waitFor(30, () -> !busy() && port(frame, 21).isConnected() == tested21
          && port(frame, 24).isConnected() != tested24));
    }
  }

  @Test
  public void groupsAreCreatedRenamedSetAndDeletedWithTheirPorts() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    final RMILocalServer server = frame.getRMILocalServer();
    final int group = server.findMaxGroupId();
    // Network > Network Settings > Group > Create Group...: "Yard" with ports 30 to 31
    later(() -> menuItem(frame.getJMenuBar(), "Create Group...").doClick());
    final JDialog create = dialog("Create group");
    onEdt(() -> {
      // The fields are, in order, the group name, the first port id and the last port id.
      textFields(create).get(0).setText("Yard");
      textFields(create).get(1).setText("30");
      textFields(create).get(2).setText("31");
    });
    click(create, "Yes");
    // Waiting on port 31, the last one in the range, before reading the server.
    assertTrue(waitFor(10, () -> node(frame, 31, group) != null));
    assertEquals("Yard", name(server, group));
    assertEquals(group, server.findSensor(30).getGroupId());
    assertEquals(group, server.findSensor(31).getGroupId());

    // Group > Rename Group...
    later(() -> menuItem(frame.getJMenuBar(), "Rename Group...").doClick());
    final JDialog rename = dialog("Rename");
    onEdt(() -> {
      select(rename, group);
      textFields(rename).get(0).setText("Yard B");
    });
    click(rename, "Yes");
    assertTrue(waitFor(10, () -> "Yard B".equals(name(server, group))));

    // the group's Group Action > Rename Group..., which offers the old name
    assertTrue(waitFor(30, () -> !busy()));
    popup(frame, 256, group, "Group Action", "Rename Group...");
    final JDialog renameGroup = dialog("Rename group");
    // The pop-up's dialog must offer the name the menu rename just stored.
    assertEquals("Yard B", components(renameGroup, JTextField.class).get(0).getText());
    onEdt(() -> components(renameGroup, JTextField.class).get(0).setText("Yard C"));
    click(renameGroup, "OK");
    assertTrue(waitFor(10, () -> "Yard C".equals(name(server, group))));

    // Group > Group Settings...: name and logging interval of every port of the group
    later(() -> menuItem(frame.getJMenuBar(), "Group Settings...").doClick());
    final JDialog selectGroup = dialog("Select group");
    onEdt(() -> select(selectGroup, group));
    click(selectGroup, "Yes");
    final JDialog settings = dialog("Group Settings");
    onEdt(() -> {
      textFields(settings).get(0).setText("Yard D");
      // The spinner value 3 becomes the sample rate of both ports 30 and 31, as the wait below
      // checks.
      components(settings, JSpinner.class).get(0).setValue(3);
    });
    click(settings, "Yes");
    assertTrue(waitFor(10, () -> "Yard D".equals(name(server, group))
        && server.findSensor(30).getSensorProperties().getSampleRate() == 3
        && server.findSensor(31).getSensorProperties().getSampleRate() == 3));

    // Group > Delete Group
    assertTrue(waitFor(30, () -> !busy()));
    later(() -> menuItem(frame.getJMenuBar(), "Delete Group").doClick());
    final JDialog delete = dialog("Select group");
    onEdt(() -> select(delete, group));
    click(delete, "Yes");
    // name returns null once no group has the id, and the group's node must leave the tree too;
    // the asserts after it show that deleting the group also deletes its ports.
    assertTrue(waitFor(10, () -> name(server, group) == null && node(frame, 256, group) == null));
    assertNull(server.findSensor(30));
    assertNull(server.findSensor(31));
    // A final wait, so no thread started by this test is still running when the next one begins.
    assertTrue(waitFor(30, () -> !busy()));
  }

  /** The main frame, once no connection test or search runs. */
  private static AeroQualMainFrame frame() throws Exception
  {
    AeroQualMainFrame frame = MainFrameFixture.frame();
    // A longer limit than elsewhere, since the connection test started with the frame may still be
    // running.
    assertTrue(waitFor(60, () -> !busy()));
    return frame;
  }

  /** True while a connection test or a network search runs. */
  private static boolean busy()
  {
    // getAllStackTraces lists only live threads, so matching by type alone is enough to find a
    // running test or search.
    for(Thread t : Thread.getAllStackTraces().keySet())
      if(t instanceof SensorConnectionTestThread || t instanceof SearchNetworkThread) return true;
    return false;
  }

  /** Fills in the Search network dialog's ID range and answers OK. */
  private static void range(final String start, final String end) throws Exception
  {
    final JDialog search = dialog("Search network");
    onEdt(() -> {
      textFields(search).get(0).setText(start);
      textFields(search).get(1).setText(end);
    });
    click(search, "OK");
  }

  private static String name(RMILocalServer server, int group) throws Exception
  {
    // A linear scan of all groups; it returns null when none has the id, which the delete check
    // relies on.
    for(Object g : server.findAllGroup())
      if(((GroupData)g).getGroupId() == group) return ((GroupData)g).getGroupName();
    return null;
  }

  /** Selects the group in the dialog's group list. */
  private static void select(JDialog d, int group)
  {
    // The first combo box holds GroupData items. Every match is selected in turn, so the last
    // match wins, and with no match the selection stays as it was.
    JComboBox groups = components(d, JComboBox.class).get(0);
    for(int i = 0; i < groups.getItemCount(); i++)
      if(((GroupData)groups.getItemAt(i)).getGroupId() == group) groups.setSelectedIndex(i);
  }
}
