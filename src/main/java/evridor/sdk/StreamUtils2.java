/*
 * Reads an InputStream to its end into a byte array, 1000 bytes at a time.
 */
package evridor.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils2
{
  public static byte[] readAll(InputStream stream)
    throws IOException
  {
    byte[] buffer = new byte[1000];
    ByteArrayOutputStream byteOut = null;
    try {
      byteOut = new ByteArrayOutputStream();
      while (true) 
      {
        int valueRead = stream.read(buffer, 0, buffer.length);
        // Only -1 ends the loop; a read of 0 writes nothing and reads again.
        if (valueRead != -1)
          byteOut.write(buffer, 0, valueRead);
        else
        {
          byteOut.flush();
          return byteOut.toByteArray();
        }
      }
    }
    finally
    {
      // The caller's stream is not closed here, and an IOException from closing the buffer is
      // ignored.
      if (byteOut != null)
        try
        {
          byteOut.close();
        }
        catch (IOException e)
        {
        }
    }
  }
}
