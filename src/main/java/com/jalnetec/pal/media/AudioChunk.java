package com.jalnetec.pal.media;

/**
 * This class represents audio data.
 */
public class AudioChunk {
    /**
     * Only the first size bytes of the caller's buffer are copied in. Later changes to that buffer
     * do not reach the chunk.
     */
    private final byte[] data;
    private final int size;
    private final int sequenceNumber;

    public AudioChunk(byte[] buffer, int sequenceNo) {
        this(buffer, buffer == null ? 0 : buffer.length, sequenceNo);
    }

    public AudioChunk(byte[] buffer, int size, int sequenceNo) {
        // A null buffer or a size of 0 gives null data and size 0. A size larger than the buffer
        // makes arraycopy throw.
        if (buffer == null || size == 0) {
            this.size = 0;
            this.data = null;
        } else {
            this.size = size;

            this.data = new byte[size];
            System.arraycopy(buffer, 0, this.data, 0, size);
        }

        sequenceNumber = sequenceNo;
    }

    /**
     *
     * @return the bytes that represent the data in this chunk
     */
    public byte[] getData() {
        return data;
    }

    /**
     *
     * @return the sequence number of this chunk.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public int getSize() {
        return size;
    }
}
