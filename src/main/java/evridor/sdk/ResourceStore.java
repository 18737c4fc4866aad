package evridor.sdk;

import com.jalnetec.nb.data.DataSource;

import java.io.InputStream;

/**
 * Storage contract for keyed entries with a fixed capacity. Most operations take a com.jalnetec.nb.data.DataItem, but
 * size and remove take a plain string id. write receives the data length along with the stream and
 * reports success as a boolean. destroy is expected to release all read and write resources, and
 * prefetch to load the given entries into memory for fast access.
 */
public abstract class ResourceStore {

  /**
   * Returns the size stored for the given id.
   * @param string the id.
   * @return a long.
   */
  public abstract long size(final String string);

  /**
    * Returns the entry identified by the given key.
    * @param key the key.
    * @return an entry.
    */
  public abstract DataSource getEntry(final com.jalnetec.nb.data.DataItem key);

  /**
    * Returns the data for the given entry.
    * @param key key.
    * @return an array of bytes.
    */
  public abstract byte[] read(final com.jalnetec.nb.data.DataItem key);

  /**
    * Writes data for the given entry.
    * @param length the data length.
    * @param key the key.
    * @param data the data.
    * @return true if this operation succeeded, false otherwise.
    */
  public abstract boolean write(final int length, final com.jalnetec.nb.data.DataItem key, final InputStream data);

  /**
    * Indicates whether this cache contains the entry or not.
    * @param key the key.
    * @return true if this cache contains the entry, false otherwise.
    */
  public abstract boolean contains(final com.jalnetec.nb.data.DataItem key);

  /**
    * Compacts the cache.
    */
  public abstract void compact();

  /**
    * Returns the entry path.
    * @param id the id.
    * @return an string.
    */
  public abstract String getPath(final com.jalnetec.nb.data.DataItem id);

  /**
    * Returns the cache capacity.
    * @return a long.
    */
  public abstract long getCapacity();

  /**
    * Flushes the cache.
    */
  public abstract void flush();

  /**
    * Returns the cache timestamp.
    * @param entry the entry.
    * @return a long.
    */
  public abstract long getTimestamp(final com.jalnetec.nb.data.DataItem entry);

  /**
    * Removes the specified entry.
    * @param id the id.
    */
  public abstract void remove(final String id);
  
 
  /**
    * Removes the entries with the given keys.
    * @param keys the keys.
    */
  public abstract void removeAll(String[] keys);
  /**
    * Indicates this cache is full.
    * @return true if this cache is full, false otherwhise.
    */
  public abstract boolean isFull();

  /**
    * Destroy closes the store and makes sure that all read/write resources are
    * freed, so that the store is in an idle state.
    */
  public abstract void destroy();

  /**
    * Prefetches the entries given via the array of keys into memory and makes
    * them accessible for fast access.
    * @param keys the array of keys.
    */
  public abstract void prefetch(final com.jalnetec.nb.data.DataItem keys[]);
}
