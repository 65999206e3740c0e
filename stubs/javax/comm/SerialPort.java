/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API (no longer available):
 * only what CommPortCreator uses. It reads and writes the port's device file (e.g. one end of a
 * pseudo-terminal pair made by socat); the line settings are those of the device.
 */
package javax.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * An open serial port. A reader thread moves the bytes arriving on the device into a buffer,
 * from which the input stream reads, and sends DATA_AVAILABLE to the listener when asked to.
 */
public class SerialPort
{
  public static final int STOPBITS_1 = 1;
  public static final int STOPBITS_2 = 2;
  public static final int STOPBITS_1_5 = 3;

  public static final int PARITY_NONE = 0;
  public static final int PARITY_ODD = 1;
  public static final int PARITY_EVEN = 2;

  private CommPortIdentifier portID;
  private String owner;
  private FileInputStream deviceIn;
  private FileOutputStream deviceOut;
  private PortInputStream in = new PortInputStream();
  private SerialPortEventListener listener;
  private boolean notifyDataAvailable = false;
  private volatile boolean openned = true;
  private Thread reader;

  SerialPort(CommPortIdentifier portID, File device, String owner) throws IOException
  {
    this.portID = portID;
    this.owner = owner;
    deviceIn = new FileInputStream(device);
    deviceOut = new FileOutputStream(device);
    reader = new Thread(new Runnable()
    {
      public void run()
      {
        readDevice();
      }
    }, "SerialPort reader: " + portID.getName());
    reader.setDaemon(true);
    reader.start();
  }

  String getOwner()
  {
    return owner;
  }

  public String getName()
  {
    return portID.getName();
  }

  /**
   * The device keeps its own line settings: nothing to set.
   */
  public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
      throws UnsupportedCommOperationException
  {
  }

  public InputStream getInputStream() throws IOException
  {
    return in;
  }

  public OutputStream getOutputStream() throws IOException
  {
    return deviceOut;
  }

  public void addEventListener(SerialPortEventListener listener) throws TooManyListenersException
  {
    if(this.listener != null) throw new TooManyListenersException();
    this.listener = listener;
  }

  public void removeEventListener()
  {
    listener = null;
  }

  public void notifyOnDataAvailable(boolean enable)
  {
    notifyDataAvailable = enable;
  }

  // the device has no modem lines or line errors to tell of
  public void notifyOnCTS(boolean enable) {}
  public void notifyOnDSR(boolean enable) {}
  public void notifyOnRingIndicator(boolean enable) {}
  public void notifyOnCarrierDetect(boolean enable) {}
  public void notifyOnOverrunError(boolean enable) {}
  public void notifyOnParityError(boolean enable) {}
  public void notifyOnFramingError(boolean enable) {}
  public void notifyOnBreakInterrupt(boolean enable) {}
  public void notifyOnOutputEmpty(boolean enable) {}

  /**
   * Stops the reader, closes the device and frees the port for opening again.
   */
  public void close()
  {
    openned = false;
    try
    {
      reader.join();
      deviceIn.close();
      deviceOut.close();
    }
    catch(Exception e)
    {
    }
    in.close();
    portID.portClosed();
  }

  /**
   * Moves the bytes waiting on the device into the buffer; polls, so that close() can stop it.
   */
  private void readDevice()
  {
    try
    {
      while(openned)
      {
        int n = deviceIn.available();
        if(n > 0)
        {
          byte[] bytes = new byte[n];
          n = deviceIn.read(bytes);
          in.put(bytes, n);
          SerialPortEventListener l = listener;
          if(notifyDataAvailable && l != null)
            l.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
        }
        else
        {
          Thread.sleep(10);
        }
      }
    }
    catch(Exception e)
    {
      // the device is gone: no more data
    }
  }

  /**
   * The bytes read from the device and not yet taken: read() waits for data, available() counts it.
   */
  private static class PortInputStream extends InputStream
  {
    private byte[] data = new byte[256];
    private int count = 0;
    private boolean closed = false;

    synchronized void put(byte[] bytes, int n)
    {
      if(count + n > data.length)
      {
        byte[] bigger = new byte[Math.max(data.length * 2, count + n)];
        System.arraycopy(data, 0, bigger, 0, count);
        data = bigger;
      }
      System.arraycopy(bytes, 0, data, count, n);
      count += n;
      notifyAll();
    }

    public synchronized int read() throws IOException
    {
      byte[] b = new byte[1];
      if(read(b, 0, 1) < 0) return -1;
      return b[0] & 0xff;
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException
    {
      if(len == 0) return 0;
      // like the native read of the real API, an interrupt does not end the wait
      boolean interrupted = false;
      while(count == 0)
      {
        if(closed) return -1;
        try
        {
          wait();
        }
        catch(InterruptedException e)
        {
          interrupted = true;
        }
      }
      if(interrupted) Thread.currentThread().interrupt();
      int n = Math.min(len, count);
      System.arraycopy(data, 0, b, off, n);
      take(n);
      return n;
    }

    public synchronized int available()
    {
      return count;
    }

    public synchronized long skip(long n)
    {
      int k = (int)Math.max(0, Math.min(n, count));
      take(k);
      return k;
    }

    public synchronized void close()
    {
      closed = true;
      notifyAll();
    }

    private void take(int n)
    {
      System.arraycopy(data, n, data, 0, count - n);
      count -= n;
    }
  }
}
