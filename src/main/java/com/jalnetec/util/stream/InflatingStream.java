/*
 * Decompresses a ByteStream by bridging it to a jzlib ZInputStream and back, so reads return
 * inflated bytes.
 */
package com.jalnetec.util.stream;

import com.jcraft.jzlib.ZInputStream;

import java.io.IOException;

public class InflatingStream extends FilterStream {
    public InflatingStream(ByteStream source) throws StreamException {
        super(inflate(source));
    }

    private static ByteStream inflate(ByteStream source) throws StreamException {
        try {
            // Passing false means the input is expected to carry the zlib header and checksum.
            return new InputStreamAdapter(new ZInputStream(new StreamAdapter(source), false));
        } catch (IOException e) {
            throw new StreamIOException(e);
        }
    }
}
