/*
 * Stand-in for javax.comm.NoSuchPortException of the Java Communications API (no longer available):
 * only what CommPortCreator uses.
 */
package javax.comm;

/**
 * Thrown when the device file of a port does not exist.
 */
public class NoSuchPortException extends Exception
{
  public NoSuchPortException(String message)
  {
    super(message);
  }
}
