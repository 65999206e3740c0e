package com.braratec.local.client;

import com.braratec.local.LocalServerFixture;
import com.braratec.local.RMILocalServer;
import com.braratec.util.GroupData;
import com.braratec.util.SensorData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Test helper: the one main frame of the test JVM, started by AeroQualMainFrame.main as a user starts it,
 * on a database holding group 1 "Plant" with ports 3 and 9, and the sensor stand-in answering the sensors below.
 * Each test class owns its own sensors of the stand-in and its own port ids:
 * start 3, 7, 9; network jobs 20-39; port jobs 40-59; logged data 60-79; alarms and files 80-99.
 */
public class MainFrameFixture
{
  /**
   * Each entry starts with the port id. S905 entries carry two numbers more than S900 ones. Ports
   * 9 and 62 have no entry.
   */
  static final String[] SENSORS = {"3:S900:0.045", "7:S905:0.120:215:456",
      "21:S900:0.050", "22:S905:0.060:200:500",
      "41:S900:0.070", "42:S905:0.080:230:470",
      "61:S905:0.090:240:480",
      "81:S900:0.900"};

  private static AeroQualMainFrame frame;
  private static SensorNetworkFixture sensors;

  /**
   * Synchronized so only one frame is ever started. Later calls return the same frame.
   */
  public static synchronized AeroQualMainFrame frame() throws Exception
  {
    if(frame != null) return frame;
    RMILocalServer server = LocalServerFixture.server();
    // Stored before main, so the frame finds them when it starts.
    server.createSensorGroup(new GroupData(1, "Plant"));
    for(int id : new int[]{3, 9})
    {
      SensorData port = new SensorData(id, "Port " + id, "", "", "");
      port.setGroupId(1);
      server.createSensor(port);
    }
    sensors = SensorNetworkFixture.start(SENSORS);
    AeroQualMainFrame.main(new String[0]);
    for(Frame f : Frame.getFrames())
      if(f instanceof AeroQualMainFrame) frame = (AeroQualMainFrame)f;
    return frame;
  }

  /** Runs r on the Swing thread and waits for it. */
  public static void onEdt(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }

  /** Runs r on the Swing thread without waiting (for what opens a modal dialog). */
  public static void later(Runnable r)
  {
    SwingUtilities.invokeLater(r);
  }

  /** Waits up to ten seconds for a showing dialog whose title holds the given text. */
  public static JDialog dialog(String title) throws Exception
  {
    // 200 tries of 50 ms give ten seconds.
    for(int i = 0; i < 200; i++)
    {
      for(Window w : Window.getWindows())
        if(w instanceof JDialog && w.isShowing() && ((JDialog)w).getTitle() != null
            && ((JDialog)w).getTitle().contains(title))
          return (JDialog)w;
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** Clicks the first button with the given text inside c, on the Swing thread. */
  public static void click(final Container c, final String text) throws Exception
  {
    // The button is looked up off the Swing thread. Only the click runs on it.
    final AbstractButton b = button(c, text);
    if(b == null) throw new AssertionError("no button " + text);
    // Not waited for, as the click may open a modal dialog, which would block invokeAndWait.
    later(new Runnable(){ public void run(){ b.doClick(); } });
  }

  private static AbstractButton button(Container c, String text)
  {
    // Depth first in component order, so the first matching text wins.
    for(Component child : c.getComponents())
    {
      if(child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))
        return (AbstractButton)child;
      if(child instanceof Container)
      {
        AbstractButton b = button((Container)child, text);
        if(b != null) return b;
      }
    }
    return null;
  }

  /** Waits up to the given seconds for the condition. */
  public static boolean waitFor(int seconds, java.util.concurrent.Callable<Boolean> condition) throws Exception
  {
    // Polls every 50 ms. A last check after the loop still counts a condition met at the deadline.
    // With 0 seconds it checks only once.
    for(int i = 0; i < seconds * 20; i++)
    {
      if(condition.call()) return true;
      Thread.sleep(50);
    }
    return condition.call();
  }

  /** Clicks the button with the given text inside c and waits up to the given seconds for c to go. */
  public static void close(int seconds, final Container c, String text) throws Exception
  {
    click(c, text);
    if(!waitFor(seconds, () -> !c.isShowing())) throw new AssertionError("still showing after " + text);
  }

  /** Waits up to ten seconds for the showing internal frame of the type whose title holds the text. */
  public static <T extends JInternalFrame> T view(AeroQualMainFrame frame, Class<T> type, String title)
      throws Exception
  {
    final List<T> found = new ArrayList<T>();
    if(!waitFor(10, () -> {
      // The title "" matches every frame of the type.
      for(T f : components(frame, type))
        if(f.isShowing() && f.getTitle().contains(title)) found.add(f);
      return !found.isEmpty();
    })) throw new AssertionError("no view " + type.getName() + " " + title);
    return found.get(0);
  }

  /** Answers the file chooser of the dialog with the file, in the type of the filter class if given. */
  public static void choose(Container dialog, final File file, final Class filter) throws Exception
  {
    final JFileChooser chooser = find(dialog, JFileChooser.class);
    onEdt(() -> {
      for(FileFilter f : chooser.getChoosableFileFilters())
        if(f.getClass() == filter) chooser.setFileFilter(f);
      chooser.setSelectedFile(file);
      // Approving closes the dialog as the user's Save does.
      chooser.approveSelection();
    });
  }

  /** The port of the id in the network tree, or null. */
  public static OzoneSensor port(AeroQualMainFrame frame, int id)
  {
    for(Object port : frame.networkPanel.getAllSensorList())
      if(((OzoneSensor)port).getSensorId() == id) return (OzoneSensor)port;
    return null;
  }

  /** The network tree's node of port id (256: the group) in the group, or null. */
  public static DefaultMutableTreeNode node(final AeroQualMainFrame frame, final int id, final int group)
      throws Exception
  {
    final DefaultMutableTreeNode[] found = new DefaultMutableTreeNode[1];
    onEdt(() -> {
      JTree tree = find(frame.networkPanel, JTree.class);
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
      // Walks the whole tree in preorder. Every node's user object, the root's too, is cast to
      // OzoneSensor. The last match wins.
      for(DefaultMutableTreeNode node = root; node != null; node = node.getNextNode())
      {
        OzoneSensor sensor = (OzoneSensor)node.getUserObject();
        if(sensor.getSensorId() == id && sensor.getGroupId() == group) found[0] = node;
      }
    });
    return found[0];
  }

  /**
   * Right-clicks the network tree's node of port id (256: the group) in the group and clicks the item
   * of its pop-up the texts lead to, e.g. "Group Action", "Standby".
   */
  public static void popup(AeroQualMainFrame frame, int id, int group, String... texts) throws Exception
  {
    final JTree tree = find(frame.networkPanel, JTree.class);
    final TreePath path = new TreePath(node(frame, id, group).getPath());
    final Rectangle[] r = new Rectangle[1];
    onEdt(() -> {
      // Expands the ancestors so getPathBounds does not return null for a collapsed node.
      tree.makeVisible(path);
      r[0] = tree.getPathBounds(path);
    });
    popupAt(tree, r[0].x + 5, r[0].y + 5, texts);
  }

  /**
   * Right-clicks c at x, y, as the user opens its pop-up, and clicks the enabled item the texts lead to,
   * without waiting (it may open a dialog).
   */
  public static void popupAt(final Component c, final int x, final int y, String... texts) throws Exception
  {
    // Marked as a pop-up trigger. It is sent with invokeAndWait, so the pop-up shows before its
    // items are read.
    onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
        InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
    // Throws if no pop-up opened. Each text is then looked up under the item the text before it
    // reached.
    MenuElement menu = MenuSelectionManager.defaultManager().getSelectedPath()[0];
    for(String text : texts)
      if((menu = menuItem(menu, text)) == null || !((JMenuItem)menu).isEnabled())
        throw new AssertionError("no item " + text);
    final JMenuItem item = (JMenuItem)menu;
    later(() -> {
      // The pop-up is closed first, so the item's action runs with it gone, and not waited for, as
      // it may open a dialog.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      item.doClick();
    });
  }

  /** The first item under the menu bar, menu or pop-up whose text or accelerator is the key, or null. */
  public static JMenuItem menuItem(MenuElement menu, Object key)
  {
    for(MenuElement e : menu.getSubElements())
    {
      // The key matches a String text or a KeyStroke accelerator. A menu is itself a JMenuItem, so
      // a menu whose text matches is returned.
      if(e instanceof JMenuItem && (key.equals(((JMenuItem)e).getText())
          || key.equals(((JMenuItem)e).getAccelerator())))
        return (JMenuItem)e;
      JMenuItem found = menuItem(e, key);
      if(found != null) return found;
    }
    return null;
  }

  /** The plain text fields inside c in their order (not those of spinners). */
  public static List<JTextField> textFields(Container c)
  {
    List<JTextField> fields = new ArrayList<JTextField>();
    for(JTextField f : components(c, JTextField.class))
      if(f.getClass() == JTextField.class) fields.add(f);
    return fields;
  }

  /** The first component of the type inside c, or null. */
  public static <T> T find(Container c, Class<T> type)
  {
    List<T> found = components(c, type);
    return found.isEmpty() ? null : found.get(0);
  }

  /** The components of the type inside c, in their order. */
  public static <T> List<T> components(Container c, Class<T> type)
  {
    List<T> found = new ArrayList<T>();
    for(Component child : c.getComponents())
    {
      if(type.isInstance(child)) found.add(type.cast(child));
      // A matching container's own children are searched as well, in preorder.
      if(child instanceof Container) found.addAll(components((Container)child, type));
    }
    return found;
  }
}
