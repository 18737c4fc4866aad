/*
 * Holds a track header atom as raw bytes with its 4-byte duration split out, so the duration can
 * be read, changed and written back in the same layout. readData expects the stream to sit just
 * after the 8-byte header the caller already parsed. write emits size, name, the 20 data bytes,
 * duration and trailer in that order.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class TrackHeaderAtom extends Atom
{
  private int duration;
  private byte[] trailerBytes;

  /**
   * size is the total atom size. The trailer is what remains after 8 header bytes, 20 data
   * bytes and 4 duration bytes; for example, size 92 leaves 60. Sizes below 32 throw.
   */
  public TrackHeaderAtom(int size, String name)
  {
    super(size, name);
    this.data = new byte[20];
    this.duration = -1;
    this.trailerBytes = new byte[size - 8 - 20 - 4];
  }

  @Override
  public void readData(DataInputStream in)
  {
    try
    {
      in.readFully(this.data);
      this.duration = in.readInt();
      in.readFully(this.trailerBytes);
      return;
    }
    catch (Exception e)
    {
      System.out.println("Error: TkhdAtom.readAtom()");
      System.out.println(e.toString());
      // Any failure, including a stream that ends too soon, becomes an unchecked RuntimeException.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void write(DataOutputStream out)
  {
    try
    {
      out.writeInt(this.size);
      // getBytes uses the platform charset; a 4-character ASCII name gives the 4 bytes that the
      // size counts.
      out.write(this.name.getBytes());
      out.write(this.data);
      out.writeInt(this.duration);
      out.write(this.trailerBytes);
      return;
    }
    catch (Exception e)
    {
      System.out.println("Error: TkhdAtom.writeAtom()");
      System.out.println(e.toString());
      throw new RuntimeException(e);
    }
  }

  public int getDuration()
  {
    return this.duration;
  }

  public void addDuration(int delta)
  {
    // int addition wraps on overflow. A duration still -1 from construction is shifted by one, so
    // adding 100 gives 99.
    this.duration += delta;
  }

  public void setDuration(int duration)
  {
    this.duration = duration;
  }
}
