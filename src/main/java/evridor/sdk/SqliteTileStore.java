/*
 * Keeps location items in one SQLite table, with each item's data encrypted by AesBase64Codec
 * under a password built from the device's build properties and Android ID. The constructor checks
 * or rebuilds the table and its indexes and reads the next record id, and getInstance hands out
 * one shared instance until close clears it. putAll encrypts items and upserts them by key,
 * evicting the rows of the oldest tile once the record count reaches maxEntries, while getAll
 * decrypts rows back into items whose type follows the key prefix. deleteBefore, putAll, getAll
 * and removeAll throw NimStoreException while the store is closed, and clear then does nothing.
 */
package evridor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.Settings;

import com.jalnetec.pal.store.NimStoreException;

import java.util.Vector;

/**
 * Relies on the inherited dbHelper, tableName, open, tableReady, version and nextRecordId fields.
 */
public class SqliteTileStore extends SqliteStore implements LocationStore {
    /**
     * Single shared store returned by getInstance; close sets it back to null so a later
     * getInstance builds a fresh one.
     */
    private static SqliteTileStore instance;
    protected final String keyColumn = "key";
    protected final String tileKeyColumn = "tile_key";
    protected final String valueColumn = "value";
    protected final String timestampColumn = "timestamp";
    /**
     * The constructor replaces this with the value from buildPassword before any item is encrypted
     * or decrypted.
     */
    protected String password = "PASSWORD_PLACEHOLDER";
    /**
     * Record count at which putAll stops plain upserts and starts evicting the oldest tile's rows.
     */
    private int maxEntries = 10000;

	protected SqliteTileStore(Context context, String tableName){
		super(context, tableName);
		
		this.buildPassword(context);
        Cursor cursor = null;

		try {
			// A new table is needed when none exists or the existing one lacks the expected columns
			boolean createNeeded = true;
			// Looks the table up in sqlite_master; a row count above zero means a table of that
			// name already exists.
			cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM  'Sqlite_master' where type=" + "\'table\'" + " and name=" + "\'" + tableName + "\'", (String[])null);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.close();
				cursor = null;
				// Marked ready now; if the column probe below fails, the table is dropped and
				// createNeeded stays true, so it is created again further down.
				this.tableReady = true;

				try {
					// Probes for the key, tile_key and timestamp columns; a table with another
					// layout makes this query throw, which leads to the drop below.
					cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT key, tile_key, timestamp from '" + tableName + "' LIMIT 1",(String[])null);
					if(cursor != null) {
						cursor.close();
						cursor = null;
					}
					createNeeded = false;
				} catch (Exception e) {
					DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
					// Dropping the mismatched table discards its rows so that createTable can
					// build the expected schema in its place.
					this.dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS  \'" + tableName + "\'");
				}
			}

			if(cursor != null) {
				cursor.close();
				cursor = null;
			}

			if(createNeeded) {
				this.createTable();
				this.tableReady = true;
			}

			if(this.tableReady) {
				this.version = this.dbHelper.getWritableDatabase().getVersion();

				try {
					// Numbering continues after the highest stored id: with a largest id of 41,
					// nextRecordId becomes 42. A failure here is only logged, leaving nextRecordId
					// as it was.
					cursor = this.dbHelper.getWritableDatabase().rawQuery("SELECT MAX(id) FROM '" + tableName + "'", (String[])null);
					if(cursor != null && cursor.moveToFirst()) {
						this.nextRecordId = cursor.getInt(0) + 1;
					}
				} catch (Exception e) {
					DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
				}
			}

		} catch (NimStoreException e) {
			DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte)1);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Creates the table if absent, with an autoincrement id plus key, tile_key, value for the
	 * encrypted blob and timestamp, then rebuilds its indexes; clear also calls this after
	 * super.clear.
	 */
	private void createTable() {
		dbHelper.getWritableDatabase()
				.execSQL("CREATE TABLE IF NOT EXISTS  \'" + tableName + "\' (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + keyColumn + " TEXT, " + tileKeyColumn + " TEXT, " + valueColumn + " BLOB, " + timestampColumn + " INTEGER " + ");");

		// Create indexes as well
		createIndexes();
	}
	
	/**
	 * Each of key, tile_key and timestamp gets an index named table_column, serving the key
	 * lookups, tile deletes and oldest-row query; dropping them first means every call rebuilds
	 * all three even when they already exist.
	 */
	private void createIndexes() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.execSQL("DROP INDEX IF EXISTS '"+tableName+"_"+keyColumn+"';");
		db.execSQL("DROP INDEX IF EXISTS '"+tableName+"_"+tileKeyColumn+"';");
		db.execSQL("DROP INDEX IF EXISTS '"+tableName+"_"+timestampColumn+"';");
		
		db.execSQL("CREATE INDEX IF NOT EXISTS '"+tableName+"_"+keyColumn+"' ON '"+tableName+"'("+keyColumn+");");
		db.execSQL("CREATE INDEX IF NOT EXISTS '"+tableName+"_"+tileKeyColumn+"' ON '"+tableName+"'("+tileKeyColumn+");");
		db.execSQL("CREATE INDEX IF NOT EXISTS '"+tableName+"_"+timestampColumn+"' ON '"+tableName+"'("+timestampColumn+");");
	}
	
    /**
     * Creates the store on the first call only; later calls return that instance and ignore their
     * context and tableName until close resets it.
     */
    public static SqliteTileStore getInstance(Context context, String tableName) {
        if(instance == null) {
            instance = new SqliteTileStore(context, tableName);
        }

        return instance;
    }

    // Derives the store password from build properties and the device's Android ID
    private void buildPassword(Context context) {
        String prefix = "";
        // Because prefix is a String, each + appends a digit instead of adding: board and brand
        // names of lengths 7 and 12 give "72" so far, and the thirteen fields yield a
        // thirteen-digit prefix.
        prefix = prefix + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
        // The Android ID is appended, so rows encrypted before a change of that ID were written
        // under a different password.
        this.password = prefix + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public boolean deleteBefore(long timestamp) throws com.jalnetec.pal.store.NimStoreException {
        if(!this.open) {
            throw new NimStoreException("Store Closed");
        } else {
            // A negative cutoff deletes nothing and returns false.
            if(timestamp < 0L) {
                return false;
            } else {
                try {
                    // Removes rows whose timestamp is at or before the cutoff; the column's
                    // INTEGER affinity makes SQLite compare the quoted value as a number. A
                    // SQLiteException is swallowed, so any non-negative cutoff returns true.
                    String sql = "delete from " + this.tableName + " WHERE " + "timestamp" + " <= \'" + Long.toString(timestamp) + "\'";
                    this.dbHelper.getWritableDatabase().execSQL(sql);
                } catch (SQLiteException e) {
                    ;
                }

                return true;
            }
        }
    }

    @Override
    public void putAll(Vector items) throws NimStoreException {
        if(!this.open) {
            throw new NimStoreException("Store Closed");
        } else if(items != null && items.size() != 0) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            Cursor cursor = null;

            try {
                // All items go through one transaction; a SQLiteException is rethrown as
                // NimStoreException, and endTransaction in finally then rolls back the whole batch
                // because setTransactionSuccessful was not reached.
                db.beginTransaction();

                for(int i = 0; i < items.size(); ++i) {
                    LocationItem item = (LocationItem)items.elementAt(i);
                    // Null items, null keys and items whose encrypted data is null or empty are
                    // skipped without error.
                    if(item == null) {
                        continue;
                    }
                    String key = item.getKey();
                    if(key == null) {
                        continue;
                    }

                    // Each item is encrypted with a fresh codec set to the store password, and the
                    // result goes in the value column.
                    AesBase64Codec codec = new AesBase64Codec();
                    codec.setPassword(this.password);
                    byte[] encrypted = codec.encryptBytes(item.getData());
                    if(encrypted == null || encrypted.length == 0) {
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    values.put("value", encrypted);
                    // The item's label is stored as tile_key, which groups rows for eviction, and
                    // each write stamps the current time.
                    values.put("tile_key", item.getLabel());
                    values.put("timestamp", Long.valueOf(System.currentTimeMillis()));
                    // Below maxEntries the item is upserted by key: an existing row is updated in
                    // place, and key is only added to values for a new insert.
                    if(this.getRecordCount() < this.maxEntries) {
                        cursor = db.rawQuery("SELECT id FROM \'" + this.tableName + "\' WHERE " + "key" + " = ?", new String[]{key});
                        if(cursor.moveToFirst()) {
                            db.update("\'" + this.tableName + "\'", values, "key = ?", new String[]{key});
                        } else {
                            values.put("key", key);
                            db.insert("\'" + this.tableName + "\'", (String)null, values);
                        }

                        if(cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        continue;
                    }

                    // The store is full: evict the entries of the oldest tile
                    values.put("key", key);
                    // With the count at maxEntries, 10000 by default, the row with the smallest
                    // timestamp names a tile, and every row with that tile_key is deleted, which
                    // may free many rows at once before this item is written.
                    cursor = db.rawQuery("SELECT id, tile_key from \'" + this.tableName + "\' order by timestamp asc LIMIT 1", (String[])null);
                    if(cursor.moveToFirst()) {
                        String oldestTileKey = cursor.getString(1);
                        cursor.close();
                        cursor = null;
                        String sql = "delete from " + this.tableName + " WHERE " + "tile_key" + " = ?";
                        this.dbHelper.getWritableDatabase().execSQL(sql, new Object[]{oldestTileKey});
                    }

                    if(cursor != null) {
                        cursor.close();
                        cursor = null;
                    }

                    // Updates an existing row for the key, or inserts one when no row matched.
                    if(db.update("\'" + this.tableName + "\'", values, "key = ?", new String[]{key}) == 0) {
                        db.insert("\'" + this.tableName + "\'", (String)null, values);
                    }
                }

                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                throw new NimStoreException(e.getMessage());
            } finally {
                if(cursor != null) {
                    cursor.close();
                }

                db.endTransaction();
            }
        }
    }

    @Override
    public Vector getAll(Vector keys) throws NimStoreException {
        if(!this.open) {
            throw new NimStoreException("Store Closed");
        } else if(keys == null) {
            return null;
        } else {
            Vector result = new Vector();
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            Cursor cursor = null;

            try {
                db.beginTransaction();

                // Keys are looked up in order; null keys, keys with no row and rows whose
                // decrypted data is null or empty are left out, so the result can be shorter than
                // keys.
                for(int i = 0; i < keys.size(); ++i) {
                    String key = (String)keys.elementAt(i);
                    if(key != null) {
                        cursor = this.dbHelper.getWritableDatabase().rawQuery("select " + "key" + ", tile_key, value " + " from \'" + this.tableName + "\'" + " WHERE " + "key" + " = ?", new String[]{key});
                        if(cursor != null && cursor.moveToFirst()) {
                            String storedKey = cursor.getString(0);
                            cursor.getString(1);
                            byte[] blob = cursor.getBlob(2);

                            LocationItem item;
                            // The key prefix, CDMA:, GSM: or WIFI:, picks the item type that
                            // receives the decrypted data.
                            if(storedKey.startsWith("CDMA:")) {
                                item = new CdmaCellId();
                            } else if(storedKey.startsWith("GSM:")) {
                                item = new GsmCellLocation2();
                            } else if(storedKey.startsWith("WIFI:")) {
                                item = new WifiPoint();
                            } else {
                                item = null;
                            }

                            AesBase64Codec codec = new AesBase64Codec();
                            codec.setPassword(this.password);
                            // Decrypts with the same device-derived password that putAll used to
                            // encrypt.
                            byte[] data = codec.decryptBytes(blob);
                            if(data != null && data.length > 0) {
                                item.setData(data);
                                result.addElement(item);
                            }
                        }

                        if(cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                }

                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                throw new NimStoreException(e.getMessage());
            } finally {
                if(cursor != null) {
                    cursor.close();
                }

                db.endTransaction();
            }

            return result;
        }
    }

    @Override
    public void removeAll(Vector keys) throws NimStoreException {
        if(!this.open) {
            throw new NimStoreException("Store Closed");
        } else if(keys == null) {
            // A null vector is ignored without error.
            return;
        } else {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();

            try {
                // Deletes the rows for each non-null key inside one transaction, so a
                // SQLiteException rolls back the deletes already made in this call.
                db.beginTransaction();

                for(int i = 0; i < keys.size(); ++i) {
                    String key = (String)keys.elementAt(i);
                    if(key != null) {
                        this.dbHelper.getWritableDatabase().execSQL("delete from " + "\'" + this.tableName + "\'" + " WHERE " + "key" + " = ?", new Object[]{key});
                    }
                }

                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                throw new NimStoreException(e.getMessage());
            } finally {
                db.endTransaction();
            }

        }
    }

    @Override
    public void clear() {
        if(this.open) {
            try {
                // After super.clear the table and indexes are recreated so the store stays usable;
                // a SQLiteException is rethrown as NimStoreException with its cause.
                super.clear();
                this.createTable();
            } catch (SQLiteException e) {
                throw new NimStoreException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void close() throws com.jalnetec.pal.store.NimStoreException {
        super.close();
        // Clearing the shared instance makes the next getInstance open a new store, rebuilding the
        // password and checking the table again.
        instance = null;
    }
}
