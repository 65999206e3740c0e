/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec (the old Sun JPEG codec, gone from Java):
 * only what GraphicsPanel uses; the JPEG is written by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Makes JPEG encoders.
 */
public class JPEGCodec
{
  public static JPEGImageEncoder createJPEGEncoder(final OutputStream out)
  {
    return new JPEGImageEncoder()
    {
      public void encode(BufferedImage image) throws IOException
      {
        if(!ImageIO.write(image, "jpeg", out))
          throw new IOException("no JPEG writer for this image");
      }
    };
  }
}
