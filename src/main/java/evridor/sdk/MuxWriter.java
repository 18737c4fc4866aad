/*
 * Writes named records to an output stream, each made of a header byte, the name bytes, a minimal
 * big-endian payload length and the payload. The header packs name length minus one in the low six
 * bits and the length-field size minus one in the top two. close shuts the stream and drops the
 * reference.
 */
package evridor.sdk;

import com.jalnetec.tps.PackUtil;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.StreamIOException;

import java.io.IOException;
import java.io.OutputStream;

class MuxWriter
{
  private OutputStream out;

  MuxWriter(OutputStream out)
  {
    this.out = out;
  }

  private int countLeading(byte[] bytes, int value)
  {
    int i = 0;
    // Stops at the first differing byte; an array in which every byte matches returns its full
    // length.
    while ((i < bytes.length) && (bytes[i] == value))
      i++;
    return i;
  }

  private byte encodeHeader(int nameLength, int lengthSize)
  {
    // Shift binds tighter than OR. Example: name length 5 and 2 length bytes give 4 | 1<<6 = 0x44.
    // The length field holds at most 4 bytes, which fits in two bits.
    return (byte)(nameLength - 1 | lengthSize - 1 << 6);
  }

  // Big-endian length bytes with the leading zero bytes stripped
  private byte[] buildPadding(int length)
  {
    // 300 packs as 00 00 01 2C and strips to 01 2C. A zero length keeps a single zero byte.
    byte[] packed = PackUtil.bePack(length, 4);
    int i = countLeading(packed, 0);
    if (i > 0)
    {
      if (i == packed.length)
      {
        // A new array is zero-filled.
        packed = new byte[1];
      }
      else
      {
        byte[] stripped = new byte[packed.length - i];
        System.arraycopy(packed, i, stripped, 0, stripped.length);
        packed = stripped;
      }
    }
    return packed;
  }

  protected int writeMux(byte[] name, byte[] payload)
    throws StreamException
  {
    // 64 is the largest name length that six header bits can hold.
    if (name.length > 64)
      throw new IllegalArgumentException("mux name len must be <= 64");
    // The return value counts only the name and payload. Example: a 3-byte name and a 300-byte
    // payload return 303, although 306 bytes are written once the header and 2 length bytes are
    // added.
    int i = name.length + payload.length;
    byte[] lengthBytes = buildPadding(payload.length);
    try
    {
      this.out.write(encodeHeader(name.length, lengthBytes.length));
      this.out.write(name);
      this.out.write(lengthBytes);
      this.out.write(payload);
      return i;
    }
    catch (IOException e)
    {
      throw new StreamIOException(e);
    }
  }

  protected int writeNamed(String name, byte[] payload)
    throws StreamException
  {
    // getBytes uses the platform default charset, so the 64-byte limit applies to the encoded
    // name.
    return writeMux(name.getBytes(), payload);
  }

  public void close()
  {
    if (this.out != null)
    {
      try
      {
        // Errors on close are swallowed, and out is nulled either way.
        this.out.close();
      }
      catch (IOException e)
      {
      }
    }
    this.out = null;
  }
}
