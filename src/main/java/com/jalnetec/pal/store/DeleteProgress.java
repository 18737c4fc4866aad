package com.jalnetec.pal.store;

/**
 * Progress of a recursive delete: bytes to delete, bytes deleted and the last percentage reported.
 */
public class DeleteProgress {

    public long totalBytes;

    public long deletedBytes;

    public long lastPercent;
}
