package com.jalnetec.util.stream;

// Reverses the XorOutputStream seal: each byte is XORed with the key, cycling; no key reads through.
public class UnsealingStream extends FilterStream {
    private byte[] key;
    private int keyOffset = 0;

    public UnsealingStream(ByteStream source, byte[] sealKey) {
        super(source);
        key = sealKey;
    }

    protected int readBlock(byte[] dest, int start, int length) throws StreamException {
        int n = super.readBlock(dest, start, length);
        if (key != null && key.length > 0) {
            for (int i = start; i < start + n; ++i) {
                dest[i] ^= key[(keyOffset++) % key.length];
            }
        }
        return n;
    }
}
