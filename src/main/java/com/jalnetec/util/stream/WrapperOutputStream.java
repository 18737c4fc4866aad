package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.OutputStream;

// Single bytes go through write(byte[], int, int) so that subclasses see every byte written.
public class WrapperOutputStream extends OutputStream {
    protected OutputStream out;

    public WrapperOutputStream(OutputStream o) {
        out = o;
    }

    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte b[], int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
