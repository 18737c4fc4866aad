/*
 * Lets at most length bytes through from a delegate and then reports end of stream, tracking
 * progress as the fraction consumed.
 */
package com.jalnetec.util.stream;

public class LimitedStream extends DelegatingStream {
    private int len;
    private int left;

    public LimitedStream(ByteStream s, int length) {
        super(s);
        if (length < 0) throw new IllegalArgumentException("negative length");
        len = length;
        left = length;
    }

    protected int readChunk(byte[] dest, int start, int length) throws StreamException {
        if (left == 0) throw new StreamEOFException();
        // Caps each request at what is left, e.g. with 10 in total, reads of 8 and 8 get 8 and
        // then at most 2.
        int n = super.readChunk(dest, start, (left < length ? left : length));
        left -= n;
        if (left < 0) throw new IllegalStateException("negative number of bytes left");
        return n;
    }

    public float getProgress() {
        return (float)(len - left)/len;
    }

    public byte[] readRemaining() throws StreamException {
        return readBytes(left);
    }

    public int length() {
        return len;
    }
}
