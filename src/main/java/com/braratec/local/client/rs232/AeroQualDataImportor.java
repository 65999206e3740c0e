/*
 * Sends a single data-download request to the instrument over the already opened serial port, on
 * its own thread. Any failure is only logged through the main frame's logger.
 */
package com.braratec.local.client.rs232;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.util.Command;

public class AeroQualDataImportor extends Thread
{
  private AeroQualMainFrame parent;
  private CommPortCreator commPort;

  public AeroQualDataImportor(AeroQualMainFrame parent, CommPortCreator commPort)
  {
    this.parent = parent;
    this.commPort = commPort;
  }

  public void run()
  {
    try
    {
      RS232Sender.sendBytes(commPort.getOutputStream(), getDownloadCommand());
    }
    catch(Exception e)
    {
      parent.logger.error(e.getMessage());
    }
  }

  private byte[] getDownloadCommand()
  {
    // Frame layout: base byte, command byte, a zero parameter, then the checksum.
    byte[] command = new byte[4];
    command[0] = Command.BASE;
    command[1] = Command.DATA_DOWNLOAD;
    command[2] = (byte)0x00;
    // checksum: negated sum of the preceding bytes
    command[3] = (byte)((command[0]+command[1]+command[2])*(-1));

    return command;
  }
}
