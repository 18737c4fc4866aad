/*
 * Holds an atom whose body is a 16-byte leading block, a 4-byte big-endian duration and a trailer
 * that fills the rest. The duration can be read, changed and written back while the other bytes
 * pass through unchanged. readData must run before write for the blocks to hold the stream's
 * bytes; until then the duration stays -1.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class MdhdAtom extends Atom
{
  private byte[] trailer;
  private int duration = -1;

  public MdhdAtom(int size, String name)
  {
    super(size, name);
    this.data = new byte[16];
    // The 8 subtracted bytes are the size and name header that write emits before data. For size
    // 40 the trailer is 40 - 8 - 16 - 4 = 12 bytes; a size below 28 gives a negative length, and
    // the allocation throws.
    this.trailer = new byte[size - 8 - this.data.length - 4];
  }

  @Override
  public void readData(DataInputStream stream)
  {
    try
    {
      stream.readFully(this.data);
      this.duration = stream.readInt();
      stream.readFully(this.trailer);
      return;
    }
    catch (Exception e)
    {
      System.out.println("Error: MdhdAtom.readAtom()");
      System.out.println(e.toString());
      throw new RuntimeException("Error: MdhdAtom.readAtom()", e);
    }
  }

  @Override
  public void write(DataOutputStream stream)
  {
    try
    {
      stream.writeInt(this.size);
      stream.write(this.name.getBytes());
      stream.write(this.data);
      stream.writeInt(this.duration);
      stream.write(this.trailer);
      return;
    }
    catch (Exception e)
    {
      System.out.println("Error: MdhdAtom.writeAtom()");
      System.out.println(e.toString());
      throw new RuntimeException("Error: MdhdAtom.writeAtom()", e);
    }
  }

  public int getDuration()
  {
    return this.duration;
  }

  public void addDuration(int amount)
  {
    this.duration += amount;
  }

  public void setDuration(int duration)
  {
    this.duration = duration;
  }
}
