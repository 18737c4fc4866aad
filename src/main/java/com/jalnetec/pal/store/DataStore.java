/*
 * Stores byte arrays under string keys; reads, puts and removes can throw NimStoreException, and
 * setLimit and setMode configure the store.
 */
package com.jalnetec.pal.store;

/**
 * Key/value store of byte arrays.
 */
public interface DataStore {

    public byte[] readBytes(String key) throws NimStoreException;

    public void put(String key, byte[] value) throws NimStoreException;

    public boolean remove(String key) throws NimStoreException;

    public void setLimit(int limit);

    public void setMode(int mode);
}
