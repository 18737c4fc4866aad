package com.jalnetec.util.stream;

import com.jalnetec.tps.XorUtil;

/**
 * Reads through the delegate, then runs XorUtil.xorRange in place over exactly the n bytes that
 * read returned.
 */
public class TransformStream extends DelegatingStream {
    public TransformStream(ByteStream s) {
        super(s);
    }

    protected int readChunk(byte[] dest, int start, int length) throws StreamException {
        int n = super.readChunk(dest, start, length);

        XorUtil.xorRange(dest, start, n);

        return n;
    }
}
