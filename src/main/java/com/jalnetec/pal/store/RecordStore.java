/*
 * Stores byte records under integer ids; addRecord takes length bytes from offset and returns the
 * new id, which getRecord, setRecord and deleteRecord then take.
 */
package com.jalnetec.pal.store;

/**
 * Record store: numbered byte records, ids handed out by addRecord.
 */
public interface RecordStore {

    public int addRecord(byte[] data, int offset, int length, boolean sync) throws NimStoreException;

    public void setRecord(int id, byte[] data, int offset, int length, boolean sync) throws NimStoreException;

    public void deleteRecord(int id, boolean sync) throws NimStoreException;

    public byte[] getRecord(int id) throws NimStoreException;

    public int getNextRecordId() throws NimStoreException;

    public int getRecordCount();

    public long getSize();

    public void clear();

    public void save() throws NimStoreException;

    public void close() throws NimStoreException;

    /**
     * The comparator orders records by their bytes for the returned enumeration of record ids.
     */
    public RecordEnumeration enumerateRecords(RecordComparator comparator) throws NimStoreException;
}
