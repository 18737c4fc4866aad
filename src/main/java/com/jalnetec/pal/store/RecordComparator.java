package com.jalnetec.pal.store;

/**
 * Orders two records by their data.
 */
public interface RecordComparator {

    public int compare(byte[] rec1, byte[] rec2);
}
