/*
 * Keeps numbered byte records as separate files in a per-store directory, next to an index file
 * holding a format byte and the next record id. The constructor opens an existing index or, when
 * create is set, makes the directory and a fresh index. Each read or write checks the open flag
 * and builds the record path as basePath + nim_ + name + / + id. addRecord appends under the next
 * id and rewrites the index, writeRecord overwrites in place, and RecordEnumerator snapshots
 * records 1 through the count. deleteRecord, setRecord, clear and save have empty bodies.
 */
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

public class FileStore
  implements RecordStore
{
  private static final String DIR_PREFIX = "nim_";
  private static final int VERSION = 1;
  /**
   * Next id to hand out, not the number of records: a new store starts at 1 and ids run from 1, so
   * getRecordCount reports one less.
   */
  private int recordCount;
  private int formatVersion;
  /**
   * Both flags stay false when no index exists and create is false, so every method that checks
   * open then throws Store Closed.
   */
  private boolean ready;
  protected boolean open;
  private String storeName;
  protected String basePath;
  private final String indexPath;

  FileStore(String basePath, String name, boolean create)
    throws IOException
  {
    this.basePath = basePath;
    this.storeName = name;
    // basePath is joined with no separator added: basePath a/ and name x give a/nim_x/index.dat.
    this.indexPath = (this.basePath + "nim_" + this.storeName + "/index.dat");
    File indexFile = new File(this.indexPath);
    if (indexFile.exists())
    {
      this.ready = true;
      this.open = true;
      FileInputStream fileIn = new FileInputStream(indexFile);
      DataInputStream in = new DataInputStream(fileIn);
      // Index layout is one format byte followed by a four-byte int count, matching what
      // writeIndex produces.
      this.formatVersion = in.readByte();
      this.recordCount = in.readInt();
      fileIn.close();
      in.close();
    }
    else if (create)
    {
      File baseDir = new File(this.basePath);
      if (!baseDir.exists())
        baseDir.mkdirs();
      File storeDir = new File(baseDir, "nim_" + this.storeName);
      // mkdirs returns false when the directory already exists or cannot be made; in that case the
      // precomputed index path is used instead.
      File newIndex = storeDir.mkdirs() ? new File(storeDir, "index.dat") : indexFile;
      newIndex.createNewFile();
      this.recordCount = 1;
      writeIndex();
      this.ready = true;
      this.open = true;
    }
  }

  private void writeIndex()
    throws IOException
  {
    // Replaces the whole index each time; because this runs after every append, a reopened store
    // resumes at the same next id.
    FileOutputStream fileOut = new FileOutputStream(this.indexPath);
    DataOutputStream out = new DataOutputStream(fileOut);
    // Always writes the VERSION constant, not the formatVersion read at open.
    out.writeByte(VERSION);
    out.writeInt(this.recordCount);
    out.flush();
    out.close();
    fileOut.close();
  }

  boolean isReady()
  {
    return this.ready;
  }

  void deleteStore()
    throws IOException
  {
    // Deletes the index, then every entry listed in the store directory, leaving the directory
    // itself; a missing directory gives a null listing, so the loop does nothing.
    File indexFile = new File(this.indexPath);
    if (indexFile.exists())
      indexFile.delete();
    File storeDir = new File(this.basePath + "nim_" + this.storeName);
    File[] files = storeDir.listFiles();
    for (int i = 0; files != null && i < files.length; i++)
    {
      File file = files[i];
      if (file.exists())
        file.delete();
    }
  }

  @Override
  public void deleteRecord(int id, boolean sync)
    throws NimStoreException
  {
  }

  public void writeRecord(int id, byte[] data, int offset, int length)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      // An id at or past the next id is appended under the next id, not the given one:
      // writeRecord(7, ...) with next id 3 creates record 3.
      if (id >= this.recordCount)
      {
        addRecord(data, offset, length, true);
        return;
      }
      File file = new File(this.basePath + "nim_" + this.storeName + "/" + id);
      if (file.exists())
        file.delete();
      file.createNewFile();
      FileOutputStream out = new FileOutputStream(file);
      out.write(data, offset, length);
      out.flush();
      out.close();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new NimStoreException(e.getMessage());
    }
  }

  @Override
  public void setRecord(int id, byte[] data, int offset, int length, boolean sync)
    throws NimStoreException
  {
  }

  @Override
  public int addRecord(byte[] data, int offset, int length, boolean sync)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      // Example: with next id 4, this writes file 4, raises the count to 5, rewrites the index and
      // returns 4.
      File file = new File(this.basePath + "nim_" + this.storeName + "/" + this.recordCount);
      if (file.exists())
        file.delete();
      file.createNewFile();
      FileOutputStream out = new FileOutputStream(file);
      out.write(data, offset, length);
      out.flush();
      out.close();
      this.recordCount = (1 + this.recordCount);
      writeIndex();
      return -1 + this.recordCount;
    }
    catch (Exception e)
    {
      // Any failure is printed and rethrown as NimStoreException with the same message; if only
      // the index rewrite failed, recordCount has already been incremented.
      e.printStackTrace();
      throw new NimStoreException(e.getMessage());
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
  public byte[] getRecord(int id)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      File file = new File(this.basePath + "nim_" + this.storeName + "/" + id);
      // The buffer is sized from the file length; a missing file makes the FileInputStream
      // constructor throw FileNotFoundException, which becomes NimStoreException.
      byte[] data = new byte[(int)file.length()];
      FileInputStream in = new FileInputStream(file);
      in.read(data);
      in.close();
      return data;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new NimStoreException(e.getMessage());
    }
  }

  public int getRecordSize(int id)
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      // File.length returns 0 for a missing file, so an unknown id gives size 0 rather than an
      // exception.
      return (int)new File(this.basePath + "nim_" + this.storeName + "/" + id).length();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new NimStoreException(e.getMessage());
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
    // Example: after two appends to a new store, recordCount is 3 and this returns 2.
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

  @Override
  public void close()
    throws NimStoreException
  {
    // Only the open flag is cleared; ready stays true, and within this class only the constructor
    // sets open to true.
    this.open = false;
  }

  @Override
  public RecordEnumeration enumerateRecords(RecordComparator comparator)
    throws NimStoreException
  {
    if ((!this.ready) || (!this.open))
      throw new NimStoreException("Store Closed");
    return new RecordEnumerator(comparator);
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
     * Sized when the enumerator is built, before the constructor body runs, so creating one on a
     * closed store throws Store Closed from getRecordCount.
     */
    private Record[] records = new Record[FileStore.this.getRecordCount()];

    RecordEnumerator(RecordComparator comparator)
    {
      loadRecords();
      // the comparator is not kept, records stay in id order
      if (comparator != null)
      {
        this.comparator = comparator;
        this.comparator = null;
      }
      this.cursor = 0;
    }

    private void loadRecords()
    {
      // Walks ids 1 through the count, reading at most RECORD_READ_SIZE bytes from the start of
      // each file; a file that cannot be read still fills its slot with a Record whose id is 0 and
      // data null.
      for (int i = 1; i <= this.records.length; i++)
      {
        Record record = new Record();
        try
        {
          File file = new File(FileStore.this.basePath + "nim_" + FileStore.this.storeName + "/" + i);
          byte[] data = new byte[RECORD_READ_SIZE];
          FileInputStream in = new FileInputStream(file);
          in.read(data);
          in.close();
          record.recordData = data;
          record.recordId = i;
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        this.records[(i - 1)] = record;
      }
    }

    void clear()
    {
      this.records = null;
      this.comparator = null;
      this.cursor = 0;
    }

    public int compare(Object first, Object second)
    {
      return this.comparator.compare(((Record)first).recordData, ((Record)second).recordData);
    }

    @Override
    public boolean hasNextElement()
    {
      return this.cursor < this.records.length;
    }

    @Override
    public int nextRecordId()
    {
      // Past the end this throws No More Records rather than returning a sentinel id.
      if (this.cursor >= this.records.length)
        throw new NimStoreException("No More Records");
      return this.records[this.cursor++].recordId;
    }
  }
}
