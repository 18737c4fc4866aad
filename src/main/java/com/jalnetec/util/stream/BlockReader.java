/*
 * Reads an InputStream in fixed-size blocks and estimates the block count from available().
 */
package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.InputStream;

public class BlockReader {
    private InputStream in;
    private int blockSize;

    public BlockReader(InputStream in, int blockSize) {
        this.in = in;
        this.blockSize = blockSize;
    }

    private byte[] copyOf(byte[] src, int length) {
        byte[] dest = new byte[length];
        System.arraycopy(src, 0, dest, 0, length);
        return dest;
    }

    public byte[] readBlock() throws IOException {
        byte[] buf = new byte[blockSize];
        int offset = 0, n;
        while (offset < buf.length) {
            n = in.read(buf, offset, buf.length - offset);
            // At end of stream the block is trimmed to the bytes read, so the last block may be
            // short or empty.
            if (n == -1) return copyOf(buf, offset);
            offset += n;
        }
        return buf;
    }

    public int blockCount() throws IOException {
        int streamSize = in.available();
        // Rounds up: 10 bytes with blockSize 4 gives 2 + 1 = 3.
        return (streamSize / blockSize) + ((streamSize % blockSize != 0) ? 1 : 0);
    }
}
