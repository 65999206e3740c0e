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
  @Test
  public void startTestsThePortsOfTheDatabase() throws Exception
  {
    final AeroQualMainFrame frame = MainFrameFixture.frame();
    assertTrue(frame.isShowing());
    final Vector ports = frame.networkPanel.getAllSensorList();
    // Port 3 is polled, since the start-up connection test may still be running when the frame
    // shows.
    assertTrue(MainFrameFixture.waitFor(10, new Callable<Boolean>(){
      public Boolean call(){ return MainFrameFixture.port(frame, 3).isConnected(); }
    }));
    assertFalse(MainFrameFixture.port(frame, 9).isConnected());
    java.awt.Container table = MainFrameFixture.find(frame.getContentPane(), RealTimeViewForAll.class);
    // One row per port of the network tree, the answering and the silent one alike.
    assertEquals(ports.size(), MainFrameFixture.find(table, javax.swing.JTable.class).getRowCount());
  }
}
