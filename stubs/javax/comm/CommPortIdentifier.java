/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API (no longer available):
 * only what CommPortCreator uses. A port is a device file, such as one end of a pseudo-terminal pair:
 * the file named by the system property javax.comm.port.<name> (e.g. -Djavax.comm.port.COM1=/tmp/aq-host),
 * or the port name itself when that is unset.
 */
package javax.comm;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Finds a port by name, opens it and tells its ownership listeners when it is opened and closed.
 * There is one identifier per port name, so a port closed and looked up again can be opened again.
 */
public class CommPortIdentifier
{
  private static Hashtable identifiers = new Hashtable();

  private String name;
  private File device;
  private SerialPort port;
  private Vector listeners = new Vector();

  private CommPortIdentifier(String name)
  {
    this.name = name;
  }

  /**
   * Returns the identifier of the port, whose device file must exist.
   */
  public static synchronized CommPortIdentifier getPortIdentifier(String name)
      throws NoSuchPortException
  {
    File device = new File(System.getProperty("javax.comm.port." + name, name));
    if(!device.exists())
      throw new NoSuchPortException("no device file " + device + " for port " + name);

    CommPortIdentifier id = (CommPortIdentifier)identifiers.get(name);
    if(id == null)
    {
      id = new CommPortIdentifier(name);
      identifiers.put(name, id);
    }
    id.device = device;
    return id;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Opens the port's device file and tells the listeners PORT_OWNED.
   */
  public SerialPort open(String owner, int timeout) throws PortInUseException
  {
    synchronized(this)
    {
      if(port != null)
        throw new PortInUseException("is in use by " + port.getOwner());
      try
      {
        port = new SerialPort(this, device, owner);
      }
      catch(IOException e)
      {
        throw new PortInUseException("cannot be opened: " + e.getMessage());
      }
    }
    fireOwnershipChange(CommPortOwnershipListener.PORT_OWNED);
    return port;
  }

  /**
   * Called by the port when it is closed: tells the listeners PORT_UNOWNED.
   */
  void portClosed()
  {
    synchronized(this)
    {
      port = null;
    }
    fireOwnershipChange(CommPortOwnershipListener.PORT_UNOWNED);
  }

  public void addPortOwnershipListener(CommPortOwnershipListener listener)
  {
    if(!listeners.contains(listener))
      listeners.addElement(listener);
  }

  public void removePortOwnershipListener(CommPortOwnershipListener listener)
  {
    listeners.removeElement(listener);
  }

  private void fireOwnershipChange(int type)
  {
    // a copy: a listener may add or remove listeners when told
    Vector copy = (Vector)listeners.clone();
    for(int i = 0; i < copy.size(); i++)
      ((CommPortOwnershipListener)copy.elementAt(i)).ownershipChange(type);
  }
}
