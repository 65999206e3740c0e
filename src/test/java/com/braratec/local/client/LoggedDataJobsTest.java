/*
 * Drives the shared main frame through its logged data windows and checks what they show, export,
 * print, delete and draw against a known set of readings. frame() stores group 60, its ports and
 * their readings once per JVM, then rebuilds the readings of port 61, 62 and 63 before each test
 * so every test starts from the same nine readings. Each test opens a view through a menu, a tree
 * pop-up command or an action, sets the date range, and polls with waitFor because the views load
 * and write on other threads. Preferences and port settings changed by a test are put back in
 * finally blocks, since later tests reuse the same frame.
 */
package com.braratec.local.client;

import static com.braratec.local.client.MainFrameFixture.choose;
import static com.braratec.local.client.MainFrameFixture.click;
import static com.braratec.local.client.MainFrameFixture.close;
import static com.braratec.local.client.MainFrameFixture.components;
import static com.braratec.local.client.MainFrameFixture.dialog;
import static com.braratec.local.client.MainFrameFixture.find;
import static com.braratec.local.client.MainFrameFixture.menuItem;
import static com.braratec.local.client.MainFrameFixture.node;
import static com.braratec.local.client.MainFrameFixture.onEdt;
import static com.braratec.local.client.MainFrameFixture.popupAt;
import static com.braratec.local.client.MainFrameFixture.port;
import static com.braratec.local.client.MainFrameFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.GraphicsPanel;
import com.braratec.local.client.util.PreferenceData;
import com.braratec.util.GroupData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Logged data jobs on readings stored for ports 61 (S905, the stand-in answers it) and 62 (S900) of group 60
 * on 14 March 2002 from 10:00: the network and the port logged data tables with export and delete, the logged
 * data graphs of a port, of the network and of a group, a graph's pop-up, and a port's real time graph.
 */
public class LoggedDataJobsTest
{
  /**
   * One minute in milliseconds; every reading time and range below is T0 plus a multiple of it.
   */
  private static final long MINUTE = 60000L;
  /**
   * 10:00 in the JVM's default time zone, matching how the tables and exports format the times.
   */
  private static final long T0 = new GregorianCalendar(2002, Calendar.MARCH, 14, 10, 0).getTimeInMillis();
  /**
   * Graph colour given to port 61 in frame(), and the colour the network and group graphs are
   * searched for.
   */
  private static final Color COLOR_61 = Color.magenta;

  /**
   * A fresh folder for each test, so the "port61" exports of two tests never meet and only the
   * second export within the first test triggers the overwrite warning.
   */
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void networkLoggedDataShowsExportsAndDeletesTheRange() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    // a reading of port 63, whose group has since been deleted (its readings stay)
    frame.getRMILocalServer().createOzoneData(new OzoneData(0, 63, T0 + 20 * MINUTE, 0.5f, 0, 0));
    // File > Export (Ctrl+E, the toolbar's first button)
    onEdt(() -> menuItem(frame.getJMenuBar(), KeyStroke.getKeyStroke("control E")).doClick());
    // The view opened by Ctrl+E lists the readings of every port, with the port as its first
    // column.
    final AllLoggedDataView view = view(AllLoggedDataView.class);
    final JTable table = find(view, JTable.class);
    range(view, T0 - 30 * MINUTE, T0 + 90 * MINUTE);
    // Posts the to time field's action event, as pressing Enter there does, so the table reloads
    // for the new range.
    onEdt(() -> view.toTimeField.postActionEvent());
    // The trailing blank makes rows() match the whole first cell, because cells are joined by
    // blanks.
    final String p61 = view.getSensor(61).toString() + " ", p62 = view.getSensor(62).toString() + " ";
    // Ten rows: seven of port 61, two of port 62 and the one of port 63 added above.
    assertTrue(waitFor(10, () -> rows(table, p61).size() == 7 && rows(table, p62).size() == 2 && table.getRowCount() == 10));
    assertEquals(p61 + "14 Mar 2002 10:00:00 1.000 20.0 40.0", rows(table, p61).get(0));
    assertEquals(p62 + "14 Mar 2002 10:35:00 0.030 NA NA", rows(table, p62).get(1));
    // Keeps the current preferences to restore in finally, and changes only a clone of them.
    final PreferenceData ppm = frame.getPreferenceData(), mg = ppm.myClone();
    mg.setUnitName("mg/m3"); // all ports in mg/m3: exported and printed alike, with the reading of port 63
    frame.setPreference(mg);
    try
    {
      click(view, "Export...");
      choose(dialog("Export Logged Data"), new File(dir.getRoot(), "all"), null);
      final File all = new File(dir.getRoot(), "all.xls");
      // Eleven lines: the ten rows plus one more line before them.
      assertTrue(waitFor(10, () -> all.exists() && Files.readAllLines(all.toPath()).size() == 11));
      // Port 63's row has an empty port cell; its 0.5 ppm shows as 1.000 mg/m3, so 2 mg/m3 a ppm,
      // and its zero temperature and humidity as 0.0.
      assertTrue(Files.readAllLines(all.toPath()).contains("\t14 Mar 2002\t10:20:00\t1.000\t0.0\t0.0"));
      // Reading i = 5 of frame(): 7 ppm doubles to 14.000 mg/m3, and 205 and 405 show as 20.5 and
      // 40.5.
      assertTrue(Files.readAllLines(all.toPath()).contains(p61.trim() + "\t14 Mar 2002\t10:50:00\t14.000\t20.5\t40.5"));
      assertTrue(printed(view, "Conc.(mg/m3)") && printed(view, "14.000"));
    }
    finally
    {
      // Restored even when an assertion fails, so the following steps and tests see ppm again.
      frame.setPreference(ppm);
    }

    // Choosing port 61 narrows the table, and the later export and delete, to its seven readings.
    onEdt(() -> view.sensorComboBox.setSelectedItem(view.getSensor(61)));
    assertTrue(waitFor(10, () -> table.getRowCount() == 7));
    click(view, "Export...");
    choose(dialog("Export Logged Data"), new File(dir.getRoot(), "port61"), null);
    final File xls = new File(dir.getRoot(), "port61.xls");
    // Eight lines: port 61's seven rows plus one more line.
    assertTrue(waitFor(10, () -> xls.exists() && Files.readAllLines(xls.toPath()).size() == 8));
    // The last line is the 11:00 reading, 4 ppm in ppm again.
    assertEquals(p61.trim() + "\t14 Mar 2002\t11:00:00\t4.000\t20.6\t40.6", Files.readAllLines(xls.toPath()).get(7));
    click(view, "Export..."); // the same name again: asked before the file is overwritten
    choose(dialog("Export Logged Data"), new File(dir.getRoot(), "port61"), null);
    // Answering No leaves the file as it was; close() fails if the warning is still showing after
    // five seconds.
    close(5, dialog("Warning"), "No");

    // 10:15 to 10:45 holds port 61's readings at 10:20, 10:30 and 10:40, so four of seven remain
    // in the hour.
    range(view, T0 + 15 * MINUTE, T0 + 45 * MINUTE);
    click(view, "Delete");
    click(dialog("Delete Data"), "Yes");
    final RMILocalServer server = frame.getRMILocalServer();
    assertTrue(waitFor(10, () -> server.findOzoneByDateID(T0, T0 + 60 * MINUTE, 61).size() == 4));
    // Port 62's 10:35 reading lies in the range but stays, because the view is narrowed to port
    // 61.
    assertEquals(2, server.findOzoneByDateID(T0, T0 + 60 * MINUTE, 62).size());
    // After the delete, the table reloads the 10:15 to 10:45 range, which now has no rows.
    assertTrue(waitFor(10, () -> table.getRowCount() == 0));
    close(5, view, "Close");
  }

  @Test
  public void portLoggedDataTableShowsExportsAndDeletesTheRange() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    popup(frame, 61, "table.view"); // the port's pop-up: Data View > Logged Data > Table
    final ExportFileFrame view = view(ExportFileFrame.class);
    final JTable table = find(view, JTable.class);
    range(view, T0 - 30 * MINUTE, T0 + 90 * MINUTE);
    onEdt(() -> view.toTimeField.postActionEvent());
    assertTrue(waitFor(10, () -> table.getRowCount() == 7));
    // A port's table has no port column, so the empty prefix matches every row; row 1 is the 10:10
    // reading.
    assertEquals("14 Mar 2002 10:10:00 5.000 20.1 40.1", rows(table, "").get(1));

    click(view, "Export...");
    // Choosing the text filter makes the export end in .txt.
    choose(dialog("Export Logged Data"), new File(dir.getRoot(), "port61"), TextFileFilter.class);
    final File txt = new File(dir.getRoot(), "port61.txt");
    assertTrue(waitFor(10, () -> txt.exists() && Files.readAllLines(txt.toPath()).size() == 10));
    assertEquals("14 Mar 2002\t10:00:00\t1.000\t20.0\t40.0", Files.readAllLines(txt.toPath()).get(3));
    final PreferenceData ppm = frame.getPreferenceData(), mg = ppm.myClone();
    mg.setUnitName("mg/m3"); // printed as exported: 5 ppm at 10:10 is 10 mg/m3
    frame.setPreference(mg);
    try
    {
      assertTrue(printed(view, "Conc.(mg/m3)") && printed(view, "10.000"));
    }
    finally
    {
      frame.setPreference(ppm);
    }

    // The only reading from 10:45 to 10:55 is 10:50, leaving six of the seven.
    range(view, T0 + 45 * MINUTE, T0 + 55 * MINUTE);
    click(view, "Delete");
    click(dialog("Delete Data"), "Yes");
    final RMILocalServer server = frame.getRMILocalServer();
    assertTrue(waitFor(10, () -> server.findOzoneByDateID(T0, T0 + 60 * MINUTE, 61).size() == 6));
    assertEquals(0, server.findOzoneByDateID(T0 + 45 * MINUTE, T0 + 55 * MINUTE, 61).size());
    close(5, view, "Close");
  }

  @Test
  public void loggedDataGraphsDrawTheReadingsOfTheRange() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    popup(frame, 61, "graph.view"); // the port's pop-up: Data View > Logged Data > Graph
    final HistroyViewFrame port = view(HistroyViewFrame.class);
    // Runs the menu's action directly, with a null event.
    onEdt(() -> frame.networkPanel.logGraphViewAllAction.actionPerformed(null)); // Graph > Network Logged Data
    final LoggedViewGraphForAll network = view(LoggedViewGraphForAll.class);
    // 256 selects the group's own node instead of a port.
    popup(frame, 256, "group.logged.view"); // the group's pop-up: Group Data > Logged Data Graph
    final GroupLoggedDataView group = view(GroupLoggedDataView.class);
    for(JInternalFrame view : new JInternalFrame[]{port, network, group})
    {
      final GraphicsPanel graph = find(view, GraphicsPanel.class); // the gas concentration tab
      // The port's own graph draws in blue, while the network and group graphs use port 61's
      // configured colour.
      final Color color = view == port ? Color.blue : COLOR_61;
      // The lowest pixel row scanned for a point, lower in the port's graph than in the other two.
      final int base = view == port ? 340 : 310;
      range(view, T0 - 60 * MINUTE, T0 + 120 * MINUTE);
      click(view, "Apply");
      // 10:15 and 10:45 lie between readings, where the line between points is drawn. For 10.25, x
      // is 50 + round(1.25 / 3 * 460) = 242.
      assertTrue(view.getTitle(), waitFor(5, () -> drawn(graph, color, 10.25, base) && drawn(graph, color, 10.75, base)));
      // 9:30 and 11:30 lie outside the readings of 10:00 to 11:00, so nothing of the colour may be
      // drawn there.
      assertFalse(view.getTitle(), drawn(graph, color, 9.5, base) || drawn(graph, color, 11.5, base));
      close(5, view, "Close");
    }
  }

  @Test
  public void graphPopupSavesReconfiguresAndResets() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    popup(frame, 61, "graph.view");
    final HistroyViewFrame view = view(HistroyViewFrame.class);
    final GraphicsPanel graph = find(view, GraphicsPanel.class);
    // The scale maximum before the change, which Reset must bring back.
    final float scaleMax = graph.getConfigure().getScaleMax();

    popupAt(graph, 100, 100, "Save As...");
    choose(dialog("Save Graph as JPEG"), new File(dir.getRoot(), "graph"), null);
    final File jpg = new File(dir.getRoot(), "graph.jpg");
    assertTrue(waitFor(10, () -> jpg.exists() && ImageIO.read(jpg) != null));
    // The saved picture is as wide as the panel.
    assertEquals(graph.getWidth(), ImageIO.read(jpg).getWidth());

    popupAt(graph, 100, 100, "Configure...");
    final Container configure = dialog("Graph Configuration");
    // The first spinner of the dialog holds the ozone upper scale.
    onEdt(() -> find(configure, JSpinner.class).setValue(0.2)); // ozone upper scale
    click(configure, "Save");
    assertTrue(waitFor(5, () -> graph.getConfigure().getScaleMax() == 0.2f));

    popupAt(graph, 100, 100, "Reset");
    assertTrue(waitFor(5, () -> graph.getConfigure().getScaleMax() == scaleMax));
    close(5, view, "Close");
  }

  @Test
  public void realTimeGraphLabelsShowTheReadingsInThePortsUnit() throws Exception
  {
    final AeroQualMainFrame frame = frame();
    final OzoneSensor sensor = port(frame, 61);
    // Kept to restore in finally, with the unit, because the port object is shared with later
    // tests.
    final float factor = sensor.getConvertFactor();
    sensor.getSensorProperties().setUnitName("mg/m3"); // the port shown in mg/m3, 2 mg/m3 a ppm
    sensor.setConvertFactor(2f);
    final long now = System.currentTimeMillis();
    try
    {
      popup(frame, 61, "real.time.view"); // the port's pop-up: Real Time View
      final CurrentViewFrame view = MainFrameFixture.view(frame, CurrentViewFrame.class, "Port 61");
      click(view, "Show graph");
      assertTrue(waitFor(5, () -> find(view, GraphicsPanel.class) != null));
      // 0.05 and 0.07 ppm at factor 2 give 0.100 and 0.140 mg/m3, with an average of 0.120.
      frame.addNewPointToGraph(new OzoneData(0, 61, now, 0.05f, 200, 400)); // as the receiver hands them on
      frame.addNewPointToGraph(new OzoneData(0, 61, now + 1000, 0.07f, 200, 400));
      String labels = "";
      for(String name : new String[]{"minTemp", "maxTemp", "averTemp"})
      {
        // The labels are private fields of the panel, so they are read by reflection.
        Field f = GraphicsPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        labels += f.get(find(view, GraphicsPanel.class)) + " ";
      }
      assertEquals("Min: 0.100 Max: 0.140 Average: 0.120 ", labels);
      close(5, view, "Close");
    }
    finally
    {
      sensor.getSensorProperties().setUnitName("ppm");
      sensor.setConvertFactor(factor);
      // These readings lie outside the range frame() clears, so they are removed here.
      frame.getRMILocalServer().removeOzoneByDateID(now, now + 1000, 61);
    }
  }

  /**
   * The main frame with group 60 and its ports 61 and 62 in the network tree, and their readings of
   * 14 March 2002 stored afresh: port 61 every 10 minutes from 10:00 to 11:00 (1, 5, 2, 6, 3, 7, 4 ppm,
   * 20.0 C and 40.0 % up by 0.1), port 62 at 10:05 and 10:35 (0.020 and 0.030 ppm).
   */
  private static AeroQualMainFrame frame() throws Exception
  {
    // The frame is shared by the JVM, so the group and ports below are created only by the first
    // test that needs them.
    final AeroQualMainFrame frame = MainFrameFixture.frame();
    RMILocalServer server = frame.getRMILocalServer();
    if(server.findSensor(61) == null)
    {
      server.createSensorGroup(new GroupData(60, "Logged"));
      for(int id : new int[]{61, 62})
      {
        SensorData port = new SensorData(id, "Port " + id, "", "", "");
        port.setGroupId(60);
        port.setBaseType(id == 62);
        port.getSensorProperties().setGraphColor((id == 61 ? COLOR_61 : Color.cyan).getRGB());
        server.createSensor(port);
      }
      // Refreshes the tree so the new ports appear and connect; the wait allows up to 20 seconds.
      onEdt(() -> frame.networkPanel.refreshNetworkTreeAction.actionPerformed(null)); // Network > Refresh
      assertTrue(waitFor(20, () -> port(frame, 61) != null && port(frame, 61).isConnected()));
    }
    // Clears 09:00 to 12:00 for all three ports, including the reading of port 63 a test may add,
    // so each test sees the same readings.
    server.removeOzoneByDateID(T0 - 60 * MINUTE, T0 + 120 * MINUTE, 61);
    server.removeOzoneByDateID(T0 - 60 * MINUTE, T0 + 120 * MINUTE, 62);
    server.removeOzoneByDateID(T0 - 60 * MINUTE, T0 + 120 * MINUTE, 63);
    for(int i = 0; i <= 6; i++)
      server.createOzoneData(new OzoneData(0, 61, T0 + i * 10 * MINUTE, 1 + i / 2 + (i % 2) * 4, 200 + i, 400 + i));
    for(int i = 0; i < 2; i++)
      server.createOzoneData(new OzoneData(0, 62, T0 + (5 + i * 30) * MINUTE, 0.02f + i * 0.01f, 0, 0));
    return frame;
  }

  /** Selects port 61 (or with 256 the node of group 60) in the tree and runs the command of its pop-up. */
  private static void popup(final AeroQualMainFrame frame, final int id, final String command) throws Exception
  {
    final JTree tree = find(frame.getContentPane(), JTree.class);
    final DefaultMutableTreeNode node = node(frame, id, 60);
    onEdt(() -> {
      tree.setSelectionPath(new TreePath(node.getPath()));
      // Sends the pop-up's command straight to the network panel with the node selected, without
      // opening the menu.
      frame.networkPanel.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, command));
    });
  }

  /** Waits for the showing view of the given type with its table or graph built. */
  private static <T extends JInternalFrame> T view(final Class<T> type) throws Exception
  {
    // An empty title matches any frame of the type.
    final T view = MainFrameFixture.view(MainFrameFixture.frame(), type, "");
    // Exactly one such frame must be open, so a view left open by an earlier test fails here.
    assertTrue(type.getName(), waitFor(10, () -> components(MainFrameFixture.frame().getContentPane(), type).size() == 1
        && find(view, JFormattedTextField.class) != null
        && (find(view, JTable.class) != null || find(view, GraphicsPanel.class) != null)));
    return view;
  }

  /** Sets the from and to date and time fields of the view. */
  private static void range(Container view, final long from, final long to) throws Exception
  {
    // The first four formatted fields are taken as from date, from time, to date and to time; the
    // first two get from.
    final List<JFormattedTextField> fields = components(view, JFormattedTextField.class);
    onEdt(() -> {
      for(int i = 0; i < 4; i++)
        fields.get(i).setValue(new Date(i < 2 ? from : to));
    });
  }

  /** Whether the view prints the text, as a PostScript printer gets it (the strings in hex). */
  private static boolean printed(Printable view, String text) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrinterJob job = PrinterJob.getPrinterJob();
    // A stream print service for PostScript writes the job into the buffer instead of to a
    // printer.
    job.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
    job.setPrintable(view);
    job.print();
    // PostScript holds the strings as hex in angle brackets: "10.000" is searched for as
    // <31302e303030>.
    return out.toString("ISO-8859-1").contains(String.format("<%x>", new java.math.BigInteger(1, text.getBytes())));
  }

  /** The table's rows starting with the text, the cells joined by blanks. */
  private static List<String> rows(JTable table, String start)
  {
    List<String> rows = new ArrayList<String>();
    for(int r = 0; r < table.getRowCount(); r++)
    {
      StringBuilder row = new StringBuilder();
      for(int c = 0; c < table.getModel().getColumnCount(); c++)
        row.append(c == 0 ? "" : " ").append(table.getModel().getValueAt(r, c));
      if(row.toString().startsWith(start)) rows.add(row.toString());
    }
    return rows;
  }

  /** Whether the graph, drawn over 09:00 to 12:00, has a point of the colour above the base at the hour. */
  private static boolean drawn(final GraphicsPanel graph, Color color, double hour, int base) throws Exception
  {
    // Paints the panel into an image off screen and samples pixels from it.
    final BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
    onEdt(() -> graph.paint(image.createGraphics()));
    // The plot is taken as 460 pixels wide from x = 50 for the three hours; 9.5 gives x = 127.
    int x = 50 + (int)Math.round((hour - 9) / 3 * 460);
    for(int y = 50; y < base; y++)
      if((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) return true;
    return false;
  }
}
