/*
 * Passes readChunk and close straight to a wrapped ByteStream, so a subclass overrides only the
 * step it changes.
 */
package com.jalnetec.util.stream;

public class DelegatingStream extends ByteStream {
    private ByteStream delegate;

    public DelegatingStream(ByteStream source) {
        delegate = source;
    }

    public void close() {
        delegate.close();
    }

    protected int readChunk(byte[] buffer, int offset, int length) throws StreamException {
        return delegate.readChunk(buffer, offset, length);
    }
}
