/*
 * Buffers a delegate ByteStream: readChunk serves bytes from an internal array, which is refilled
 * from the delegate only when it is empty.
 */
package com.jalnetec.util.stream;

public class BufferedStream extends DelegatingStream {
    private byte[] buf;
    private int count, offset;

    public BufferedStream(ByteStream init, int bufferSize) {
        super(init);
        buf = new byte[bufferSize];
        count = 0;
        offset = 0;
    }

    private void fill() throws StreamException {
        if (count > 0) throw new IllegalStateException("fill requires empty buffer");
        // Uses the inherited delegate read directly; this class's readChunk would loop back into
        // readBuffered.
        count = super.readChunk(buf, 0, buf.length);
        offset = 0;
    }

    public void close() {
        buf = null;
        super.close();
    }

    protected int readChunk(byte[] dest, int start, int length) throws StreamException {
        return readBuffered(dest, start, length);
    }

    protected int readBuffered(byte[] dest, int start, int length) throws StreamException {
        if (count > 0) {
            // Returns at most what is buffered, e.g. with 8 buffered and 5 wanted, 5 come now and
            // 3 on the next call.
            int len = (count < length ? count : length);
            System.arraycopy(buf, offset, dest, start, len);
            count -= len;
            offset += len;
            return len;
        } else {
            fill();
            return readBuffered(dest, start, length);
        }
    }
}
