/*
 * Declares a byte-array cache keyed by string, with an open and close lifecycle, reset, a capacity
 * limit and a size query; its failures surface as NimStoreException.
 */
package com.jalnetec.pal.store;

/**
 * Persistent tile cache keyed by tile id.
 */
public interface TileStore {

    public void open() throws NimStoreException;

    public void close() throws NimStoreException;

    public void reset() throws NimStoreException;

    public void setCapacity(int capacity) throws NimStoreException;

    public void put(String key, byte[] value) throws NimStoreException;

    public byte[] get(String key) throws NimStoreException;

    public boolean remove(String key) throws NimStoreException;

    public long getSize();
}
