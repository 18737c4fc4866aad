package evridor.sdk;

import com.jalnetec.pal.store.NimStoreException;

import java.util.Vector;

/**
 * Item store keyed by long ids. Bulk calls take Vectors and may throw NimStoreException, except
 * clear and getSize.
 */
public interface LocationStore {

    public abstract boolean hasItem(long id) throws NimStoreException;

    public abstract void addAll(Vector ees) throws NimStoreException;

    public abstract Vector removeAll(Vector addresses)
            throws NimStoreException;

    public abstract void updateAll(Vector ees) throws NimStoreException;

    public abstract void clear();

    public abstract void close() throws NimStoreException;

    public abstract long getSize();
}
