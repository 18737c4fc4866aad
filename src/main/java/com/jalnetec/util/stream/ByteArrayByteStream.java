/*
 * Byte stream over an in-memory array, passed to the InputStreamAdapter constructor.
 */
package com.jalnetec.util.stream;

public class ByteArrayByteStream extends InputStreamAdapter {
    public ByteArrayByteStream(byte[] data) {
        super(data);
    }
}
