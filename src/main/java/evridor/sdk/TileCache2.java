/*
 * Stores map tiles by delegating every put, get and remove to a key-value store that
 * DatabaseStoreProvider opens under CACHE_STORE_NAME. The store field is null until open() runs,
 * so open() must come before the other calls. The capacity is remembered here so that reset() can
 * apply it again after it reopens the store.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.KeyValueStore;
import com.jalnetec.pal.store.TileStore;

/**
 * The class defines a map tile backend storage.
 */
public class TileCache2 implements TileStore {
    /**
     * Cache store name.
     */
    public static final String CACHE_STORE_NAME = "nbitilecache";

    /**
     * Replaced by each call to open(), so other methods always act on the most recently opened
     * store.
     */
    KeyValueStore store;

    /**
     * Kept so that reset() can reapply it to a newly opened store.
     */
    int capacity = 200;

    DatabaseStoreProvider storeManager;

    /**
     * Constructor. It creates a TileCache2 object.
     * 
     * @param context
     *            Application context
     */
    public TileCache2(Context context) {
        storeManager = DatabaseStoreProvider.getInstance(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalnetec.pal.store.TileStore#close()
     */
    @Override
    public void close() throws NimStoreException {
        store.close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalnetec.pal.store.TileStore#setCapacity(int)
     */
    @Override
    public void setCapacity(int capacity) throws NimStoreException {
        this.capacity = capacity;
        // The field is updated first, so a later reset() reapplies this value.
        store.setMaxEntries(capacity);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalnetec.pal.store.TileStore#put(java.lang.String, byte[])
     */
    @Override
    public void put(String key, byte[] value) throws NimStoreException {
        store.put(key, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalnetec.pal.store.TileStore#getSize()
     */
    @Override
    public long getSize() {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalnetec.pal.store.TileStore#get(java.lang.String)
     */
    @Override
    public byte[] get(String key) throws NimStoreException {
        return store.get(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalnetec.pal.store.TileStore#remove(java.lang.String)
     */
    @Override
    public boolean remove(String key) throws NimStoreException {
        return store.remove(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalnetec.pal.store.TileStore#open()
     */
    @Override
    public void open() throws NimStoreException {
        store = storeManager.openStore(CACHE_STORE_NAME, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalnetec.pal.store.TileStore#reset()
     */
    @Override
    public void reset() throws NimStoreException {
        // The store is cleared, closed and reopened, in that order, and the remembered capacity is
        // then set on the new store.
        store.clear();
        close();
        open();
        setCapacity(capacity);
    }
}
