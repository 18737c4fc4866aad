package com.jalnetec.pal.store;

/**
 * Opens and removes named record stores and data stores.
 */
public interface StoreManager {

    public RecordStore openStore(String name, boolean create) throws NimStoreException;

    public DataStore openDataStore(String name, boolean create) throws NimStoreException;

    public void removeStore(String name) throws NimStoreException;
}
