/*
 * Stand-in for the network of AeroQual sensors on the RS-485 line (a device, not rebuilt): a plain program
 * that answers the monitor's commands on the far end of a pseudo-terminal pair, so that the program can run
 * without the sensors. For example:
 *   socat pty,raw,echo=0,link=/tmp/aq-host pty,raw,echo=0,link=/tmp/aq-sensors
 *   java stubs/standin/SensorNetworkStandIn.java /tmp/aq-sensors 3:S900:0.045 7:S905:0.120:215:456
 * and the program started with -Djavax.comm.port.COM1=/tmp/aq-host.
 * A sensor is id:name:ozone ppm, and for a base with temperature and humidity :temperature:RH in tenths.
 */
package standin;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Reads the 5-byte commands (55 CMD ID 00 CK) and answers for the sensors it has; id 0 is every sensor.
 * Prints one line per command received and per answer.
 */
public class SensorNetworkStandIn
{
  private static final byte VERSION = 1;
  private static final byte DISPLAY_TYPE = 1;
  private static final float PPM_TO_MG_M3 = 1.96f;

  /**
   * One sensor and what it measures.
   */
  static class Sensor
  {
    int id;
    String name;
    float ozone;
    int temperature;
    int humidity;
    boolean standingBy = false;
    // bytes 3-23 of the parameters frame: alarm high, alarm low, scale, control high, control low, flags
    byte[] parameters = new byte[21];

    Sensor(String spec)
    {
      String[] f = spec.split(":");
      id = Integer.parseInt(f[0]);
      name = f[1];
      ozone = Float.parseFloat(f[2]);
      if(f.length > 4)
      {
        temperature = Integer.parseInt(f[3]);
        humidity = Integer.parseInt(f[4]);
      }
      float[] defaults = {0.5f, 0.1f, 0.5f, 0.3f, 0.1f};
      for(int i = 0; i < defaults.length; i++)
        putInt(parameters, i * 4, Float.floatToIntBits(defaults[i]), 4);
    }
  }

  private Vector sensors = new Vector();
  private InputStream in;
  private OutputStream out;

  /**
   * args[0] the device file, then the sensors.
   */
  public static void main(String[] args) throws IOException
  {
    SensorNetworkStandIn standIn = new SensorNetworkStandIn();
    for(int i = 1; i < args.length; i++)
      standIn.sensors.addElement(new Sensor(args[i]));
    standIn.in = new FileInputStream(args[0]);
    standIn.out = new FileOutputStream(args[0]);
    System.out.println("sensor network stand-in on " + args[0] + " with " + (args.length - 1) + " sensors");
    standIn.serve();
  }

  private void serve() throws IOException
  {
    byte[] command = new byte[5];
    while(true)
    {
      int b = in.read();
      if(b < 0) return;
      if((byte)b != 0x55) continue;
      command[0] = 0x55;
      readFully(command, 1, 4);
      if(!checkSumCorrect(command))
      {
        System.out.println("received " + hex(command) + ": wrong checksum, ignored");
        continue;
      }
      byte code = command[1];
      int id = command[2] & 0xff;
      byte[] upload = null;
      if(code == 0x19)
      {
        upload = new byte[25];
        readFully(upload, 0, upload.length);
        System.out.println("received " + hex(command) + " " + hex(upload) + ": parameters upload, id " + id);
        if(!checkSumCorrect(upload)) continue;
      }
      else
      {
        System.out.println("received " + hex(command) + ": " + describe(code) + ", id " + id);
      }

      try
      {
        Thread.sleep(50);
      }
      catch(InterruptedException e)
      {
      }
      for(int i = 0; i < sensors.size(); i++)
      {
        Sensor s = (Sensor)sensors.elementAt(i);
        if(id != 0 && id != s.id) continue;
        byte[] answer = answer(s, code, upload);
        if(answer == null) continue;
        // as a slow line gives it: the first byte, and the rest a little later
        out.write(answer, 0, 1);
        out.flush();
        try
        {
          Thread.sleep(100);
        }
        catch(InterruptedException e)
        {
        }
        out.write(answer, 1, answer.length - 1);
        out.flush();
        System.out.println("answered " + hex(answer) + ": sensor " + s.id);
      }
    }
  }

  /**
   * The answer of one sensor, or null when there is none.
   */
  private byte[] answer(Sensor s, byte code, byte[] upload)
  {
    byte[] a;
    switch(code)
    {
      case (byte)0xFB:
        a = frame(15, code, s.id);
        byte[] name = s.name.getBytes();
        int length = Math.min(name.length, 8);
        a[3] = VERSION;
        a[4] = DISPLAY_TYPE;
        a[5] = (byte)length;
        System.arraycopy(name, 0, a, 6, length);
        break;
      case 0x2A:
        a = frame(15, code, s.id);
        putInt(a, 3, Float.floatToIntBits(PPM_TO_MG_M3), 4);
        break;
      case 0x18:
        a = frame(25, code, s.id);
        System.arraycopy(s.parameters, 0, a, 3, s.parameters.length);
        break;
      case 0x19:
        System.arraycopy(upload, 3, s.parameters, 0, s.parameters.length);
        a = frame(15, code, s.id);
        break;
      case 0x10:
        a = frame(15, code, s.id);
        putInt(a, 3, Float.floatToIntBits(s.ozone), 4);
        putInt(a, 7, s.temperature, 2);
        putInt(a, 9, s.humidity, 2);
        a[11] = (byte)(s.standingBy ? 0xFF : 0);
        break;
      case (byte)0xFD:
        s.standingBy = true;
        return null;
      case 0x07:
        s.standingBy = false;
        return null;
      default:
        return null;
    }
    a[a.length - 1] = checkSum(a);
    return a;
  }

  private static String describe(byte code)
  {
    switch(code)
    {
      case (byte)0xFB: return "version request";
      case 0x2A: return "factor request";
      case 0x18: return "parameters request";
      case 0x10: return "data report request";
      case (byte)0xFD: return "standby";
      case 0x07: return "wake up";
      default: return "not known, no answer";
    }
  }

  private static byte[] frame(int length, byte code, int id)
  {
    byte[] a = new byte[length];
    a[0] = (byte)0xAA;
    a[1] = code;
    a[2] = (byte)id;
    return a;
  }

  // little-endian
  private static void putInt(byte[] b, int off, int value, int length)
  {
    for(int i = 0; i < length; i++)
      b[off + i] = (byte)(value >> (8 * i));
  }

  private static byte checkSum(byte[] b)
  {
    byte sum = 0;
    for(int i = 0; i < b.length - 1; i++)
      sum += b[i];
    return (byte)-sum;
  }

  private static boolean checkSumCorrect(byte[] b)
  {
    byte sum = 0;
    for(int i = 0; i < b.length; i++)
      sum += b[i];
    return sum == 0;
  }

  private void readFully(byte[] b, int off, int length) throws IOException
  {
    while(length > 0)
    {
      int n = in.read(b, off, length);
      if(n < 0) throw new EOFException();
      off += n;
      length -= n;
    }
  }

  private static String hex(byte[] b)
  {
    StringBuffer s = new StringBuffer();
    for(int i = 0; i < b.length; i++)
    {
      if(i > 0) s.append(' ');
      s.append(String.format("%02X", b[i] & 0xff));
    }
    return s.toString();
  }
}
