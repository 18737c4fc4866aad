package evridor.sdk;

import com.jalnetec.tps.PackUtil;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.StreamIOException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes named chunks as a header byte, the name bytes, the payload length in minimal big-endian
 * bytes, then the payload.
 */
class MuxWriter
{
  private OutputStream out;

  MuxWriter(OutputStream paramOutputStream)
  {
    this.out = paramOutputStream;
  }

  private int countLeading(byte[] paramArrayOfByte, int paramInt)
  {
    int i = 0;
    while ((i < paramArrayOfByte.length) && (paramArrayOfByte[i] == paramInt))
      i++;
    return i;
  }

  private byte encodeHeader(int paramInt1, int paramInt2)
  {
    // The low six bits hold name length minus one and the top two bits hold length-field size
    // minus one. A 3-byte name with 2 length bytes gives 0x42.
    return (byte)(paramInt1 - 1 | paramInt2 - 1 << 6);
  }

  // Big-endian length bytes with the leading zero bytes stripped
  private byte[] buildPadding(int paramInt)
  {
    // 300 packs as 00 00 01 2C and strips to 01 2C. A zero length keeps a single zero byte.
    byte[] arrayOfByte2 = PackUtil.bePack(paramInt, 4);
    int i = countLeading(arrayOfByte2, 0);
    if (i > 0)
    {
      if (i == arrayOfByte2.length)
      {
        arrayOfByte2 = new byte[1];
      }
      else
      {
        byte[] arrayOfByte1 = new byte[arrayOfByte2.length - i];
        System.arraycopy(arrayOfByte2, i, arrayOfByte1, 0, arrayOfByte1.length);
        arrayOfByte2 = arrayOfByte1;
      }
    }
    return arrayOfByte2;
  }

  protected int writeMux(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws StreamException
  {
    // Only the upper bound is checked, because six bits hold at most 64 once one is subtracted.
    if (paramArrayOfByte1.length > 64)
      throw new IllegalArgumentException("mux name len must be <= 64");
    int i = paramArrayOfByte1.length + paramArrayOfByte2.length;
    byte[] arrayOfByte = buildPadding(paramArrayOfByte2.length);
    try
    {
      this.out.write(encodeHeader(paramArrayOfByte1.length, arrayOfByte.length));
      this.out.write(paramArrayOfByte1);
      this.out.write(arrayOfByte);
      this.out.write(paramArrayOfByte2);
      // The count covers name and payload only, not the header or length bytes.
      return i;
    }
    catch (IOException localIOException)
    {
      throw new StreamIOException(localIOException);
    }
  }

  protected int writeNamed(String paramString, byte[] paramArrayOfByte)
    throws StreamException
  {
    return writeMux(paramString.getBytes(), paramArrayOfByte);
  }

  public void close()
  {
    if (this.out != null)
    {
      try
      {
        this.out.close();
      }
      catch (IOException localIOException)
      {
      }
    }
    // IOException on close is swallowed. A later write after close throws NullPointerException.
    this.out = null;
  }
}
