package evridor.sdk;

import com.jalnetec.pal.store.NimStoreException;

import java.util.Vector;

/**
 * Store of location items by key. Bulk calls take Vectors and may throw NimStoreException, except
 * clear and getSize.
 */
public interface LocationStore {

    public abstract boolean deleteBefore(long timestamp) throws NimStoreException;

    public abstract void putAll(Vector items) throws NimStoreException;

    public abstract Vector getAll(Vector keys)
            throws NimStoreException;

    public abstract void removeAll(Vector keys) throws NimStoreException;

    public abstract void clear();

    public abstract void close() throws NimStoreException;

    public abstract long getSize();
}
