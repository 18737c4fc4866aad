package com.jalnetec.util.stream;

public class DelegatingStream extends BaseStream {
    private BaseStream delegate;

    public DelegatingStream(BaseStream source) {
        delegate = source;
    }

    public void close() {
        delegate.close();
    }

    protected int readChunk(byte[] buffer, int offset, int length) throws StreamException {
        return delegate.readChunk(buffer, offset, length);
    }
}
