/*
 * Stand-in for javax.comm.SerialPortEventListener of the Java Communications API (no longer available):
 * only what CommPortCreator uses.
 */
package javax.comm;

import java.util.EventListener;

/**
 * Told of events on a serial port.
 */
public interface SerialPortEventListener extends EventListener
{
  public void serialEvent(SerialPortEvent e);
}
