package com.jalnetec.pal.store;

/**
 * Record store that is also addressed by string keys, with a bounded number of entries.
 */
public interface KeyValueStore extends RecordStore {

    public void put(String key, byte[] value) throws NimStoreException;

    public byte[] get(String key) throws NimStoreException;

    public boolean remove(String key) throws NimStoreException;

    public void setMaxEntries(int count);

    public void setSourceId(int id);
}
