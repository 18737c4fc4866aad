/*
 * Mutable holder for a record's int id, long version and byte data; assignId simply calls setId,
 * and the data array is stored by reference.
 */
package evridor.sdk;

public class DataRecord
{
  private int id;
  private long version;
  private byte[] data;

  public void assignId(int id)
  {
    setId(id);
  }

  public byte[] getData()
  {
    return this.data;
  }

  public int getId()
  {
    return this.id;
  }

  public long getVersion()
  {
    return this.version;
  }

  public void setData(byte[] data)
  {
    this.data = data;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setVersion(long version)
  {
    this.version = version;
  }
}
