package evridor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnetec.pal.store.KeyValueStore;
import com.jalnetec.pal.store.NimStoreException;

import java.util.zip.CRC32;

/**
 * An implementation of KeyValueStore that reads
 * from and writes to a Sqlite database.
 */
public class SqliteCacheStore extends SqliteStore implements KeyValueStore {
    
    /**
     * These names are concatenated directly into SQL text, so renaming one changes every statement
     * built from it.
     */
    protected final String keyColumn = "key";
    protected final String crc32Column = "crc32";
    protected final String timestampColumn = "timestamp";
    protected final String sourceIdTable = "maptile_cache_source_id";
    protected final String sourceIdColumn = "source_id";
    
    /**
     * Default row limit. Once the count reaches it, put replaces the oldest row instead of adding
     * one. setMaxEntries overrides it, but only with positive values.
     */
    private int maxEntries = 5000;
    
    
    /**
     * Opens the cache table, creating or rebuilding it when needed.
     *
     * @param context the context passed to the base store
     * @param path    the name of the cache table
     * @param asAsset not used by this store
     */
    
    public SqliteCacheStore(Context context, String path, boolean asAsset) {
        super(context, path);
      
        Cursor tableExistCursor = null ;
        
        Cursor dbCursor = null;
        
        Cursor recordCountCursor = null;
        // Any row in sqlite_master with this name means the table already exists.
        String existCommand = "SELECT * FROM  \'Sqlite_master\'"
            + " where type=\'table\' and name=\'" + path + "\'";
        boolean tableExist = false;
        boolean createNeeded = true;
        try {
            tableExistCursor = dbHelper.getWritableDatabase()
                .rawQuery(existCommand, null);
            if (tableExistCursor != null
                && tableExistCursor.getCount() > 0) {
                tableExist = true;
                tableExistCursor.close();
                tableExistCursor = null;
            }
            if (tableExist) {
                tableReady = true;
                String command;
                // This probe of the three cache columns fails on a table built with another
                // layout. That failure reaches the drop below and leaves createNeeded true, so the
                // table is recreated.
                command = "SELECT " + keyColumn + ", " + crc32Column + ", " + timestampColumn
                    + " from '" + path + "' LIMIT 1";
                try {
                    dbCursor = dbHelper.getReadableDatabase()
                        .rawQuery(command,null);
                    createNeeded = false;
                } catch (Exception ex) {
                    DebugLog2.logExceptionLevel(ex, 2251799813685248L, (byte)1);
                    // the table does not have the expected columns; rebuild it
                    dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS  '" + path + "'");
                }
                if (dbCursor != null) {
                    dbCursor.close();
                    dbCursor = null;
                }
            }
            if (createNeeded) {
                createTable();
                tableReady = true;
            }

            if (tableReady) {
                version = dbHelper.getWritableDatabase().getVersion();
                // On an empty table MAX returns NULL, which getInt reads as 0, so record ids start
                // at 1. Otherwise numbering continues after the highest existing id.
                recordCountCursor = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT MAX(id) FROM '" + path + "'",null);
                if (recordCountCursor != null) {
                    if (recordCountCursor.moveToFirst()) {
                        nextRecordId = recordCountCursor.getInt(0) + 1;
                    }
                }
            }
        } catch (NimStoreException ex) {
            // Only NimStoreException is handled here. Other SQLite failures outside the column
            // probe reach the caller.
            DebugLog2.logExceptionLevel(ex, 2251799813685248L, (byte)1);
        } finally {
            if (recordCountCursor != null) {
                recordCountCursor.close();
            }
            if (dbCursor != null) {
                dbCursor.close();
            }
            if (tableExistCursor != null) {
                tableExistCursor.close();
            }
        }
    }

    private void createTable() {
        // With synchronous writes off, writes are faster but less durable: recent writes can be
        // lost if the device stops abruptly.
        dbHelper.getWritableDatabase().execSQL("PRAGMA synchronous = OFF");
        // key is not declared unique. put keeps one row per key by looking the key up before
        // inserting.
        dbHelper.getWritableDatabase().execSQL(
            "CREATE TABLE IF NOT EXISTS " + " '"
                + tableName + "'" + " (" + recordIdColumn
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + keyColumn
                + " TEXT, " + valueColumn + " BLOB, " + crc32Column
                + " INTEGER, " + timestampColumn + " INTEGER " + ");");
        createIndexes();
    }
    private void createIndexes() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Each index name carries its own closing quote and every statement adds the opening one,
        // giving a quoted name such as 'tiles_key'.
        String keyIndexName = tableName + "_key'";

        db.execSQL("PRAGMA synchronous = OFF");
        // Dropping before creating rebuilds both indexes even when they already exist. clear calls
        // this after deleting every row.
        db.execSQL("DROP INDEX IF EXISTS " + "'" + keyIndexName + ";");
        String timeIndexName = tableName + "_timestamp'";
        db.execSQL("DROP INDEX IF EXISTS " + "'" + timeIndexName + ";");

        String createCommand = "CREATE INDEX IF NOT EXISTS " + "'"
            + keyIndexName + " ON " + "'" + tableName + "'" + "("
            + keyColumn + ");";
        db.execSQL(createCommand);
       
        createCommand = "CREATE INDEX IF NOT EXISTS " + "'"
            + timeIndexName + " ON " + "'" + tableName + "'" + "("
            + timestampColumn + ");";
        db.execSQL(createCommand);
    }
    /**
     * Purges all entries from the store.
     * <p/>
     * The implementation of this method
     * should not treat the clearing of an empty
     * store as an error.
     *
     * @throws NimStoreException if the store could not be cleared for some reason.
     */
    @Override
    public void clear() {
        // A closed store is cleared silently, unlike put and get, which throw.
        if (!open) {
            return;
        }
        try {
            dbHelper.getWritableDatabase().execSQL("DELETE FROM '" + tableName + "'");
            createIndexes();
        }catch (SQLiteException e) {
            throw new NimStoreException(e.getMessage(),e);
        }
    }

    /**
     * Places a byte array value into the store.
     * If the store already contains an entry at
     * the given key, it will be overwritten.
     *
     * @param key   the key
     * @param value the value in bytes
     * @throws NimStoreException if the store is closed.
     */
    @Override
    public void put(String key, byte[] value) throws NimStoreException {
        if (!open) {
            throw new NimStoreException("Store Closed");
        }

        Cursor keyCursor = null;
        Cursor recordCursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Every path either commits through setTransactionSuccessful or is rolled back by
            // endTransaction in the finally block.
            db.beginTransaction();

            ContentValues val = new ContentValues();
            CRC32 crc32 = new CRC32();
            // value must be non-null, since CRC32.update throws NullPointerException on a null
            // array.
            crc32.update(value);
            val.put(valueColumn, value);
            val.put(crc32Column, crc32.getValue());
            val.put(timestampColumn, System.currentTimeMillis());
            
            // At the limit, the row already holding this key, or else the row with the oldest
            // timestamp, is overwritten in place with this key and value, so the row count
            // stays at maxEntries. Timestamps change only on
            // write, so eviction follows write age, not reads.
            if (getRecordCount() >= maxEntries) {
                //limit reached, overwrite the oldest cache item
                val.put(keyColumn, key);
                String command = "SELECT " + recordIdColumn + " from '"
                    + tableName + "' order by " + keyColumn + " = ? desc, "
                    + timestampColumn + " asc LIMIT 1";
                recordCursor = db.rawQuery(command, new String[] { String.valueOf(key) });
                if (recordCursor.moveToFirst()) {
                    int recordId = recordCursor.getInt(0);
                    db.update("\'" + tableName + "\'", val
                        , recordIdColumn + " = " + Integer.toString(recordId), null);
                }
                if (recordCursor != null) {
                    recordCursor.close();
                    recordCursor = null;
                }
            } else {
                keyCursor = db.rawQuery("SELECT " + crc32Column
                    + " FROM '" + tableName + "'"
                    + " WHERE " + keyColumn + " = ?",
                    new String[] { String.valueOf(key) });
                if (keyCursor.moveToFirst()) {
                    long checksum = keyCursor.getLong(0);
                    // A matching stored checksum leaves the row untouched. Rewriting identical
                    // bytes therefore does not refresh the timestamp, and the entry keeps its
                    // eviction age.
                    if (checksum != crc32.getValue()) {
                        db.update("\'" + tableName + "\'", val, keyColumn
                            + " = ?", new String[] { String.valueOf(key) });
                    }
                } else {
                    val.put(keyColumn, key);
                    // A new key gets a new row, with its id assigned by AUTOINCREMENT.
                    db.insert("\'" + tableName + "\'", null, val);
                }
                if (keyCursor != null) {
                    keyCursor.close();
                    keyCursor = null;
                }
            } 
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            // A SQLite failure is only logged. put returns normally, and the transaction rolls
            // back because it was never marked successful.
            DebugLog2.logExceptionLevel(ex, 2251799813685248L, (byte)1);
        } finally {
            if (keyCursor != null) {
                keyCursor.close();
            }
            if (recordCursor != null) {
                recordCursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Retrieves a byte array value given a key.
     *
     * @param key the key to look up
     * @return the value, if found; null otherwise
     * @throws NimStoreException if the store is closed or the lookup fails
     */
    @Override
    public byte[] get(String key) {
        if (!open) {
            throw new NimStoreException("Store Closed");
        }
        String command = "SELECT " + valueColumn + "  FROM '"
            + tableName + "' WHERE " + keyColumn
            + " = ?";
        Cursor cursor = null;
        byte[] result = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                .rawQuery(command, new String[] { key });

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read. A missing key yields null.
                    result = cursor.getBlob(0);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception ex) {
            // Any failure here reaches the caller as NimStoreException.
            throw new NimStoreException(ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Removing single entries is not supported by this store.
     *
     * @param key the key to use to look up the value
     * @return always false
     */
    @Override
    public boolean remove(String key) {
        // Nothing is deleted. Entries leave only through eviction, clear or a source id change.
        return false;
    }

    /**
     * Indicates to the store the maximum number of entries allowed by the caller.
     *
     * @param count maximum number of entries
     */
    @Override
    public void setMaxEntries(int count) {
        // Zero or negative counts are ignored and the previous limit stays. Lowering the limit
        // removes no rows, and since put replaces one row per call, an oversized cache does not
        // shrink.
        if (count <= 0) {
            return;
        }
        maxEntries = count;
    }


    /**
     * Indicate the source id of this store. in case source id changes,
     * clear the database.
     *
     * @param id the source id for this data source
     */
    @Override
    public void setSourceId(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor tableExist = null;
        Cursor sourceCursor = null;
        boolean sourceIdChanged = false;
        try {
            String existCommand = "SELECT * FROM  \'Sqlite_master\'" +
                " where type='table' and name='" + sourceIdTable + "'";
            tableExist = db.rawQuery(existCommand, null);
            
            if (tableExist != null) {
                // On a database without the id table, the table is created and seeded with this
                // id. The cache is then wiped because sourceIdChanged is set.
                if (tableExist.getCount() <= 0) {
                    tableExist.close();
                    tableExist = null;
                    
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + " '" + sourceIdTable
                        + "' (" + sourceIdColumn + " INTEGER);");
                    ContentValues values = new ContentValues();
                    values.put(sourceIdColumn, id);
                    db.insert("\'" + sourceIdTable + "\'", null, values);
                    sourceIdChanged = true;
                } else { //source id table exist
                    tableReady = true;
                    tableExist.close();
                    tableExist = null;
                    String command = "SELECT " + sourceIdColumn + " from '"
                        + sourceIdTable + "' LIMIT 1";
                    
                    try {
                        sourceCursor = db.rawQuery(command, null);
                        // If the id table exists but holds no row, nothing is stored and the cache
                        // is kept.
                        if (sourceCursor.moveToFirst()) {
                            if (!(sourceCursor.getInt(0) == id)) {
                                sourceIdChanged = true;
                            }
                            //update source id table
                            ContentValues values = new ContentValues();
                            values.put(sourceIdColumn, id);
                            // With no WHERE clause, every row in the id table receives the new id.
                            db.update("\'" + sourceIdTable + "\'", values, null, null);
                        }
                        sourceCursor.close();
                        sourceCursor = null;
                    } catch (Exception ex) {
                        DebugLog2.logExceptionLevel(ex, 2251799813685248L, (byte)1);
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog2.logExceptionLevel(ex, 2251799813685248L, (byte)1);
        } finally {
            if (sourceCursor != null) {
                sourceCursor.close();
            }
            if (tableExist != null) {
                tableExist.close();
            }
        }
        // The wipe runs outside the try, so its SQLite errors propagate to the caller. It still
        // runs when an exception was logged after the flag was set.
        if (sourceIdChanged) {
            db.execSQL("DROP TABLE IF EXISTS " + " '" + tableName + "'");
            createTable();
        }
    }
    
}
