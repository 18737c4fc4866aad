package com.jalnetec.pal.android.ndk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * This is the file interface for Android.
 *
 */
public class JPalFile {

    /** The file is open in read write mode */
    public static final int FILE_READ_WRITE   = 0;
    /** The file is open in read and append mode */
    public static final int FILE_APPEND       = 1;
    /** The file is open in read only mode */
    public static final int FILE_READ         = 2;
    /** The file is open and created */
    public static final int FILE_CREATE       = 3;

    /**
     * Null once close() has run, so the instance cannot be opened again.
     */
    private File              file;
    private FileInputStream   inputStream;
    private FileOutputStream  outputStream;
    private RandomAccessFile  randomFile;
    private boolean           opened;
    /**
     * Set by a failed read or write and never cleared.
     */
    private boolean           errorOccured;


    /**
     * The constructor.
     * @param path is the path of the file
     */
    public JPalFile (String path) {
        super();
        // Only builds the path; nothing on disk is checked until open().
        file = new File(path);
    }

    /**
     * Create directory with the specified path.
     * @param path is the path of the folder
     * @return is true if the directory is created or already exists,
     *         false if it can't be created
     */
    public static boolean createDirectory(String path) {
        boolean result = false;
        File dir = new File(path);
        // An existing regular file at path also counts as success. mkdir() creates only the last
        // component, so the parent must already exist.
        if (!dir.exists()) {
            result = dir.mkdir();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Create the directory the specified path including the non-existing
     * parents.
     * @param path is the path of the folder
     * @return is true if the directory is created or already exists,
     *         false if not
     */
    public static boolean createDirectoryEx(String path) {
        boolean result = false;
        File dir = new File(path);
        // As in createDirectory, an existing regular file at path also returns true.
        if (!dir.exists()) {
            result = dir.mkdirs();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Check if the file exists or not.
     * @param path is the path of the file
     * @return is true if the file exists, false if not
     */
    public static boolean exists(String path) {
        File dir = new File(path);
        if(dir.exists())
            return true;
        else
            return false;
    }

    /**
     * Get the size of the file.
     * @param path is the path of the file
     * @return is the size of the file
     */
    public static long getSize(String path) {
        long size = 0;
        File file = new File(path);
        // A missing file and an empty file both give 0.
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * Check if the path is a directory or not.
     * Can be used to differentiate a folder from a file.
     * @param path is the path to check
     * @return is true if the specified path is a directory, false if not
     */
    public static boolean isDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory();
    }

    /**
     * Remove the file with the specified path.
     * @param path is the path of the file
     * @return is true if the file is removed, false is the file does not exist
     */
    public static boolean remove(String path) {
        boolean result = false;
        File file = new File(path);
        // File.delete also removes an empty directory.
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }


    /**
     * Rename the file with the specified path.
     * @param path is the path of the old file
     * @param newPath is the path where the file is renamed to
     * @return is true if the file is renamed.
     *         false if the file is not renamed or the old file does not exist
     */
    public static boolean rename(String path, String newPath) {
        boolean result = false;
        File file = new File(path);
        if (file.exists()) {
            result = file.renameTo(new File(newPath));
        }
        return result;
    }

    /**
     * Close the open file.
     * @throws IOException if the file can't be closed
     */
    public void close() throws IOException {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new IOException(
                        "Exception is thrown in JPalFile.close() API " +
                        e.getMessage());
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                throw new IOException(
                        "Exception is thrown in JPalFile.close() API " +
                        e.getMessage());
            }
        }
        if (randomFile != null) {
            try {
                randomFile.close();
            } catch (IOException e) {
                throw new IOException(
                        "Exception is thrown in JPalFile.close() API " +
                        e.getMessage());
            }
        }
        inputStream = null;
        outputStream = null;
        randomFile = null;
        opened = false;
        file = null;
    }

    /**
     * Create a new file with the specified path.
     * @throws IOException if the file can't be created
     */
    public void create() throws IOException {
        file.createNewFile();
    }

    /**
     * Flush the open file. Commit the changes back to the file.
     * @return is true if the file can be committed, false if not
     */
    public boolean flush() {
        // With no output stream there is nothing to flush, and true is returned.
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return the position of current reading or writing pointer.
     * @return is the absolute offset position
     * @throws IOException if the position can't be read
     */
    public long getPosition() throws IOException {
        long pos = 0;
        FileChannel fileChannel = null;
        // In the create and read-write modes both streams share one descriptor and so one
        // position; the input channel is asked first.
        if (inputStream != null) {
            fileChannel = inputStream.getChannel();
        } else {
            if (outputStream != null) {
                fileChannel = outputStream.getChannel();
            } else {
                return pos;
            }
        }
        return fileChannel.position();
    }

    /**
     * Check if an error occured during reading or writing.
     * @return is true if an error occurred, false if no error exists
     */
    public boolean isErrorOccured() {
        return errorOccured;
    }

    /**
     * Check if the file is opened or not.
     * @return is true if the file is already opened
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * Open a file with the specified path in the specified mode.
     * @param mode is the mode that the file is opened
     * @return is 0 if the file is opened, 1 if the file does not exist
     * @throws IOException if the file can't be opened
     * @see #FILE_APPEND
     * @see #FILE_CREATE
     * @see #FILE_READ
     * @see #FILE_READ_WRITE
     */
    public int open(int mode) throws IOException {
        // APPEND and CREATE make the file if it is missing. READ and READ_WRITE return 1 for a
        // missing file instead of throwing.
        switch (mode) {
        case FILE_APPEND:
            try {
                create();
                // Writes always go to the end of the file; reads start at its beginning, on a
                // descriptor of their own.
                outputStream = new FileOutputStream(file, true);
                inputStream = new FileInputStream(file);
            } catch (Exception e) {
                throw new IOException("Can't open file to " +
                        file.getName() + " due to " + e.getMessage());
            }
            break;
        case FILE_CREATE:
            try {
                // Removing first means the file always starts empty.
                if (file.exists()) {
                    file.delete();
                }
                create();
                randomFile = new RandomAccessFile(file, "rw");
                outputStream = new FileOutputStream(randomFile.getFD());
                inputStream = new FileInputStream(randomFile.getFD());
            } catch (Exception e) {
                throw new IOException("Can't open file to " +
                        file.getName() + " due to " + e.getMessage());
            }
            break;
        case FILE_READ:
            try {
                if (!file.exists()) {
                    opened = false;
                    return 1;
                }
                inputStream = new FileInputStream(file);
            } catch (Exception e) {
                throw new IOException("Can't open file to " +
                        file.getName() + " due to " + e.getMessage());
            }
            break;
        case FILE_READ_WRITE:
            try {
                if (!file.exists()) {
                    opened = false;
                    return 1;
                }
                randomFile = new RandomAccessFile(file, "rw");
                outputStream = new FileOutputStream(randomFile.getFD());
                inputStream = new FileInputStream(randomFile.getFD());
            } catch (Exception e) {
                throw new IOException("Can't open file to " +
                        file.getName() + " due to " + e.getMessage());
            }
            break;

        // An unknown mode opens no stream yet still reports success; read and write then return 0.
        default:
            break;
        }
        opened = true;
        return 0;
    }

    /**
     * Read data from input stream to buffer.
     * @param buffer is the data buffer for read data
     * @return is the length of the read data
     * @see #setPosition(long)
     */
    public int read(byte[] buffer) {
        int length = 0;
        // The channel reads straight into the caller's array, since wrap shares it. Returns -1 at
        // end of file, and 0 with no input stream or after an I/O error.
        if (inputStream != null) {
            try {
                ByteBuffer originalByteBuffer =
                    ByteBuffer.allocateDirect(buffer.length);
                ByteBuffer readBuffer =
                    ByteBuffer.wrap(buffer);
                length = inputStream.getChannel().read(readBuffer);
                buffer = readBuffer.array();
            } catch (IOException e) {
                errorOccured = true;
            }
        }
        return length;
    }

    /**
     * Set the file position to the specified offset.
     * @param offset is the offset the pointer is moved to
     * @throws IOException if the pointer can't be set to the specified
     *         position
     */
    public void setPosition(long offset) throws IOException {
        // Where both streams share a descriptor, the same offset is simply set twice.
        if (inputStream != null) {
            inputStream.getChannel().position(offset);
        }
        if (outputStream != null) {
            outputStream.getChannel().position(offset);
        }
    }

    /**
     * Truncate the file to the specified size.
     * @param size is the size the file is truncated to
     * @return is true if the file is truncated
     */
    public boolean truncate(long size) {
        // Any exception from the channel gives false. With no input stream, true is returned.
        if (inputStream != null) {
            try {
                (outputStream != null ? outputStream.getChannel()
                        : inputStream.getChannel()).truncate(size);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Write bytes to output stream.
     * @param buffer is the data buffer for the bytes to be written
     * @return is the length of bytes written
     * @see #setPosition(long)
     */
    public int write(byte[] buffer) {
        int length = 0;
        // Returns 0 with no output stream or after an I/O error, which also sets errorOccured.
        if (outputStream != null) {
            try {
                ByteBuffer originalByteBuffer =
                    ByteBuffer.allocateDirect(buffer.length);
                ByteBuffer writeBuffer =
                    ByteBuffer.wrap(buffer);
                length = outputStream.getChannel().write(writeBuffer);
            } catch (IOException e) {
                errorOccured = true;
            }
        }
        return length;
    }
}
