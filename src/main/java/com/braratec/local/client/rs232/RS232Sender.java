/*
 * Writes a string or byte array to a caller-supplied stream and flushes at once; strings are
 * encoded with the platform default charset.
 */
package com.braratec.local.client.rs232;

import java.io.IOException;
import java.io.OutputStream;

public class RS232Sender{

  public RS232Sender(){  
  }

  public static void sendString(OutputStream outStream, String str)
      throws IOException{
    outStream.write(str.getBytes());
    outStream.flush();
  }

  public static void sendBytes(OutputStream outStream, byte[] data)
      throws IOException{
    outStream.write(data);
    outStream.flush();
  }  
}
