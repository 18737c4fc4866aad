/*
 * Adapts a TileStore to the RecordStore interface. The store is opened and its capacity set once,
 * in the constructor. put and get pass keys and byte arrays straight through; store errors are
 * logged, not thrown, so a failed get looks like a miss. flush does nothing, clear resets the
 * store, and close closes it.
 */
package evridor.sdk;

import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.TileStore;

public class PersistentTileCache implements RecordStore {
    private DebugLogger debug = DebugLog2.createCategory(67108864L);
    TileStore store;

    public PersistentTileCache(TileStore store, int capacity) {
        this.store = store;
        // The store is opened before the capacity is set on it.
        this.store.open();
        
        this.store.setCapacity(capacity);
    }

    @Override
    public void put(CacheEntry entry) {
        try {
            debug.info("PersistentTileCache.put ");
            // The entry value must be a byte array; any other type throws ClassCastException,
            // which this catch does not handle.
            store.put(entry.key, (byte[]) entry.value);
        } catch (NimStoreException e) {
            debug.logError(e);
        }
    }

    @Override
    public CacheEntry get(String key) {
        // Stays null on a miss or on a store error, so callers cannot tell the two apart.
        CacheEntry entry = null;
        try {
            byte[] data = store.get(key);

            if (data != null) {
                debug.info("PersistentTileCache.get hit");
                entry = new CacheEntry(key, data);
            }
        } catch (NimStoreException e) {
            debug.logError(e);
        }

        return entry;

    }

    @Override
    public void flush() {

    }

    @Override
    public void clear() {
        store.reset();
    }

    @Override
    public void close() {
    	store.close();
    }
}
