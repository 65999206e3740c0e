/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder (the old Sun JPEG codec, gone from Java):
 * only what GraphicsPanel uses.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Writes an image as JPEG to the stream it was made for.
 */
public interface JPEGImageEncoder
{
  public void encode(BufferedImage image) throws IOException;
}
