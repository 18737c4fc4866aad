/*
 * Wraps one path in a java.io.File and answers the NBFile calls by delegating to it. Read and
 * write stores are created on first request, kept in fields, and closed together by close. Most
 * failures are rethrown as NBFileOperationException with code 1. The exceptions are the
 * constructor, which uses code 10, exists, which returns false, and the path getters and mkdirs,
 * which call the File with no try block. Debug logging runs only when DebugConfig.DEBUG is true,
 * since only then is the logger created.
 */
package evridor.sdk;

import com.jalnetec.pal.store.NBFile;
import com.jalnetec.pal.store.NBInputStream;
import com.jalnetec.pal.store.StoreOutput;
import com.jalnetec.pal.store.NBFileOperationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * class FileHandle is the implementation of the PAL file interface com.jalnetec.pal.store.NBFile,
 * backed by java.io.File.
 */
public class FileHandle extends NBFile {

    /**
     * receive instance of java class File.
     */
    private File file;
    /**
     * read file store to read file content.
     */
    private NBInputStream readStore;
    /**
     * write file store to write file content.
     */
    private StoreOutput writeStore;

    /**
     * Stays null unless DebugConfig.DEBUG is true, and every use of it sits behind the same check.
     */
    private DebugLogger logger = null;

    /**
     * FileHandle set up class, set up the java.io.File for the given path.
     * 
     * @param path
     *            file location to be constructed.
     * @throws NBFileOperationException throws exception when file allocation met problem.
     */
    public FileHandle(String path) throws NBFileOperationException {
        if (DebugConfig.DEBUG) {
            logger = DebugLoggerFactory.createCategory(2251799813685248L);
        }
        try {
            // new File only parses the path and does not touch the disk, so a nonexistent path
            // still succeeds; in practice a null path, which makes File throw
            // NullPointerException, is what reaches the catch.
            file = new File(path);
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                logger.severe("Can't open file to " + path + " due to " + e.getMessage());
            }
            NBFileOperationException fe = new NBFileOperationException(10, "Can't open file to " + path
                + " due to " + e.getMessage(), e);
            throw fe;
        }

    }

    /**
     * @see com.jalnetec.pal.store.NBFile#getSize()
     */
    @Override
    public long getSize() throws NBFileOperationException {

        try {
            // File.length returns 0 for a missing file instead of failing, so a size of 0 cannot
            // tell an empty file from an absent one.
            return file.length();
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                logger.severe("Exception is thrown in File.getSize() API " + e.getMessage());
            }
            throw new NBFileOperationException(1, "Exception is thrown in File.getSize() API "
                + e.getMessage(), e);
        }
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#getReadStore()
     */
    @Override
    public NBInputStream getReadStore() throws NBFileOperationException {
        // Created on the first call and reused afterwards, so every caller gets the same instance
        // until close.
        if (readStore == null) {
            readStore = new FileByteStream(file);
        }

        return readStore;
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#getWriteStore()
     */
    @Override
    public StoreOutput getWriteStore() throws NBFileOperationException {

        // Like the read store, this is built once and then shared, and close is what releases it.
        if (writeStore == null) {
            writeStore = new FileOutput(file);
        }
        return writeStore;
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#close API close the reading and writing stream to this file
     */
    @Override
    public void close() throws NBFileOperationException {

        // Each store is closed in its own try, so an IOException from the read store is only
        // logged and does not keep the write store open.
        if (readStore != null) {
            try {
                readStore.close();
            } catch (IOException e) {
                if (DebugConfig.DEBUG) {
                    logger.severe("Exception is thrown in File.close() API " + e.getMessage());
                }
            }
        }
        if (writeStore != null) {
            try {
                writeStore.close();
            } catch (IOException e) {
                if (DebugConfig.DEBUG) {
                    logger.severe("Exception is thrown in File.close() API " + e.getMessage());
                }
            }
        }
        // Every later method dereferences file, so close must be the last call made on this
        // handle.
        file = null;
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#create()
     */
    @Override
    public void create() throws NBFileOperationException {

        try {
            // createNewFile returns false when the file already exists and that result is ignored,
            // so create succeeds in both cases; only an I/O or security failure becomes an
            // exception.
            file.createNewFile();
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                logger.severe("Exception is thrown in File.create() API " + e.getMessage());
            }
            throw new NBFileOperationException(1, "Exception is thrown in File.create() API "
                + e.getMessage(), e);
        }

    }

    /**
     * @see com.jalnetec.pal.store.NBFile#exists()
     */
    @Override
    public boolean exists() {

        try {
            // Any exception, such as a SecurityException, is logged and reported as false rather
            // than thrown.
            return file.exists();
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                logger.severe("Exception is thrown in File.exists() API " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#getAbsolutePath()
     */
    @Override
    public String getAbsolutePath() {

        return file.getAbsolutePath();
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#getName()
     */
    @Override
    public String getName() {

        return file.getName();
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#isDirectory()
     */
    @Override
    public boolean isDirectory() throws NBFileOperationException {

        try {
            return file.isDirectory();
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                logger.severe("Exception is thrown in File.isDirectory() API " + e.getMessage());
            }
            throw new NBFileOperationException(1, "Exception is thrown in File.isDirectory() API "
                + e.getMessage(), e);
        }
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#mkdirs()
     */
    @Override
    public boolean mkdirs() {

        // File.mkdirs reports failure by returning false, which includes the case where the
        // directory already exists.
        return file.mkdirs();
    }

    /**
     * @see com.jalnetec.pal.store.NBFile#truncate(long size)
     */
    @Override
    public void truncate(long size) throws NBFileOperationException {

        // the channel must be writable to be truncated
        FileOutputStream fos = null;
        try {
            // Opening in append mode keeps the existing content, whereas a plain FileOutputStream
            // would empty the file before truncate runs.
            fos = new FileOutputStream(file, true);
            // FileChannel.truncate only shrinks the file: with 100 bytes, size 40 leaves 40 bytes,
            // while size 200 leaves the file at 100 bytes.
            fos.getChannel().truncate(size);
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                logger.severe("Exception is thrown in File.truncate() API " + e.getMessage());
            }
            throw new NBFileOperationException(1, "Exception is thrown in File.truncate() API "
                + e.getMessage(), e);
        } finally {
            // fos stays null when the constructor failed, so only a stream that was opened gets
            // closed; a close failure is logged and not rethrown, so any earlier exception is the
            // one that leaves the method.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    if (DebugConfig.DEBUG) {
                        logger.severe("Exception is thrown in File.truncate API " + e.getMessage());
                    }
                }
            }
        }
    }

}
