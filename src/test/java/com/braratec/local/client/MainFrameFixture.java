package com.braratec.local.client;

import com.braratec.local.LocalServerFixture;
import com.braratec.local.RMILocalServer;
import com.braratec.util.GroupData;
import com.braratec.util.SensorData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: the one main frame of the test JVM, started by AeroQualMainFrame.main as a user starts it,
 * on a database holding group 1 "Plant" with ports 3 and 9, and the sensor stand-in answering the sensors below.
 * Each test class owns its own sensors of the stand-in and its own port ids:
 * start 3, 7, 9; network jobs 20-39; port jobs 40-59; logged data 60-79; alarms and files 80-99.
 */
public class MainFrameFixture
{
  static final String[] SENSORS = {"3:S900:0.045", "7:S905:0.120:215:456",
      "21:S900:0.050", "22:S905:0.060:200:500",
      "41:S900:0.070", "42:S905:0.080:230:470",
      "61:S905:0.090:240:480",
      "81:S900:0.900"};

  private static AeroQualMainFrame frame;
  private static SensorNetworkFixture sensors;

  public static synchronized AeroQualMainFrame frame() throws Exception
  {
    if(frame != null) return frame;
    RMILocalServer server = LocalServerFixture.server();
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
    final AbstractButton b = button(c, text);
    if(b == null) throw new AssertionError("no button " + text);
    later(new Runnable(){ public void run(){ b.doClick(); } });
  }

  private static AbstractButton button(Container c, String text)
  {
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
    for(int i = 0; i < seconds * 20; i++)
    {
      if(condition.call()) return true;
      Thread.sleep(50);
    }
    return condition.call();
  }
}
