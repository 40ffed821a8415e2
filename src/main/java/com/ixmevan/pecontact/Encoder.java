package com.ixmevan.pecontact;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes or decodes a byte range or a string, writing the output to the given stream.
 */
public abstract interface Encoder
{
  public abstract int encode(byte[] data, int offset, int length, OutputStream out)
    throws IOException;

  public abstract int decode(byte[] data, int offset, int length, OutputStream out)
    throws IOException;

  public abstract int decode(String data, OutputStream out)
    throws IOException;
}
