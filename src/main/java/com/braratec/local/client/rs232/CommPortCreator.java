/*
 * Opens and configures one serial port from resources/parameter.ini in the working directory, and
 * feeds its incoming data to an RS232Receiver thread. If reading or parsing the settings fails, it
 * opens COM1 at 2400 baud, 8 data bits, 1 stop bit and no parity instead. It is registered both as
 * the port's event listener and as its ownership listener. DATA_AVAILABLE events wake the
 * receiver, and a PORT_UNOWNED event retries the whole setup when an earlier open found the port
 * in use. The openned and waiting flags, together with the receiver and its thread, are the state
 * shared by these paths.
 */
package com.braratec.local.client.rs232;

import com.braratec.local.client.AeroQualMainFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

public class CommPortCreator implements SerialPortEventListener, CommPortOwnershipListener
{
  private AeroQualMainFrame parent;
  private Properties property;
  /**
   * waiting is true after an open failed because another owner held the port; openned guards
   * closeSerialPort and hangOnReceiver.
   */
  private boolean waiting = false, openned = false;
  private Thread receivThread=null;
  private RS232Receiver receiver;
  private CommPortIdentifier portID;
  private SerialPort serialPort;
  private InputStream in;
  private OutputStream out;
  private ResourceBundle resources;
  

  public CommPortCreator(AeroQualMainFrame parent)
  {
    this.parent = parent;
    resources = parent.getResourceBundle();
    property = new Properties();
    initComPort();
  }

  /**
   * Public so the settings can be reloaded later; an open port is closed first so it can be
   * reopened with the new values.
   */
  public void initComPort()
  {
    try
    {
      File currentPath = new File(".");
      String resourcePathName = currentPath.getAbsolutePath()+"/resources/";
      FileInputStream input = new FileInputStream(resourcePathName+"parameter.ini");
      property.load(input);
      input.close();

      // get communication port configuration
      String portName = property.getProperty("port");
      String brate = property.getProperty("baud_rate");
      int baudRate = Integer.parseInt(brate);

      String dbits = property.getProperty("data_bits");
      int dataBits = Integer.parseInt(dbits);

      // A missing key throws NullPointerException here and, like a non-numeric baud rate or
      // data-bit count, lands in the fallback below.
      String sbits = property.getProperty("stop_bits").trim();
      int stopBits = getStopBitValue(sbits);

      String p = property.getProperty("parity");
      int parity = getParityValue(p);

      parent.logger.info("port: "+portName+", baud rate: "+baudRate+", data bits: "+dataBits+
	", stop bits: "+stopBits+", parity: "+ p);
      // if port is be open, close it
      if(openned) closeSerialPort();
      // create the appointed comm port
      createComPort(portName, baudRate, dataBits, stopBits, parity);
    }
    catch(Exception e)
    {
      parent.logger.error(e.toString());
      // Only exceptions that escape createComPort reach here; the port exceptions it catches
      // itself never trigger this fallback.
      createComPort("COM1", 2400, 8, 1, SerialPort.PARITY_NONE);
    }
  }

  private void createComPort(String portName, int baudRate, int dataBits, int stopBits, int parity)
  {
    try
    {
      portID = CommPortIdentifier.getPortIdentifier(portName);
      // waiting port open again
      portID.addPortOwnershipListener(this);
      String portLabel = resources.getString("serial.port.name");
      // Waits up to 5000 ms for a current owner to release the port; the localized label names
      // this program as the owner.
      serialPort = (SerialPort)portID.open(portLabel, 5000);
      // config the communication port
      serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
      // get input stream
      in = serialPort.getInputStream();
      // get out put stream
      out = serialPort.getOutputStream();
      
      try
      {
        // A second listener is refused with TooManyListenersException, which is only logged, and
        // setup continues.
        serialPort.addEventListener(this);
      }
      catch(TooManyListenersException tmle)
      {
        parent.logger.error(tmle.toString());
      }
      // send data to receiver once the data is available
      serialPort.notifyOnCTS(true);
      serialPort.notifyOnDSR(true);
      serialPort.notifyOnRingIndicator(true);
      serialPort.notifyOnCarrierDetect(true);
      serialPort.notifyOnOverrunError(true);
      serialPort.notifyOnParityError(true);
      serialPort.notifyOnFramingError(true);
      serialPort.notifyOnBreakInterrupt(true);
      // Of all the notifications enabled here, only DATA_AVAILABLE triggers an action in
      // serialEvent.
      serialPort.notifyOnDataAvailable(true);
      serialPort.notifyOnOutputEmpty(true);

      // set the comm port is openned
      openned = true;
      // set waiting for comm port open is false
      waiting = false;
    }
    // if the port doesn't exist
    catch(NoSuchPortException nse)
    {
      parent.logger.fatal(nse.toString());
    }
    // if the port is in use
    catch(PortInUseException piue)
    {
      String title = resources.getString("title.warning");
      // portID is already set at this point, because getPortIdentifier succeeded before open
      // threw.
      JOptionPane.showMessageDialog(parent, portID.getName()+" "+piue.getMessage(), title,
                                    JOptionPane.WARNING_MESSAGE);
      // Marks the open as pending, so the next PORT_UNOWNED event calls initComPort again.
      waiting = true;
      parent.logger.warn(piue.toString());
    }
    catch(UnsupportedCommOperationException usoe)
    {
      parent.logger.error(usoe.toString());
      // the port is not used with settings it can't take: release it
      serialPort.close();
    }
    catch(IOException ioe)
    {
      parent.logger.error(ioe.toString());
    }
  }

  /**
   * The trimmed text "1" maps to one stop bit and "1.5" to one and a half; any other text,
   * including "2", gives two.
   */
  private int getStopBitValue(String sbits)
  {
    int sbValue=0;
    // get data stop bit
    if(sbits.equals("1"))
      sbValue = SerialPort.STOPBITS_1;
    else if(sbits.equals("1.5"))
      sbValue = SerialPort.STOPBITS_1_5;
    else
      sbValue = SerialPort.STOPBITS_2;

    return sbValue;
  }

  /**
   * The ini value must equal one of the localized parity labels exactly; text matching none of
   * them leaves the value 0.
   */
  private int getParityValue(String p)
  {
    int pValue=0;
    // get parity value
    if(p.equals(resources.getString("comm.port.parity.item0")))
      pValue = SerialPort.PARITY_NONE;
    else if(p.equals(resources.getString("comm.port.parity.item1")))
      pValue = SerialPort.PARITY_ODD;
    else if(p.equals(resources.getString("comm.port.parity.item2")))
      pValue = SerialPort.PARITY_EVEN;
    return pValue;
  }

  public void startReceiver()
  {
    // The receiver and its thread are created only once; later calls just reactivate the receiver.
    // Must follow a successful open, because the thread name reads serialPort.
    if(receivThread==null && receiver==null)
    {
      receiver = new RS232Receiver(parent, this);
      receiver.setActivity(true);
      receivThread = new Thread(receiver, "OzeoneReceiver: " + serialPort.getName());
      receivThread.start();
    }
    else
    {
      receiver.setActivity(true);
    }
  }

  public SerialPort getSerialPort()
  {
    return serialPort;
  }

  public InputStream getInputStream()
  {
    return in;
  }

  public OutputStream getOutputStream()
  {
    return out;
  }

  public boolean isPortOpenned()
  {
    return openned;
  }

  /**
   * openned is cleared first so repeated calls return at once. The receiver object is kept, so a
   * later startReceiver only reactivates it; notifyReceiver then starts a fresh thread on the next
   * data event.
   */
  public void closeSerialPort()
  {
    if(!openned) return;
    openned = false;

    if(receiver!=null) receiver.setActivity(false);
    if(receivThread!=null)
    {
      // Interrupts the receiver thread and drops the reference, so notifyReceiver knows to start a
      // new one.
      receivThread.interrupt();
      receivThread = null;
    }
    serialPort.removeEventListener();
    portID.removePortOwnershipListener(this);
    serialPort.close();
    serialPort = null;
  }

  public void notifyReceiver()
  {
    if(receivThread!=null && receiver!=null)
    {
      // notify needs the receiver's monitor, and it wakes a receiver thread waiting on that same
      // object.
      synchronized(receiver)
      {
        receiver.notify();
      }
    }
    else if(receiver!=null)
    {
      // Reached after closeSerialPort has cleared the thread but kept the receiver.
      receivThread = new Thread(receiver, "OzoneReceiver: " + serialPort.getName());
      receivThread.start();
    }
  }

  public void hangOnReceiver()
  {
    if(!openned) return;

    if(receiver!=null)
    {
      // Does nothing while the port is closed, whereas contReceiver reactivates the receiver
      // regardless of port state.
      receiver.setActivity(false);
    }
  }

  public void contReceiver()
  {
    if(receiver!=null)
    {
      receiver.setActivity(true);
    }
  }

  /**
   * Call when there is a serial port event.
   */
  public void serialEvent(SerialPortEvent e)
  {
    // Events arriving after closeSerialPort has cleared serialPort are ignored.
    if(serialPort == null) return;
    
    switch(e.getEventType())
    {
      case SerialPortEvent.DATA_AVAILABLE:
        notifyReceiver();
        break;
      case SerialPortEvent.BI:
      case SerialPortEvent.OE:
      case SerialPortEvent.FE:
      case SerialPortEvent.PE:
      case SerialPortEvent.CD:
      case SerialPortEvent.CTS:
      case SerialPortEvent.DSR:
      case SerialPortEvent.RI:
      case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
    }
  }

  /**
   * Call when there is a ownership change event.
   */
  public void ownershipChange(int type)
  {
    switch(type){
      case CommPortOwnershipListener.PORT_OWNED:
        System.out.println(portID.getName() + ": PORT_OWNED");
        // Tells the main frame the port is now held.
        parent.setCommPortCreated(true);
        break;
      case CommPortOwnershipListener.PORT_UNOWNED:
        System.out.println(portID.getName() + ": PORT_UNOWNED");
        // Retries only when an earlier open failed with the port in use; other releases are just
        // printed.
        if(waiting) initComPort();
        break;
      case CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED:
        System.out.println(portID.getName() + ": PORT_OWNERSHIP_REQUESTED");
      }
  }
}
