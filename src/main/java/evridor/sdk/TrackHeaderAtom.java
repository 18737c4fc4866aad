package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class TrackHeaderAtom extends Atom
{
  private int duration;
  private byte[] trailerBytes;

  /**
   * paramInt is the total atom size. The trailer is what remains after 8 header bytes, 20 data
   * bytes and 4 duration bytes; for example, size 92 leaves 60. Sizes below 32 throw.
   */
  public TrackHeaderAtom(int paramInt, String paramString)
  {
    super(paramInt, paramString);
    this.data = new byte[20];
    // -1 until readData or setDuration sets a value.
    this.duration = -1;
    this.trailerBytes = new byte[paramInt - 8 - 20 - 4];
  }

  @Override
  public void readData(DataInputStream paramDataInputStream)
  {
    try
    {
      paramDataInputStream.readFully(this.data);
      this.duration = paramDataInputStream.readInt();
      paramDataInputStream.readFully(this.trailerBytes);
      return;
    }
    catch (Exception localException)
    {
      System.out.println("Error: TkhdAtom.readAtom()");
      System.out.println(localException.toString());
      throw new RuntimeException(localException);
    }
  }

  @Override
  public void write(DataOutputStream paramDataOutputStream)
  {
    try
    {
      // Field order matches readData: size, name, data, duration, trailer.
      paramDataOutputStream.writeInt(this.size);
      paramDataOutputStream.write(this.name.getBytes());
      paramDataOutputStream.write(this.data);
      paramDataOutputStream.writeInt(this.duration);
      paramDataOutputStream.write(this.trailerBytes);
      return;
    }
    catch (Exception localException)
    {
      System.out.println("Error: TkhdAtom.writeAtom()");
      System.out.println(localException.toString());
      throw new RuntimeException(localException);
    }
  }

  public int getDuration()
  {
    return this.duration;
  }

  public void addDuration(int paramInt)
  {
    this.duration += paramInt;
  }

  public void setDuration(int paramInt)
  {
    this.duration = paramInt;
  }
}
