/*
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java Communications API
 * (no longer available): only what CommPortCreator uses.
 */
package javax.comm;

/**
 * Declared by SerialPort.setSerialPortParams, as in the Java Communications API.
 */
public class UnsupportedCommOperationException extends Exception
{
  public UnsupportedCommOperationException(String message)
  {
    super(message);
  }
}
