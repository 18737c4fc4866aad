/*
 * Implements RecordStore on a KeyValueStore taken from a PersistentStore, and stores each entry's
 * value as a byte array under its string key. After clear or close the store reference is null,
 * and the next put or get reopens the store by its remembered name. Store errors are logged and
 * swallowed: a failed put drops the entry, and a failed get returns null, which looks the same as
 * a miss.
 */
package evridor.sdk;

import com.jalnetec.pal.store.KeyValueStore;
import com.jalnetec.pal.store.NimStoreException;

class PersistentCache
      implements RecordStore
{

   private DebugLogger debug = DebugLog2.createCategory(67108864L);

   private String storeName;
   private KeyValueStore store;

   /**
    * The store name is kept so that openStore can reopen the same store later, and the entry limit
    * is applied to the backing store.
    */
   PersistentCache(int storageSize, PersistentStore persistentStore)
   {
      storeName = persistentStore.getName();
      store = (KeyValueStore) persistentStore
            .getBackingStore();
      store.setMaxEntries(storageSize);
      if (LogFlags.DEBUG)
         debug.info("Using Persistent HashCache");
   }

   private void openStore()
   {
      if (store == null)
      {
         PersistentStore persistent = PersistentStore.openStore(storeName, true);
         store = (KeyValueStore) persistent
               .getBackingStore();
      }
   }

   @Override
   public void put(CacheEntry entry)
   {
      try
      {
         debug.info("DBCache.put ");
         openStore();
         // The value is cast to byte[], so an entry holding any other type throws
         // ClassCastException, which this catch does not handle.
         store.put(entry.key, (byte[]) entry.value);
      }
      catch (NimStoreException nse)
      {
         debug.logError(nse);
      }
   }

   @Override
   public CacheEntry get(String key)
   {
      CacheEntry entry = null;
      try
      {
         openStore();
         byte[] value = store.get(key);
         if (value != null)
         {
            debug.info("DBCache.get hit");
            entry = new CacheEntry(key, value);
         }
      }
      catch (NimStoreException nse)
      {
         debug.logError(nse);
      }
      return entry;
   }

   @Override
   public void flush()
   {

   }

   @Override
   public void clear()
   {
      if (store == null)
      {
         return;
      }
      // The store is emptied and then closed, and the reference is dropped, so a later put or get
      // reopens it through openStore.
      store.clear();
      store.close();
      store = null;
   }

   @Override
   public void close()
   {
      if (store == null)
      {
         return;
      }
      // flush is a no-op here, so close only releases the store.
      flush();
      store.close();
      store = null;
   }
}
