/*
 * Android SQLite backing for the key-value store provider, kept as one lazily created instance per
 * process. getInstance keeps the Context from its first call only. resetInstance also closes open
 * SqliteStore transactions, while destroy only drops the reference. Stores are opened, created or
 * dropped as SqliteCacheStore tables.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.store.NimStoreException;

public class DatabaseStoreProvider implements com.jalnetec.pal.store.StoreProvider
{
  private static DatabaseStoreProvider instance = null;
  private Context context;

  private DatabaseStoreProvider(Context java)
  {
    this.context = java;
  }

  public static void resetInstance() {
    SqliteStore.closeTransactions();
    instance = null;
  }

  public static final DatabaseStoreProvider getInstance(Context java)
  {
    if (instance == null) {
      instance = new DatabaseStoreProvider(java);
    }
    return instance;
  }

  public void destroy() {
    instance = null;
  }

  @Override
  public void dropStore(String aName) throws NimStoreException
  {
    try
    {
      // A store is opened only to test isTableReady. The table is dropped through a separate
      // helper, and both are closed in finally blocks even if the drop fails.
      SqliteStore store = new SqliteCacheStore(this.context, aName, false);
      try {
        if (store.isTableReady()) {
          DatabaseHelper helper = new DatabaseHelper(this.context);
          try {
            // the table name sits in single quotes, so quotes inside it are doubled
            helper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS '" + String.valueOf(aName).replace("'", "''") + "'");
          } finally {
            helper.close();
          }
        }
      } finally {
        store.close();
      }
    } catch (Exception e) {
      throw new NimStoreException(e.getMessage(), e);
    }
  }

  @Override
  public com.jalnetec.pal.store.KeyValueStore openStore(String aName, boolean store) throws NimStoreException
  {
    try {
      SqliteCacheStore sqliteStore = new SqliteCacheStore(this.context, aName, store);
      // When the table is missing, the store is closed and an exception is thrown. The catch below
      // rewraps that exception with the same message.
      if (!sqliteStore.isTableReady()) {
        sqliteStore.close();
        throw new NimStoreException(aName + " Not found");
      }
      return sqliteStore;
    } catch (Exception e) {
      throw new NimStoreException(e.getMessage());
    }
  }

  @Override
  public com.jalnetec.pal.store.KeyValueStore createStore(String aName, boolean force)
  {
    // Unlike openStore, this makes no table check.
    return new SqliteCacheStore(this.context, aName, force);
  }
}
