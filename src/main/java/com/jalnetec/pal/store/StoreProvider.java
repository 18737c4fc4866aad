package com.jalnetec.pal.store;

/**
 * Opens, creates and drops named key/value stores.
 */
public interface StoreProvider {

    public KeyValueStore openStore(String name, boolean create) throws NimStoreException;

    public KeyValueStore createStore(String name, boolean force);

    public void dropStore(String name) throws NimStoreException;
}
