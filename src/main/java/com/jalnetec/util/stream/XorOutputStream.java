/*
 * XORs each written byte with a repeating key and writes the result to the wrapped stream; the key
 * position carries across writes until resetKeyOffset.
 */
package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.OutputStream;

public class XorOutputStream extends WrapperOutputStream {
    private byte[] key;
    private int keyOffset = 0;

    public XorOutputStream(OutputStream o, byte[] initKey) {
        this(o, initKey, 0);
    }

    public XorOutputStream(OutputStream o, byte[] initKey, int initKeyOffset) {
        super(o);

        key = initKey;
        keyOffset = initKeyOffset;
    }

    public void resetKeyOffset() {
        keyOffset = 0;
    }

    public void write(byte b[], int off, int len) throws IOException {
        byte[] out = new byte[len];

        for (int i = 0; i < len; ++i) {
            // E.g. a key of length 3 with keyOffset 4 uses key[1].
            out[i] = (byte) (b[i + off] ^ key[(keyOffset++) % key.length]);
        }

        this.out.write(out);
    }
}
