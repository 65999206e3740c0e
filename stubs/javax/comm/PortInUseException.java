/*
 * Stand-in for javax.comm.PortInUseException of the Java Communications API (no longer available):
 * only what CommPortCreator uses.
 */
package javax.comm;

/**
 * Thrown when a port is already open, or its device file cannot be opened.
 */
public class PortInUseException extends Exception
{
  public PortInUseException(String message)
  {
    super(message);
  }
}
