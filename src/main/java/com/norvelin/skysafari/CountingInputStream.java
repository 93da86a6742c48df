/*
 * Wraps another stream and adds up the byte counts each read returns, skipping the -1
 * end-of-stream result, so getTotalBytesRead reports how many bytes have been consumed so far.
 */
package com.norvelin.skysafari;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * CountingInputStream is a FilterInputStream that maintains the total
 * number of bytes read.
 */
public class CountingInputStream extends FilterInputStream {

  private long totalBytes;

  protected CountingInputStream(InputStream in) {
    super(in);
    totalBytes = 0;
  }

  public long getTotalBytesRead() {
    return totalBytes;
  }

  @Override
  public int read() throws IOException {
    int x = super.read();
    if (x != -1)
      totalBytes++;
    return x;
  }

  @Override
  public int read(byte[] b) throws IOException {
    // Calls in directly because FilterInputStream.read(byte[]) delegates to read(b, 0, b.length),
    // which this class overrides, so calling super would count the same bytes twice.
    int x = in.read(b);
    if (x != -1)
      totalBytes += x;
    return x;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int x = super.read(b, off, len);
    if (x != -1)
      totalBytes += x;
    return x;
  }
}
