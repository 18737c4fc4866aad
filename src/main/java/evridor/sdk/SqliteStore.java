/*
 * Implements a record store over one SQLite table of id and value blob rows. addRecord hands each
 * insert to a shared background handler thread, which gathers inserts into one transaction. A
 * delayed task commits that transaction 100 ms after the last insert and stops the thread. The
 * caller blocks on a one-slot queue for the new id and falls back to a direct insert if the
 * background insert fails. getRecord, getRecordCount and enumerateRecords first commit the pending
 * batch so the read sees those rows. The batch state is static, shared by every instance and
 * guarded by the static lock.
 */
package evridor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jalnetec.pal.store.RecordComparator;
import com.jalnetec.pal.store.RecordEnumeration;
import com.jalnetec.pal.store.RecordStore;
import com.jalnetec.pal.store.NimStoreException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SqliteStore implements RecordStore
{
  protected String TAG = "NIMSTORE";
  protected boolean open;
  protected String tableName;
  /**
   * One past the highest id this instance has seen: set from MAX(id) when the table opens and
   * raised by addRecord and setRecord, but never lowered by deletes or clear.
   */
  protected volatile int nextRecordId;
  protected int version;
  protected final String recordIdColumn = "id";
  protected final String valueColumn = "value";
  protected DatabaseHelper dbHelper;
  protected boolean tableReady;
  private Context context;
  /**
   * Shared by all instances; guards insertThread, cacheHandler, transactionActive and closeTask,
   * which the caller threads and the insert thread both change.
   */
  private static final Object lock = new Object();
  private static InsertThread insertThread;
  private static Handler cacheHandler;
  /**
   * True while the insert thread holds an open transaction that later inserts join.
   */
  private static boolean transactionActive;
  private static Throwable lastError;
  /**
   * Insert messages are sent with what code 1, and the close task checks hasMessages(1) to keep
   * the batch open while any insert is still queued.
   */
  private static final int MSG_CLEANUP = 1;
  protected static final int DELAY_MS = 100;
  /**
   * A single shared instance, because Handler.removeCallbacks only matches the exact Runnable that
   * was posted.
   */
  private static Runnable closeTask;

  /**
   * Does not check the table, so tableReady stays false: enumerateRecords throws, getRecordCount
   * returns 0 and nextRecordId starts at 0.
   */
  public SqliteStore(Context context, String tableName)
  {
    this.dbHelper = new DatabaseHelper(context);
    this.context = context;
    this.tableName = tableName;
    this.open = true;
  }

  public SqliteStore(Context context, String tableName, boolean create)
  {
    this.context = context;
    Cursor tableCursor = null;
    Cursor maxIdCursor = null;
    try
    {
      this.dbHelper = new DatabaseHelper(context);
      SQLiteDatabase database = this.dbHelper.getWritableDatabase();
      // SQLite stops waiting for data to reach the disk after each write. This speeds up the
      // batched inserts at the cost of durability if power is lost.
      database.execSQL("PRAGMA synchronous = OFF");
      this.tableName = tableName;
      // Looks the table up in the schema catalog; any row means the table already exists.
      tableCursor = database.rawQuery("SELECT * FROM  'Sqlite_master' where type='table' and name='" + tableName + "'", null);
      if ((tableCursor != null) && (tableCursor.getCount() > 0))
      {
        this.tableReady = true;
        tableCursor.close();
        tableCursor = null;
      }
      else
      {
        if (tableCursor != null)
        {
          tableCursor.close();
          tableCursor = null;
        }
        if (create)
        {
          database.execSQL("CREATE TABLE IF NOT EXISTS  '" + tableName + "' (id INTEGER PRIMARY KEY AUTOINCREMENT, value BLOB);");
          this.tableReady = true;
        }
        else
        {
          // The table is missing and creation was not asked for, so the store stays closed and the
          // record methods throw "Store Closed".
          this.open = false;
          this.tableReady = false;
        }
      }
      if (this.tableReady)
      {
        this.version = database.getVersion();
        maxIdCursor = database.rawQuery("SELECT MAX(id)  FROM '" + tableName + "'", null);
        if ((maxIdCursor != null) && (maxIdCursor.moveToFirst()))
        {
          // For a table holding ids 1 to 5, MAX(id) is 5, so the next id is 6.
          this.nextRecordId = (maxIdCursor.getInt(0) + 1);
          this.tableReady = true;
          this.open = true;
        }
        if (maxIdCursor != null)
        {
          maxIdCursor.close();
          maxIdCursor = null;
        }
      }
    }
    catch (NimStoreException e)
    {
      DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
    }
    finally
    {
      // Closes any cursor left open when an exception skipped the normal close above.
      try
      {
        if (tableCursor != null)
          tableCursor.close();
        if (maxIdCursor != null)
          maxIdCursor.close();
      }
      catch (SQLiteException e)
      {
        DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
      }
    }
  }

  public static void closeTransactions()
  {
    final Thread callerThread = Thread.currentThread();
    // Replaces the calling thread's uncaught-exception handler with one that only logs the error
    // and prints the trace.
    callerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
    {
      @Override
      public void uncaughtException(Thread thread, Throwable throwable)
      {
        DebugLog2.logInfo("Uncaught exception in SqliteStoreImpl.closeTransactions");
        throwable.printStackTrace();
      }
    });
    BlockingQueue<Integer> queue = null;
    synchronized (lock)
    {
      // With no open batch there is nothing to commit, and the method returns at once.
      if ((transactionActive) && (cacheHandler != null) && (insertThread != null))
      {
        queue = new ArrayBlockingQueue<Integer>(1);
        // Cancels the pending delayed commit so that this task alone ends the batch.
        if (closeTask != null)
          cacheHandler.removeCallbacks(closeTask);
        final BlockingQueue<Integer> doneQueue = queue;
        cacheHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              synchronized (SqliteStore.lock)
              {
                // Rechecked on the insert thread, because the close task may already have
                // committed between posting and running.
                if (SqliteStore.transactionActive)
                {
                  SqliteStore.insertThread.endTransaction();
                  SqliteStore.transactionActive = false;
                  // Quitting the looper and nulling the handler makes the next addRecord start a
                  // fresh thread.
                  SqliteStore.insertThread.quit();
                  SqliteStore.insertThread = null;
                  SqliteStore.cacheHandler = null;
                  SqliteStore.closeTask = null;
                  SqliteStore.lastError = null;
                }
              }
            }
            catch (SQLiteException e)
            {
              DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
            }
            finally
            {
              try
              {
                // Signals in finally, so the waiting caller is released even if the commit threw.
                doneQueue.put(0);
              }
              catch (InterruptedException e)
              {
                callerThread.interrupt();
              }
            }
          }
        });
      }
    }
    if (queue != null)
    {
      try
      {
        // Waits at most 100 ms; after a timeout the caller goes on without knowing whether the
        // commit has finished.
        queue.poll(100L, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException e)
      {
        // stop waiting for the insert thread
      }
    }
  }

  // Task that commits the pending transaction and stops the insert thread once no insert is queued
  private Runnable createCloseTask()
  {
    // Built lazily and reused until a commit clears it, so every removeCallbacks call sees the
    // same instance.
    if (closeTask == null)
      closeTask = new Runnable()
      {
        @Override
        public void run()
        {
          synchronized (SqliteStore.lock)
          {
            try
            {
              // If an insert is still queued the batch stays open; that insert reposts this task,
              // so the commit is retried 100 ms after it.
              if ((SqliteStore.transactionActive) && (!SqliteStore.cacheHandler.hasMessages(1)))
              {
                SqliteStore.insertThread.endTransaction();
                SqliteStore.transactionActive = false;
                SqliteStore.insertThread.quit();
                SqliteStore.insertThread = null;
                SqliteStore.cacheHandler = null;
                SqliteStore.closeTask = null;
              }
            }
            catch (SQLiteException e)
            {
              DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
            }
          }
        }
      };
    return closeTask;
  }

  boolean isTableReady()
  {
    return this.tableReady;
  }

  /**
   * Copies length bytes from offset, for example bytes {1,2,3,4} with offset 1 and length 2 give
   * {2,3}. A null array stays null. Arrays.copyOfRange pads with zeros past the end and throws on
   * a negative length.
   */
  private static byte[] slice(byte[] data, int offset, int length)
  {
    return (data == null) ? null : Arrays.copyOfRange(data, offset, offset + length);
  }

  @Override
  public int addRecord(final byte[] data, int offset, int length, boolean sync)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    final Thread callerThread = Thread.currentThread();
    callerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
    {
      @Override
      public void uncaughtException(Thread thread, Throwable throwable)
      {
        DebugLog2.logInfo("Uncaught error in SqliteStoreImpl.addRecord");
        throwable.printStackTrace();
      }
    });
    // The copy is taken on the caller thread before the insert task is queued.
    final byte[] value = slice(data, offset, length);
    // Carries the new row id, or -1 on failure, from the insert thread back to the blocked caller.
    final BlockingQueue<Integer> resultQueue = new ArrayBlockingQueue<Integer>(1);
    // Inserts run on the insert thread inside a shared transaction that is closed after a short delay
    Runnable insertTask = new Runnable()
    {
      @Override
      public void run()
      {
        int id;
        try
        {
          ContentValues values = new ContentValues();
          synchronized (SqliteStore.lock)
          {
            // The first insert of a batch opens the transaction; later inserts join it until the
            // close task commits.
            if (!SqliteStore.transactionActive)
            {
              SqliteStore.insertThread.beginTransaction();
              SqliteStore.transactionActive = true;
            }
            values.put("value", value);
            // SQLiteDatabase.insert returns -1 on failure, which the caller handles like a thrown
            // error.
            id = (int)SqliteStore.insertThread.database.insert("'" + SqliteStore.this.tableName + "'", null, values);
            Runnable closeRunnable = SqliteStore.this.createCloseTask();
            // Removing and reposting restarts the 100 ms countdown, so the batch commits 100 ms
            // after its latest insert.
            SqliteStore.cacheHandler.removeCallbacks(closeRunnable);
            SqliteStore.cacheHandler.postDelayed(closeRunnable, 100L);
          }
        }
        catch (Throwable e)
        {
          // Any failure still puts -1 in the queue, so the caller's take never waits forever.
          SqliteStore.lastError = e;
          try
          {
            resultQueue.put(-1);
          }
          catch (InterruptedException interrupted)
          {
            callerThread.interrupt();
          }
          return;
        }
        try
        {
          resultQueue.put(id);
        }
        catch (InterruptedException e)
        {
          callerThread.interrupt();
        }
      }
    };
    synchronized (lock)
    {
      // With no thread running, a new one is started, and the handler is bound to its looper;
      // HandlerThread.getLooper waits until that looper exists.
      if (cacheHandler == null)
      {
        insertThread = new InsertThread();
        insertThread.start();
        cacheHandler = new Handler(insertThread.getLooper());
      }
      else
      {
        // Stops a pending commit so that this insert joins the open batch.
        cacheHandler.removeCallbacks(createCloseTask());
      }
      Message message = Message.obtain(cacheHandler, insertTask);
      // Tags the message as an insert so that hasMessages(1) in the close task can see it.
      message.what = 1;
      cacheHandler.sendMessage(message);
    }
    Integer result;
    try
    {
      result = resultQueue.take();
    }
    catch (InterruptedException e)
    {
      // An interrupted wait counts as a failure and leads to the direct insert below.
      result = -1;
    }
    // The background insert failed: stop the batch and insert directly
    if ((result == null) || (result < 0))
    {
      lastError = null;
      synchronized (lock)
      {
        if (cacheHandler != null)
        {
          // Drops the task if it was never run, for example after an interrupt, so the row is not
          // inserted twice.
          cacheHandler.removeCallbacks(insertTask);
          cacheHandler.removeCallbacks(createCloseTask());
          // Commits whatever the batch already holds right away instead of after the delay.
          if (transactionActive)
            cacheHandler.post(createCloseTask());
        }
      }
      ContentValues values = new ContentValues();
      try
      {
        values.put("value", value);
        // Inserts through this store's own connection, outside any batch; a -1 here is returned to
        // the caller as is.
        result = (int)this.dbHelper.getWritableDatabase().insert("'" + this.tableName + "'", null, values);
      }
      catch (SQLiteException e)
      {
        throw new NimStoreException(e.getMessage(), e);
      }
    }
    // For example, with nextRecordId 6 an insert that returns 9 raises it to 10.
    if (result >= this.nextRecordId)
      this.nextRecordId = result + 1;
    return result;
  }

  @Override
  public RecordEnumeration enumerateRecords(RecordComparator comparator)
    throws NimStoreException
  {
    if ((!this.tableReady) || (!this.open))
      throw new NimStoreException("Store Closed");
    return new RecordEnumerator(comparator);
  }

  @Override
  public void setRecord(int id, byte[] data, int offset, int length, boolean sync)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      ContentValues values = new ContentValues();
      values.put(this.valueColumn, slice(data, offset, length));
      // update returns the number of rows changed; 0 means no row has this id, so the record is
      // inserted with that explicit id instead.
      if (this.dbHelper.getWritableDatabase().update("'" + this.tableName + "'", values, "id=?", new String[] { String.valueOf(id) }) == 0)
      {
        values.put(this.recordIdColumn, id);
        this.dbHelper.getWritableDatabase().insertOrThrow("'" + this.tableName + "'", null, values);
        // For example, setting absent id 12 while nextRecordId is 6 raises it to 13.
        if (id >= this.nextRecordId)
          this.nextRecordId = id + 1;
      }
      return;
    }
    catch (Exception e)
    {
      throw new NimStoreException(e.getMessage(), e);
    }
  }

  @Override
  public void deleteRecord(int id, boolean sync)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      // SQLite errors are only logged here, so the caller is not told that the delete failed.
      this.dbHelper.getWritableDatabase().delete("'" + this.tableName + "'", "id =" + id, null);
    }
    catch (SQLiteException e)
    {
      DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
    }
  }

  @Override
  public void clear()
  {
    // A closed store ignores clear instead of throwing; nextRecordId is left unchanged either way.
    if (!this.open)
      return;
    try
    {
      this.dbHelper.getWritableDatabase().execSQL("DELETE FROM '" + this.tableName + "'");
    }
    catch (SQLiteException e)
    {
      throw new NimStoreException(e.getMessage(), e);
    }
  }

  @Override
  public void close()
  {
    // Touches only this instance's connection; the shared batch is left to its delayed close task.
    this.dbHelper.close();
    this.context = null;
    this.open = false;
  }

  @Override
  public byte[] getRecord(int id)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    final Thread callerThread = Thread.currentThread();
    callerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
    {
      @Override
      public void uncaughtException(Thread thread, Throwable throwable)
      {
        DebugLog2.logInfo("Uncaught error in SqliteStoreImpl.getRecord");
        throwable.printStackTrace();
      }
    });
    BlockingQueue<Integer> queue = null;
    synchronized (lock)
    {
      // Commit pending inserts so the read sees them
      if (transactionActive)
      {
        queue = new ArrayBlockingQueue<Integer>(1);
        // Unlike closeTransactions, this only commits and keeps the insert thread running, so the
        // next insert opens a new transaction on the same thread.
        cacheHandler.removeCallbacks(createCloseTask());
        final BlockingQueue<Integer> doneQueue = queue;
        cacheHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              synchronized (SqliteStore.lock)
              {
                if (SqliteStore.transactionActive)
                {
                  SqliteStore.insertThread.endTransaction();
                  SqliteStore.transactionActive = false;
                }
              }
            }
            finally
            {
              try
              {
                doneQueue.put(0);
              }
              catch (InterruptedException e)
              {
                callerThread.interrupt();
              }
            }
          }
        });
      }
    }
    if (queue != null)
    {
      try
      {
        // The wait is bounded at 100 ms, so the read may run before the commit completes.
        queue.poll(100L, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException e)
      {
        // stop waiting for the insert thread
      }
    }
    Cursor cursor = null;
    try
    {
      byte[] data;
      try
      {
        cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT value  FROM '" + this.tableName + "' WHERE id = " + id, null);
        if (cursor == null)
          return null;
        // An id with no row gives null rather than an exception.
        data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        cursor = null;
      }
      catch (Exception e)
      {
        throw new NimStoreException(e.getMessage(), e);
      }
      return data;
    }
    finally
    {
      if (cursor != null)
      {
        try
        {
          cursor.close();
        }
        catch (SQLiteException e)
        {
          DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
        }
      }
    }
  }

  @Override
  public long getSize()
  {
    return 0L;
  }

  @Override
  public void save()
    throws NimStoreException
  {
  }

  @Override
  public int getNextRecordId()
    throws NimStoreException
  {
    // Returns the tracked value without querying, so ids deleted at the top of the table are not
    // reused.
    return this.nextRecordId;
  }

  @Override
  public int getRecordCount()
  {
    if (this.tableReady)
    {
      // Commits the pending batch and stops the insert thread, so the count includes every queued
      // insert.
      closeTransactions();
      Cursor cursor = null;
      try
      {
        cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(id) FROM '" + this.tableName + "'", null);
        int count = ((cursor != null) && (cursor.moveToFirst())) ? cursor.getInt(0) : 0;
        if (cursor != null)
        {
          cursor.close();
          cursor = null;
        }
        return count;
      }
      catch (Exception e)
      {
        // A failed count is logged, and the method falls through to return 0.
        DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
    }
    return 0;
  }

  /**
   * Runs the queued insert tasks on its looper and owns the connection that holds the batch
   * transaction.
   */
  class InsertThread extends HandlerThread
  {
    private SQLiteDatabase database;
    private DatabaseHelper helper;

    public InsertThread()
    {
      super("InsertThread");
      setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
      {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
          DebugLog2.logInfo("Uncaught exception in InsertThread");
          throwable.printStackTrace();
        }
      });
    }

    public void beginTransaction()
    {
      DebugLog2.logMessage("beginTransaction", 2251799813685248L, (byte)8);
      try
      {
        // Each transaction gets its own helper and connection, and endTransaction closes them.
        this.helper = new DatabaseHelper(SqliteStore.this.context);
        this.database = this.helper.getWritableDatabase();
        this.database.beginTransaction();
      }
      catch (NimStoreException e)
      {
        DebugLog2.logExceptionCategory(e, 2251799813685248L);
      }
    }

    public void endTransaction()
    {
      DebugLog2.logMessage("endTransaction", 2251799813685248L, (byte)8);
      // If beginTransaction never opened a connection, ending the transaction only logs.
      if (this.database != null)
      {
        try
        {
          // Marking the transaction successful makes endTransaction commit; without the mark it
          // rolls back.
          this.database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
          DebugLog2.logExceptionCategory(e, 2251799813685248L);
        }
        finally
        {
          // In finally, so the transaction is always ended and the helper closed, even if marking
          // it successful failed.
          this.database.endTransaction();
          if (this.helper != null)
          {
            this.helper.close();
            this.helper = null;
          }
        }
      }
      else
      {
        DebugLog2.logMessage("InsertThread db connection is NULL!", 2251799813685248L, (byte)1);
      }
    }
  }

  class Record
  {
    int id;
    byte[] data;
  }

  /**
   * Takes a snapshot of every row when it is built and then hands out their ids in query order;
   * later changes to the table are not seen.
   */
  class RecordEnumerator
    implements RecordEnumeration, Comparator<Object>
  {
    private RecordComparator comparator;
    private int position;
    /**
     * getRecordCount commits the pending batch before the snapshot is read; loadRecords then
     * resizes the array to the cursor's row count.
     */
    private SqliteStore.Record[] records = new SqliteStore.Record[SqliteStore.this.getRecordCount()];

    RecordEnumerator(RecordComparator comparator)
    {
      loadRecords();
      // the comparator is not kept
      if (comparator != null)
      {
        this.comparator = comparator;
        this.comparator = null;
      }
      this.position = 0;
    }

    private void loadRecords()
    {
      Cursor cursor = null;
      try
      {
        cursor = SqliteStore.this.dbHelper.getReadableDatabase().rawQuery("SELECT id, value  FROM '" + SqliteStore.this.tableName + "'", null);
        // Sized from the query itself, so the array matches the rows the loop fills.
        this.records = new SqliteStore.Record[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext())
        {
          SqliteStore.Record record = new SqliteStore.Record();
          int id = cursor.getInt(0);
          record.data = cursor.getBlob(1);
          record.id = id;
          this.records[i] = record;
          i++;
        }
      }
      catch (Exception e)
      {
        DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
    }

    @Override
    public boolean hasNextElement()
    {
      return this.position < this.records.length;
    }

    @Override
    public int nextRecordId()
    {
      // Reading past the last record throws instead of returning a sentinel.
      if (this.position >= this.records.length)
        throw new NimStoreException("No More Records");
      SqliteStore.Record[] recordArray = this.records;
      int i = this.position;
      this.position = (i + 1);
      return recordArray[i].id;
    }

    void clear()
    {
      // Drops the snapshot and the comparator so their memory can be freed.
      this.records = null;
      this.comparator = null;
      this.position = 0;
    }

    @Override
    public int compare(Object first, Object second)
    {
      return this.comparator.compare(((SqliteStore.Record)first).data, ((SqliteStore.Record)second).data);
    }
  }
}
