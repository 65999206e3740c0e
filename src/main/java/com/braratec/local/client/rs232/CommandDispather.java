package com.braratec.local.client.rs232;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.OzoneSensor;
import com.braratec.local.client.util.Queue;
import com.braratec.local.client.util.QueueVector;
import com.braratec.local.client.util.SensorCommand;

import java.io.IOException;

public class CommandDispather extends Thread
{
  private AeroQualMainFrame parent;
  /**
   * The queue and the pause flag are static, shared by every dispatcher; stop belongs to each
   * instance.
   */
  private static Queue commandQueue = new QueueVector();
  private static volatile boolean dispathing=true;
  private volatile boolean stop=false;

  public CommandDispather(AeroQualMainFrame parent)
  {
    this.parent = parent;
  }

  /**
   * The main work will be to dispath the command to sensor
   * one by one.
   */
  public void run()
  {
    while(!stop)
    {
      // At most one command is sent per pass, followed by a 3 s sleep, so 5 queued commands take
      // about 15 s.
      while(dispathing && !stop)
      {
        // if there is some command there, dispath
        // the first one in the queue
        if(!isDispatherEmpty())
        {
          dispathCommand();
        }
        // wait 3 seconds between commands
        try{sleep(3000);}catch(Exception e){}
      }
      // paused; check again in a second
      try{sleep(1000);}catch(Exception e){}
    }
  }

  /**
   * Real work here to send command to sensor
   */
  public void dispathCommand()
  {
    // Only IOException is caught; any other exception ends run() and this thread.
    try
    {
      SensorCommand cmd = (SensorCommand)commandQueue.dequeue();
      OzoneSensor sensor = cmd.getOzoneSensor();
      SensorCommand.sendCommand(cmd);
      // Counted only after sendCommand returns without throwing.
      sensor.incNotReplyCounter();
      sensor.checkReply();
    }
    catch(IOException ioe)
    {
      parent.logger.error(ioe.toString());
    }
  }

  /**
   * Add command synchronized
   */
  public static synchronized void addCommand(SensorCommand command)
  {
    commandQueue.enqueue(command);
  }

  /**
   * Check if the dipather is empty
   */
  public static boolean isDispatherEmpty()
  {
    return commandQueue.isEmpty();
  }

  /**
   * Clear the dipather
   */
  public static synchronized void clearDispather()
  {
    commandQueue.clear();
  }

  /**
   * Pause the dispather
   */
  public static void pauseDispather()
  {
    dispathing = false;
  }

  /**
   * Continue the dispather
   */
  public static void continueDispather()
  {
    dispathing = true;
  }

  /**
   * close this thread
   */
  public void killDispather()
  {
    // Takes effect after the current 3 s or 1 s sleep ends.
    stop = true;
  }
}
