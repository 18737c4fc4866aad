/*
 * Presents a ByteStream as an InputStream: StreamEOFException becomes the -1 end marker, and any
 * other StreamException becomes an IOException carrying its text.
 */
package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.InputStream;

public class StreamAdapter extends InputStream {
    private ByteStream source;
    public StreamAdapter(ByteStream bs) {
        source = bs;
    }

    public int read() throws IOException {
        try {
            // Masking keeps a 0xFF byte as 255 so it is not mistaken for -1.
            return source.readByte() & 0xff;
        }
        catch (StreamEOFException e) {
            return -1;
        }
        catch (StreamException e) {
            throw new IOException("utility stream exception: " + e);
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        try {
            return source.read(b,off,len);
        }
        catch (StreamEOFException e) {
            return -1;
        }
        catch (StreamException e) {
            throw new IOException("utility stream exception: " + e);
        }
    }
}
