/*
 * Declares the platform's file operations on path strings: reading and writing whole files or
 * streams, directory handling, the free and used space of external and data storage, and handles
 * through NBFile and NBInputStream. Long writes and deletes report through ProgressListener, whose
 * onError carries an NBFileOperationException. setCustomUri sets the base URI under which assets
 * are reached.
 */
package com.jalnetec.pal.store;

import java.io.InputStream;
import java.util.Vector;

/**
 * File system of the platform: files, directories, free space and the assets under a custom URI.
 */
public interface FileStore {

    /**
     * Reports a long-running write or delete.
     */
    public interface ProgressListener {

        public void onStart();

        public void onProgress(long progress);

        public void onError(NBFileOperationException error);

        public void onCancel();

        public void onComplete();
    }

    public boolean rename(String filename, String newName);

    public boolean isExternalMounted();

    public long externalAvailableBytes();

    public long externalUsedBytes();

    public long dataAvailableBytes();

    public long dataUsedBytes();

    public int writeStream(String filename, InputStream inputStream, ProgressListener tracker);

    public void deleteWithProgress(String file, ProgressListener listener);

    public boolean writeBytes(String file, byte[] bytes, int offset, int length);

    public String[] readLines(String file);

    public byte[] readBytes(String file);

    public boolean exists(String file);

    public boolean deleteFile(String file);

    public long size(String file);

    public long lastModified(String file);

    public boolean makeDirectories(String path);

    public Vector renameAside(String path);

    public boolean touch(String target);

    public void setCustomUri(String baseURI);

    public long availableSpace(String path);

    public String databasePath(String name);

    /**
     * The only method here declaring NBFileOperationException; as that class is unchecked, callers
     * are not forced to catch it.
     */
    public NBFile openFile(String name) throws NBFileOperationException;

    public NBInputStream openStream(String path);

    public boolean isDirectory(String path);

    public String[] list(String path);

    public boolean allocate(String path, int size);

    public int unzip(String path, String name);
}
