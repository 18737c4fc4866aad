/*
 * Collects binary log records in a DataOutputStream backed by either a memory buffer or a file,
 * and each write method swallows IOException. Callers bracket a record with beginWrite, which
 * compares the stream size to the limit and sets full, and with endWrite, which flushes. full is
 * recomputed only in beginWrite, so a record started below the limit is written whole. clear
 * closes and reopens the stream, so the sink starts empty again.
 */
package evridor.sdk;

import com.jalnetec.tps.StringIo;

import java.io.*;

/**
 * Log sink kept in memory (memOnly) or in the file path/prefix+filename. Once the size reaches
 * the limit (memLimit or maxFileSize) further records are dropped until clear.
 */
class FileLogSink implements LogSink {
    private final File file;
    private final long limit;
    private ByteArrayOutputStream mem;
    private DataOutputStream out;
    private boolean full;

    FileLogSink(String path, String filename, long maxFileSize, String prefix, boolean memOnly, long memLimit) throws IOException {
        // A null file selects the memory buffer in open and getInputStream, and a null prefix
        // counts as empty.
        file = memOnly ? null : new File(path, (prefix == null ? "" : prefix) + filename);
        limit = memOnly ? memLimit : maxFileSize;
        open();
    }

    private void open() throws IOException {
        if (file == null) {
            out = new DataOutputStream(mem = new ByteArrayOutputStream());
        } else {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            // FileOutputStream without append truncates, so each open, including the one inside
            // clear, starts an empty file.
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        }
    }

    private boolean ok() { return out != null && !full; }

    /**
     * With limit 1000 and 1000 bytes written, full becomes true and writes are skipped until
     * clear. At 999 bytes, a record of any length still goes through.
     */
    public void beginWrite() { full = out != null && out.size() >= limit; }

    public void endWrite() { try { if (out != null) out.flush(); } catch (IOException e) { } }

    public void clear() {
        // If reopening fails, out stays null, so ok() is false, writes are dropped and getSize
        // reports 0.
        try { close(); open(); full = false; } catch (IOException e) { out = null; }
    }

    public void close() throws IOException {
        if (out != null) { out.close(); out = null; }
    }

    public InputStream getInputStream() {
        endWrite();
        try {
            return file == null ? new ByteArrayInputStream(mem.toByteArray()) : new FileInputStream(file);
        } catch (IOException e) { return null; }
    }

    public int getSize() { return out == null ? 0 : out.size(); }

    public void putEntry(String name, int value) { try { if (ok()) StringIo.writeFixedString(name, out, value); } catch (IOException e) { } }
    public void write(byte[] data) { try { if (ok()) out.write(data); } catch (IOException e) { } }
    public void write(byte[] data, int offset, int length) { try { if (ok()) out.write(data, offset, length); } catch (IOException e) { } }
    public void writeByte(byte value) { try { if (ok()) out.writeByte(value); } catch (IOException e) { } }
    public void writeDouble(double value) { try { if (ok()) out.writeDouble(value); } catch (IOException e) { } }
    public void writeFloat(float value) { try { if (ok()) out.writeFloat(value); } catch (IOException e) { } }
    public void writeInt(int value) { try { if (ok()) out.writeInt(value); } catch (IOException e) { } }
    public void writeLong(long value) { try { if (ok()) out.writeLong(value); } catch (IOException e) { } }
    public void writeShort(short value) { try { if (ok()) out.writeShort(value); } catch (IOException e) { } }
}
