/*
 * Implements LogSink by discarding everything. Every method has an empty body or returns a fixed
 * value, so any LogSink caller can use it to have its output dropped without null checks on the
 * sink itself.
 */
package evridor.sdk;

import java.io.IOException;
import java.io.InputStream;

public class NullByteSink implements LogSink
{

   @Override
   public void clear()
   {
   }
   
   @Override
   public void close() throws IOException
   {
   }

   @Override
   public int getSize()
   {
      // The size stays zero no matter how much was written, because nothing is kept.
      return 0;
   }

   @Override
   public void putEntry(
      String aName,
      int aHashCode )
   {
   }

   @Override
   public InputStream getInputStream()
   {
      // Readers get null rather than an empty stream, so any caller that reads the log back must
      // check for null.
      return null;
   }

   @Override
   public void beginWrite()
   {
   }
   
   @Override
   public void endWrite()
   {
   }

   @Override
   public void write(
      byte []  canBuf,
      int      canOfs,
      int      canLen )
   {
   }

   @Override
   public void write(
      byte [] canBuf )
   {
   }

   @Override
   public void writeByte(
      byte aByte )
   {
   }

   @Override
   public void writeShort(
      short aShort )
   {
   }

   @Override
   public void writeInt(
      int aInteger )
   {
   }
            
   @Override
   public void writeLong(
      long aLong )
   {
   }

   @Override
   public void writeFloat(
      float aFloat )
   {
   }

   @Override
   public void writeDouble(
      double aDouble )
   {
   }
}
