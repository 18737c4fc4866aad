package evridor.sdk;

import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.RecordComparator;
import com.jalnetec.pal.store.RecordEnumeration;
import com.jalnetec.pal.store.RecordStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One folder per store, basePath + "nim_" + name, holding index.dat and one file per record named
 * by its decimal id. Ids start at 1, and recordCount always holds the next id.
 */
public class FileStore
  implements RecordStore
{
  private static final String DIR_PREFIX = "nim_";
  private static final int VERSION = 1;
  private int recordCount;
  private int formatVersion;
  private boolean ready;
  protected boolean open;
  private String storeName;
  /**
   * It is joined to the rest of each path without a separator, so it needs a trailing one to match
   * the folder the create branch builds.
   */
  protected String basePath;
  private final String indexPath;

  /**
   * An existing index opens the store with the saved count. With no index and create false, ready
   * and open stay false and every record call throws "Store Closed".
   */
  FileStore(String basePath, String name, boolean create)
    throws IOException
  {
    this.basePath = basePath;
    this.storeName = name;
    this.indexPath = (this.basePath + "nim_" + this.storeName + "/index.dat");
    File localFile1 = new File(this.indexPath);
    if (localFile1.exists())
    {
      this.ready = true;
      this.open = true;
      FileInputStream localFileInputStream = new FileInputStream(localFile1);
      DataInputStream localDataInputStream = new DataInputStream(localFileInputStream);
      this.formatVersion = localDataInputStream.readByte();
      this.recordCount = localDataInputStream.readInt();
      localFileInputStream.close();
      localDataInputStream.close();
    }
    else if (create)
    {
      File localFile2 = new File(this.basePath);
      if (!localFile2.exists())
        localFile2.mkdirs();
      File localFile3 = new File(localFile2, "nim_" + this.storeName);
      // mkdirs returns false when the folder already exists, and then the index path is used,
      // which names the same file.
      File localFile4 = localFile3.mkdirs() ? new File(localFile3, "index.dat") : localFile1;
      localFile4.createNewFile();
      // A count of 1 means the store is empty, so the first added record gets id 1.
      this.recordCount = 1;
      writeIndex();
      this.ready = true;
      this.open = true;
    }
  }

  /**
   * Rewrites index.dat whole: one version byte (1), then recordCount as a four-byte big-endian
   * int.
   */
  private void writeIndex()
    throws IOException
  {
    FileOutputStream localFileOutputStream = new FileOutputStream(this.indexPath);
    DataOutputStream localDataOutputStream = new DataOutputStream(localFileOutputStream);
    localDataOutputStream.writeByte(1);
    localDataOutputStream.writeInt(this.recordCount);
    localDataOutputStream.flush();
    localDataOutputStream.close();
    localFileOutputStream.close();
  }

  boolean isReady()
  {
    return this.ready;
  }

  /**
   * Removes index.dat and every file in the folder. The folder itself stays, and the open flag is
   * unchanged.
   */
  void deleteStore()
    throws IOException
  {
    File localFile1 = new File(this.indexPath);
    if (localFile1.exists())
      localFile1.delete();
    File localFile2 = new File(this.basePath + "nim_" + this.storeName);
    File[] arrayOfFile = localFile2.listFiles();
    for (int i = 0; arrayOfFile != null && i < arrayOfFile.length; i++)
    {
      File localFile3 = arrayOfFile[i];
      if (localFile3.exists())
        localFile3.delete();
    }
  }

  @Override
  public void deleteRecord(int paramInt, boolean paramBoolean)
    throws NimStoreException
  {
  }

  /**
   * An id at or past recordCount is appended and takes the next id, not the one passed. Lower ids
   * replace the file of that name.
   */
  public void writeRecord(int paramInt1, byte[] paramArrayOfByte, int paramInt2, int paramInt3)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      if (paramInt1 >= this.recordCount)
      {
        addRecord(paramArrayOfByte, paramInt2, paramInt3, true);
        return;
      }
      File localFile = new File(this.basePath + "nim_" + this.storeName + "/" + paramInt1);
      if (localFile.exists())
        localFile.delete();
      localFile.createNewFile();
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
      localFileOutputStream.write(paramArrayOfByte, paramInt2, paramInt3);
      localFileOutputStream.flush();
      localFileOutputStream.close();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new NimStoreException(localException.getMessage());
    }
  }

  @Override
  public void setRecord(int paramInt1, byte[] paramArrayOfByte, int paramInt2, int paramInt3, boolean paramBoolean)
    throws NimStoreException
  {
  }

  @Override
  public int addRecord(byte[] paramArrayOfByte, int paramInt1, int paramInt2, boolean paramBoolean)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      File localFile = new File(this.basePath + "nim_" + this.storeName + "/" + this.recordCount);
      if (localFile.exists())
        localFile.delete();
      localFile.createNewFile();
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
      localFileOutputStream.write(paramArrayOfByte, paramInt1, paramInt2);
      localFileOutputStream.flush();
      localFileOutputStream.close();
      // Count and index advance only after the file is written. After a failed write the count
      // stays, and the next add deletes and reuses that id.
      this.recordCount = (1 + this.recordCount);
      writeIndex();
      // On a fresh store, file "1" is written, the count becomes 2 and 1 is returned.
      int i = -1 + this.recordCount;
      return i;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new NimStoreException(localException.getMessage());
    }
  }

  @Override
  public long getSize()
  {
    return 0L;
  }

  public Object getHandle()
  {
    return this;
  }

  @Override
  public byte[] getRecord(int paramInt)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      File localFile = new File(this.basePath + "nim_" + this.storeName + "/" + paramInt);
      // The buffer is sized from the file length. A missing file gives 0, and FileInputStream then
      // throws, which is reported as NimStoreException.
      byte[] arrayOfByte = new byte[(int)localFile.length()];
      FileInputStream localFileInputStream = new FileInputStream(localFile);
      localFileInputStream.read(arrayOfByte);
      localFileInputStream.close();
      return arrayOfByte;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      throw new NimStoreException(localIOException.getMessage());
    }
  }

  /**
   * A missing file yields 0, as File.length does. NimStoreException is thrown without a throws
   * clause, so it is unchecked.
   */
  public int getRecordSize(int paramInt)
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      long l = new File(this.basePath + "nim_" + this.storeName + "/" + paramInt).length();
      return (int)l;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new NimStoreException(localException.getMessage());
    }
  }

  @Override
  public int getNextRecordId()
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    return this.recordCount;
  }

  @Override
  public int getRecordCount()
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    // Ids run from 1 to recordCount - 1, so this value is the number of records.
    return -1 + this.recordCount;
  }

  @Override
  public void clear()
  {
  }

  @Override
  public void save()
    throws NimStoreException
  {
  }

  /**
   * Only blocks further calls. Nothing is flushed, and this object cannot reopen.
   */
  @Override
  public void close()
    throws NimStoreException
  {
    this.open = false;
  }

  @Override
  public RecordEnumeration enumerateRecords(RecordComparator paramRecordComparator)
    throws NimStoreException
  {
    if ((!this.ready) || (!this.open))
      throw new NimStoreException("Store Closed");
    return new RecordEnumerator(paramRecordComparator);
  }

  static class Record
  {
    int recordId;
    byte[] recordData;

    Record()
    {
    }
  }

  class RecordEnumerator
    implements RecordEnumeration
  {
    private static final int RECORD_READ_SIZE = 4;
    private RecordComparator comparator;
    private int cursor;
    /**
     * Sized before the constructor body runs, from the record count at that moment.
     */
    private Record[] records = new Record[FileStore.this.getRecordCount()];

    RecordEnumerator(RecordComparator paramRecordComparator)
    {
      loadRecords();
      // the comparator is not kept, records stay in id order
      if (paramRecordComparator != null)
      {
        this.comparator = paramRecordComparator;
        this.comparator = null;
      }
      this.cursor = 0;
    }

    /**
     * Reads only the first four bytes of ids 1 up to the count. An unreadable file leaves a slot
     * with id 0 and null data that still counts as an element.
     */
    private void loadRecords()
    {
      for (int i = 1; i <= this.records.length; i++)
      {
        Record localRecord = new Record();
        try
        {
          File localFile = new File(FileStore.this.basePath + "nim_" + FileStore.this.storeName + "/" + i);
          byte[] arrayOfByte = new byte[4];
          FileInputStream localFileInputStream = new FileInputStream(localFile);
          localFileInputStream.read(arrayOfByte);
          localFileInputStream.close();
          localRecord.recordData = arrayOfByte;
          localRecord.recordId = i;
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
        this.records[(i - 1)] = localRecord;
      }
    }

    void clear()
    {
      this.records = null;
      this.comparator = null;
      this.cursor = 0;
    }

    public int compare(Object paramObject1, Object paramObject2)
    {
      return this.comparator.compare(((Record)paramObject1).recordData, ((Record)paramObject2).recordData);
    }

    @Override
    public boolean hasNextElement()
    {
      return this.cursor < this.records.length;
    }

    @Override
    public int nextRecordId()
    {
      // Records come out in ascending id order.
      if (this.cursor >= this.records.length)
        throw new NimStoreException("No More Records");
      Record[] arrayOfRecord = this.records;
      int i = this.cursor;
      this.cursor = (i + 1);
      return arrayOfRecord[i].recordId;
    }
  }
}
