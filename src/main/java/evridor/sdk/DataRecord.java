package evridor.sdk;

/**
 * Plain holder. The byte array is stored and returned by reference.
 */
public class DataRecord
{
  private int id;
  private int version;
  private byte[] data;

  public void assignId(int paramInt)
  {
    setId(paramInt);
  }

  public byte[] getData()
  {
    return this.data;
  }

  public int getId()
  {
    return this.id;
  }

  public int getVersion()
  {
    return this.version;
  }

  public void setData(byte[] paramArrayOfByte)
  {
    this.data = paramArrayOfByte;
  }

  public void setId(int paramInt)
  {
    this.id = paramInt;
  }

  public void setVersion(int paramInt)
  {
    this.version = paramInt;
  }
}
