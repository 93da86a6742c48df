/*
 * Plain holder for an image's width, height and pixel bytes.
 */
package com.norvelin.skysafari;

import java.nio.ByteBuffer;

public class BitmapData
{
  int width;
  int height;
  ByteBuffer bytes;
}
