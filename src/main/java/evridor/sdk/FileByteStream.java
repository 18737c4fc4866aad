package evridor.sdk;

import com.jalnetec.pal.store.NBFileOperationException;
import com.jalnetec.pal.store.NBInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adapts a plain InputStream to NBInputStream. Closing this object closes the wrapped stream,
 * including one handed in by the caller.
 */
public class FileByteStream extends NBInputStream {

    private InputStream stream;

    public FileByteStream(File file) throws NBFileOperationException {
        try {
            stream = new FileInputStream(file);
        } catch (Exception e) {
            // Any failure to open the file, including a missing file or a permission error, is
            // reported as code 10.
            throw new NBFileOperationException(10, "Can't open FileInputStream" + file.toURI(), e);
        }
    }

    public FileByteStream(String path) throws NBFileOperationException {
        try {
            stream = new FileInputStream(path);
        } catch (Exception e) {
            throw new NBFileOperationException(10, "Can't open FileInputStream" + path, e);
        }
    }

    /**
     * A null stream is rejected with the same code 10 used for open failures.
     */
    public FileByteStream(InputStream inputStream) throws NBFileOperationException {
        if (inputStream == null) {
            throw new NBFileOperationException(10, "Can't open FileInputStream");
        }
        // Streams passed here are not FileInputStream instances unless the caller created one. For
        // any other stream, getPosition and setPosition throw IOException.
        stream = inputStream;
    }

    /**
     * Returns the number of bytes that can be read (or skipped over) from this input stream without
     * blocking by the next caller of a method for this input stream.
     * 
     * @return the number of bytes that can be read from this input stream without blocking.
     * @exception IOException if an I/O error occurs.
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        return stream.available();
    }

    /**
     * Closes this input stream and releases any system resources associated with the stream.
     * 
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        // After this call, every read, skip and position call on the wrapped stream fails.
        stream.close();
    }

    /**
     * @see com.jalnetec.pal.store.NBInputStream#getPosition()
     */
    @Override
    public long getPosition() throws IOException {
        // Position is only available through the file channel, so only a FileInputStream supports
        // it.
        if (stream instanceof FileInputStream) {
            FileInputStream fis = (FileInputStream) stream;
            // The channel position follows the same file pointer that read and skip advance.
            return fis.getChannel().position();
        } else {
            throw new IOException("Unsupported reference: getPosition");
        }
    }

    /**
     * Marks the current position in this input stream. A subsequent call to the <code>reset</code>
     * method repositions this stream at the last marked position so that subsequent reads re-read
     * the same bytes.
     * </p>
     * The <code>readlimit</code> arguments tells this input stream to allow that many bytes to be
     * read before the mark position gets invalidated.
     * 
     * @param readlimit the maximum limit of bytes that can be read before the mark position becomes
     *        invalid.
     * @see java.io.InputStream#reset()
     */
    @Override
    public void mark(int readlimit) {
        // FileInputStream does not support marks, so for file-backed streams this call does
        // nothing and a later reset throws IOException.
        stream.mark(readlimit);
    }

    /**
     * Tests if this input stream supports the <code>mark</code> and <code>reset</code> methods.
     * 
     * @return <code>true</code> if this stream instance supports the mark and reset methods;
     *         <code>false</code> otherwise.
     * @see java.io.InputStream#mark(int)
     * @see java.io.InputStream#reset()
     */
    @Override
    public boolean markSupported() {
        // This returns false for streams opened from a File or path. Callers must check it before
        // relying on mark and reset.
        return stream.markSupported();
    }

    /**
     * Reads the next byte of data from the input stream. The value byte is returned as an
     * <code>int</code> in the range <code>0</code> to <code>255</code>. If no byte is available
     * because the end of the stream has been reached, the value <code>-1</code> is returned. This
     * method blocks until input data is available, the end of the stream is detected, or an
     * exception is thrown.
     * 
     * @return the next byte of data, or <code>-1</code> if the end of the stream is reached.
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public int read() throws IOException {
        return stream.read();
    }

    /**
     * Reads some number of bytes from the input stream and stores them into the buffer array
     * <code>b</code>. The number of bytes actually read is returned as an integer. This method
     * blocks until input data is available, end of file is detected, or an exception is thrown. If
     * the length of <code>b</code> is zero, then no bytes are read and <code>0</code> is returned;
     * otherwise, there is an attempt to read at least one byte. If no byte is available because the
     * stream is at the end of the file, the value <code>-1</code> is returned; otherwise, at least
     * one byte is read and stored into <code>b</code>.
     * </p>
     * The first byte read is stored into element <code>b[0]</code>, the next one into
     * <code>b[1]</code>, and so on. The number of bytes read is, at most, equal to the length of
     * <code>b</code>. Let <i>k</i> be the number of bytes actually read; these bytes will be stored
     * in elements <code>b[0]</code> through <code>b[</code><i>k</i><code>-1]</code>, leaving
     * elements <code>b[</code><i>k</i><code>]</code> through <code>b[b.length-1]</code> unaffected.
     * </p>
     * The <code>read(b)</code> method for class <code>InputStream</code> has the same effect as:
     * 
     * <pre>
     * read(b, 0, b.length)
     * </pre>
     * 
     * @param b the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or <code>-1</code> is there is no
     *         more data because the end of the stream has been reached.
     * @exception IOException if an I/O error occurs.
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b) throws IOException {
        return stream.read(b);
    }

    /**
     * Reads up to <code>len</code> bytes of data from the input stream into an array of bytes. An
     * attempt is made to read as many as <code>len</code> bytes, but a smaller number may be read.
     * The number of bytes actually read is returned as an integer.
     * </p>
     * This method blocks until input data is available, end of file is detected, or an exception is
     * thrown.
     * </p>
     * If <code>len</code> is zero, then no bytes are read and <code>0</code> is returned; otherwise,
     * there is an attempt to read at least one byte. If no byte is available because the stream is
     * at end of file, the value <code>-1</code> is returned; otherwise, at least one byte is read
     * and stored into <code>b</code>.
     * </p>
     * The first byte read is stored into element <code>b[off]</code>, the next one into
     * <code>b[off+1]</code>, and so on. The number of bytes read is, at most, equal to
     * <code>len</code>. Let <i>k</i> be the number of bytes actually read; these bytes will be
     * stored in elements <code>b[off]</code> through <code>b[off+</code><i>k</i><code>-1]</code>,
     * leaving elements <code>b[off+</code><i>k</i><code>]</code> through <code>b[off+len-1]</code>
     * unaffected.
     * </p>
     * In every case, elements <code>b[0]</code> through <code>b[off]</code> and elements
     * <code>b[off+len]</code> through <code>b[b.length-1]</code> are unaffected.
     * 
     * @param b the buffer into which the data is read.
     * @param off The start offset of the data.
     * @param len the maximum number of bytes read.
     * @return the total number of bytes read into the buffer, or <code>-1</code> if there is no
     *         more data because the end of the stream has been reached.
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    /**
     * Repositions this stream to the position at the time the <code>mark</code> method was last
     * called on this input stream.
     * 
     * @exception IOException if an I/O error occurs.
     * @see java.io.InputStream#mark(int)
     * @see java.io.IOException
     */
    @Override
    public void reset() throws IOException {
        // For file-backed streams this throws IOException. Use setPosition to reposition instead.
        stream.reset();
    }

    /**
     * @see com.jalnetec.pal.store.NBInputStream#setPosition(long)
     */
    @Override
    public void setPosition(long position) throws IOException {
        if (stream instanceof FileInputStream) {
            FileInputStream fis = (FileInputStream) stream;
            // Moving past the end of the file is allowed. Later reads then return -1 instead of
            // failing.
            fis.getChannel().position(position);
        } else {
            throw new IOException("Unsupported reference: setPosition");
        }
    }

    /**
     * Skips over and discards <code>n</code> bytes of data from this input stream. The
     * <code>skip</code> method may, for a variety of reasons, end up skipping over some smaller
     * number of bytes, possibly <code>0</code>. This may result from any of a number of
     * conditions; reaching end of file before <code>n</code> bytes have been skipped is only one
     * possibility. The actual number of bytes skipped is returned.
     * 
     * @param n the number of bytes to be skipped.
     * @return the total number of bytes actually skipped.
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public long skip(long n) throws IOException {
        // A file stream may skip past the end of the file, so the returned count need not reflect
        // the bytes remaining.
        return stream.skip(n);
    }
}
