/*
 * Declares an abstract store contract with no fields or bodies: batch operations over DataItem
 * arrays, per-item checks, reads that return a DataSource, bytes or a string, name-based locking,
 * a byte mode, and lifecycle and state calls without arguments. Subclasses decide every behaviour,
 * including any order needed among open, prepare, commit, rollback and close.
 */
package evridor.sdk;

import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.DataSource;

/**
 * Define a local data store.
 */
public abstract class LocalStore {

    public abstract void removeItems(DataItem[] items);

    public abstract void deleteItems(DataItem[] items);

    public abstract void destroy();

    public abstract void updateItems(DataItem[] items);

    public abstract DataSource readItem(DataItem item);

    /**
     * Locking works on plain names rather than items; unlockNames takes the same kind of name
     * array.
     */
    public abstract void lockNames(String[] names);

    public abstract boolean isItemPresent(DataItem item);

    public abstract void unlockNames(String[] names);

    public abstract boolean isItemValid(DataItem item);

    public abstract void setMode(byte mode);

    public abstract byte[] readBytes(DataItem item);

    public abstract String readString(DataItem item);

    public abstract void masterClear();

    public abstract void flushCache();

    public abstract void compact();

    public abstract void reload();

    public abstract void prepare();

    public abstract void sync();

    public abstract void commit();

    public abstract void rollback();

    public abstract void open();

    public abstract void close();

    public abstract boolean isOpen();

    public abstract boolean isReady();

    public abstract boolean isBusy();

    public abstract void reset();

    public abstract long getSize();

}
