/*
 * Contract for byte codecs that encode or decode a range, or a string, into an output stream,
 * returning an int.
 */
package com.ixmevan.pecontact;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder
{
  int encode(byte[] data, int offset, int length, OutputStream out)
    throws IOException;

  int decode(byte[] data, int offset, int length, OutputStream out)
    throws IOException;

  int decode(String data, OutputStream out)
    throws IOException;
}
