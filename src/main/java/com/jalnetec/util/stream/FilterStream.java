/*
 * Routes each readChunk through readBlock, the hook subclasses override to change the bytes read.
 */
package com.jalnetec.util.stream;

public class FilterStream extends DelegatingStream {
    public FilterStream(ByteStream source) {
        super(source);
    }

    protected int readBlock(byte[] dest, int start, int length) throws StreamException {
        // Calls the parent's readChunk, since this class's own readChunk calls back here.
        return super.readChunk(dest, start, length);
    }

    protected int readChunk(byte[] dest, int start, int length) throws StreamException {
        return readBlock(dest, start, length);
    }
}
