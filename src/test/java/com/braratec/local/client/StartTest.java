package com.braratec.local.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.Vector;

import org.junit.Test;

/**
 * The start: the network tree is loaded from the database, the start-up connection test marks the port
 * the stand-in answers connected and the other not, and the Network Real Time table lists both.
 */
public class StartTest
{
  private static OzoneSensor port(Vector ports, int id)
  {
    for(int i = 0; i < ports.size(); i++)
      if(((OzoneSensor)ports.elementAt(i)).getSensorId() == id) return (OzoneSensor)ports.elementAt(i);
    throw new AssertionError("no port " + id);
  }

  @Test
  public void startTestsThePortsOfTheDatabase() throws Exception
  {
    final AeroQualMainFrame frame = MainFrameFixture.frame();
    assertTrue(frame.isShowing());
    final Vector ports = frame.networkPanel.getAllSensorList();
    assertTrue(MainFrameFixture.waitFor(10, new Callable<Boolean>(){
      public Boolean call(){ return port(ports, 3).isConnected(); }
    }));
    assertFalse(port(ports, 9).isConnected());
    java.awt.Container table = (java.awt.Container)find(frame.getContentPane(), RealTimeViewForAll.class);
    assertEquals(ports.size(), ((javax.swing.JTable)find(table, javax.swing.JTable.class)).getRowCount());
  }

  static java.awt.Component find(java.awt.Container c, Class type)
  {
    for(java.awt.Component child : c.getComponents())
    {
      if(type.isInstance(child)) return child;
      if(child instanceof java.awt.Container)
      {
        java.awt.Component found = find((java.awt.Container)child, type);
        if(found != null) return found;
      }
    }
    return null;
  }
}
