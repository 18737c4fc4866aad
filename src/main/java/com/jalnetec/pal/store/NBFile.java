package com.jalnetec.pal.store;

/**
 * A file of the platform store with its input and output streams.
 */
public abstract class NBFile {

    private Object customData;

    /** Keeps a caller's value with the open file. */
    public void setCustomData(Object data) {
        customData = data;
    }

    public Object getCustomData() {
        return customData;
    }

    public abstract long getSize() throws NBFileOperationException;

    public abstract NBInputStream getReadStore() throws NBFileOperationException;

    public abstract StoreOutput getWriteStore() throws NBFileOperationException;

    public abstract void close() throws NBFileOperationException;

    public abstract void create() throws NBFileOperationException;

    public abstract boolean exists();

    public abstract String getAbsolutePath();

    public abstract String getName();

    public abstract boolean isDirectory() throws NBFileOperationException;

    public abstract boolean mkdirs();

    public abstract void truncate(long size) throws NBFileOperationException;
}
