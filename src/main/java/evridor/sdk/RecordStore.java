/*
 * Interface for a store of CacheEntry records looked up by a string id, with operations to clear,
 * close and flush it.
 */
package evridor.sdk;

public interface RecordStore {
    public void put(CacheEntry entry);

    public CacheEntry get(String sid);

    public void clear();

    public void close();

    public void flush();
}
