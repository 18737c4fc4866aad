/*
 * Serves bytes to InputStream readers either from one byte array or record by record from a
 * StoreOutputStream, with inMemory set by the constructor to pick the path. In chunked mode, data
 * and position hold the current record, and the read that finds it used up loads the next one
 * through nextChunk and reads again. Both paths clear and drop the cache field once the stream
 * ends.
 */
package evridor.sdk;

import java.io.IOException;
import java.io.InputStream;

class ChunkedInputStream extends InputStream
{
    QaLogStream cache;

    private StoreOutputStream store;

    private byte[] data;

    private int chunkIndex;

    private int chunkCount;

    private int position;

    private boolean inMemory;

    ChunkedInputStream(StoreOutputStream cache)
    {
        this.store = cache;
        this.inMemory = false;
        chunkCount = cache.getRecordCount();
        // Loads record 1 at once so the first read has data; with zero records nextChunk returns
        // false, data stays null and readMemory reports end of stream.
        nextChunk();
    }

    ChunkedInputStream(byte[] data)
    {
        this.data = data;
        this.inMemory = true;
    }

    private int readMemory(byte[] buffer, int offset, int len)
    {
        if (data == null || position == data.length) {
            if (inMemory && cache != null) {
                cache.clear();
                cache = null;
            }
            return -1;
        }
        int remaining = data.length - position;
        if (len > buffer.length - offset)
            len = buffer.length - offset;
        if (len > remaining)
            len = remaining;
        System.arraycopy(data, position, buffer, offset, len);
        position += len;
        return len;
    }

    private int readChunked(byte[] buffer, int offset, int len)
    {
        int read = readMemory(buffer, offset, len);
        if (read == -1) {
            if (nextChunk())
                return readMemory(buffer, offset, len);
            if (cache != null) {
                cache.clear();
                cache = null;
            }
            return -1;
        }

        return read;
    }

    // loads the next record of the store; false when all records are read
    private boolean nextChunk()
    {
        // chunkIndex starts at 0, so records are numbered from 1: with chunkCount 3, calls load
        // records 1, 2 and 3, and the fourth call returns false.
        chunkIndex++;
        if (chunkIndex > chunkCount)
            return false;
        data = store.readRecord(chunkIndex);
        position = 0;
        return true;
    }

    @Override
    public int read() throws IOException
    {
        byte[] singleByte = new byte[1];
        int amtRead;
        amtRead = read(singleByte);
        if (amtRead != (-1)) {
            // Masking keeps a byte of 0xFF as 255 instead of -1, which would read as end of
            // stream.
            return singleByte[0] & 0xFF;
        }
        else {
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int len)
    {
        if (inMemory)
            return readMemory(buffer, offset, len);
        return readChunked(buffer, offset, len);
    }
}
