package com.jalnetec.pal.store;

/**
 * Walks the record ids of a RecordStore.
 */
public interface RecordEnumeration {

    public boolean hasNextElement();

    public int nextRecordId();
}
