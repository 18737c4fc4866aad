/*
 * Abstract byte source whose subclasses supply readChunk; read turns a zero-length chunk into
 * StreamEOFException, and the other readers loop over read until they have what they need. readAll
 * and drain treat that exception as their normal stop, while the fixed-size and string readers let
 * it escape when data runs out mid-value.
 */
package com.jalnetec.util.stream;

import com.jalnetec.tps.PackUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class ByteStream {
    /**
     * Scratch byte shared by readByte and readString, so single-byte reads allocate nothing.
     */
    byte[] oneByte = new byte[1];

    public byte[] readAll() throws StreamException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buff = new byte[500];
        boolean done = false;
        int n = 0;

        while (! done) {
            // n is used only when no exception was thrown, so a stale count is never written.
            try { n = read(buff); } catch (StreamEOFException eof) { done = true; }
            if (! done) os.write(buff, 0, n);
        }

        byte[] data = os.toByteArray();

        try {
            os.close();
        } catch (IOException e) {}

        return data;
    }

    // reads a zero-terminated string
    public String readString() throws StreamException {
        StringBuffer buff = new StringBuffer();
        while (true) {
            readFully(oneByte);
            if (oneByte[0] == 0) break;
            // Each byte becomes one char from 0 to 255; multi-byte UTF-8 is not decoded.
            buff.append((char) (oneByte[0] & 0xFF));
        }
        return buff.toString();
    }

    public abstract void close();

    public void drain() throws StreamException {
        while (true) {
            try {
                readByte();
            } catch (StreamEOFException e) {
                break;
            }
        }
    }

    protected abstract int readChunk(byte[] dest, int start, int length) throws StreamException;

    public byte[] readBytes(int len) throws StreamException {
        byte[] buff = new byte[len];
        readFully(buff);
        return buff;
    }

    public long readLong(int len) throws StreamException
    {
        return PackUtil.beUnpack(readBytes(len));
    }

    public int readPartial(byte[] dest, int start) throws StreamException {
        int len = dest.length - start;

        return read(dest, start, len);
    }

    public int read(byte[] dest) throws StreamException {
        return read(dest, 0, dest.length);
    }

    public int read(byte[] dest, int start, int length) throws StreamException {
        int n = readChunk(dest, start, length);

        if (n == 0) throw new StreamEOFException();

        return n;
    }

    public byte readByte() throws StreamException {
        readFully(oneByte);
        return oneByte[0];
    }

    public void readFully(byte[] dest) throws StreamException {
        int n = 0;

        while (n < dest.length) {
            // readPartial may return fewer bytes than asked, so the loop keeps filling the array;
            // an end of data midway throws and leaves the array partly filled.
            n += readPartial(dest, n);
        }

    }
}
