package com.braratec.local.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.SensorNetworkStandIn;

/**
 * Test helper: a pseudo-terminal pair made by socat, with the sensor network stand-in on one end
 * and the system property javax.comm.port.COM1 naming the other end, where the program opens COM1.
 * <pre>
 *   SensorNetworkFixture sensors = SensorNetworkFixture.start("3:S900:0.045", "7:S905:0.120:215:456");
 *   ...
 *   sensors.stop();
 * </pre>
 */
public class SensorNetworkFixture
{
  private File dir;
  private Process socat;
  private Thread standIn;

  /**
   * Starts socat and the stand-in with the given sensors (id:name:ozone ppm[:temperature:RH in tenths]).
   */
  public static SensorNetworkFixture start(String... sensors) throws Exception
  {
    SensorNetworkFixture f = new SensorNetworkFixture();
    f.dir = Files.createTempDirectory("aq-pty").toFile();
    File host = new File(f.dir, "host");
    File sensorsEnd = new File(f.dir, "sensors");
    // raw,echo=0 on both ends: bytes pass unchanged and are not echoed back to the writer.
    f.socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + sensorsEnd)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    final Process socat = f.socat;
    // Kills socat even if stop() is never called.
    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable(){ public void run(){ socat.destroy(); } }));
    // Waits up to 100 × 50 ms = 5 s for socat to make both links.
    for(int i = 0; i < 100 && !(host.exists() && sensorsEnd.exists()); i++)
      Thread.sleep(50);
    if(!(host.exists() && sensorsEnd.exists()))
    {
      f.stop();
      throw new IOException("socat made no pseudo-terminal pair in " + f.dir);
    }

    final String[] args = new String[sensors.length + 1];
    args[0] = sensorsEnd.getPath();
    System.arraycopy(sensors, 0, args, 1, sensors.length);
    f.standIn = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          SensorNetworkStandIn.main(args);
        }
        catch(IOException e)
        {
          // socat stopped
        }
      }
    }, "sensor network stand-in");
    f.standIn.setDaemon(true);
    f.standIn.start();

    System.setProperty("javax.comm.port.COM1", host.getPath());
    return f;
  }

  /**
   * Stops socat, and with it the stand-in.
   */
  public void stop() throws Exception
  {
    System.clearProperty("javax.comm.port.COM1");
    socat.destroy();
    socat.waitFor();
    if(standIn != null) standIn.join(2000);
    // The links go first, since a directory that is not empty is not deleted.
    File[] left = dir.listFiles();
    for(int i = 0; left != null && i < left.length; i++)
      left[i].delete();
    dir.delete();
  }
}
