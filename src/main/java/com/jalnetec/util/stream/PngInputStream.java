/*
 * Decodes a PNG byte stream into unfiltered scanline bytes. The first getter, read or decodeImage
 * call runs readHeader once. readHeader checks the signature, skips chunks up to IHDR, and keeps
 * the size, bit depth and filter method. It then chains an IdatStream on the same DataInputStream
 * through the session's wrapStream into a PngUnfilterStream. IdatStream yields the payload of
 * successive IDAT chunks, and PngUnfilterStream rebuilds each line from its filter byte and the
 * line before. read and decodeImage share that one scanline stream and its position.
 */
package com.jalnetec.util.stream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import evridor.sdk.NavContext;

public final class PngInputStream extends InputStream {
    private int bitDepth;
    private PngUnfilterStream scanlines;
    private final DataInputStream dataIn;
    private int height;
    private boolean headerRead = false;
    private int width;
    /**
     * -1 means no IHDR was seen; readHeader fails with "Header is missing" while it stays
     * negative.
     */
    private int filterType = -1;

    /**
     * Serves the payload of the IDAT chunks one after another, skipping all other chunks.
     */
    static final class IdatStream extends InputStream {
        /**
         * A large IDAT chunk is copied in slices of at most this many bytes.
         */
        private static final int BUFFER_SIZE = 8192;
        private byte[] data;
        /**
         * Bytes of data from dataPos up to dataLength are still to be returned.
         */
        private int dataPos;
        private int dataLength;
        private final DataInputStream dataIn;
        /**
         * Bytes of the current IDAT chunk not yet copied into data; zero means the next chunk
         * header must be read.
         */
        private int chunkLength;

        public IdatStream(DataInputStream dataIn) {
            super();
            this.dataIn = dataIn;
        }

        public void close() throws IOException {
            if (this.dataIn != null) {
                this.dataIn.close();
            }

        }

        public int read() throws IOException {
            if (this.dataPos >= this.dataLength) {
                // Reads chunk headers until an IDAT with payload remains; IEND ends the data with
                // -1, and any other chunk is skipped together with its CRC.
                while (this.chunkLength == 0) {
                    int length = this.dataIn.readInt();
                    byte[] typeBytes = new byte[4];
                    this.dataIn.readFully(typeBytes);
                    String type = new String(typeBytes, "UTF8");
                    if ("IEND".equals(type)) {
                        return -1;
                    }

                    // readInt is signed, so a length field of 2^31 or more shows up here as
                    // negative.
                    if (length < 0) {
                        throw new IOException("Invalid length of chunk " + type + ": " + length);
                    }

                    if ("IDAT".equals(type)) {
                        this.chunkLength = length;
                        // An empty IDAT has only its CRC, which is read here so the loop moves on.
                        if (this.chunkLength == 0) {
                            // chunk CRC
                            this.dataIn.readInt();
                        }
                        continue;
                    }

                    // skip chunk data and CRC
                    skipFully(this.dataIn, (long) length);
                    this.dataIn.readInt();
                }

                if (this.data == null) {
                    this.data = new byte[BUFFER_SIZE];
                }

                // E.g. a 20000-byte IDAT is delivered as slices of 8192, 8192 and 3616 bytes.
                this.dataLength = Math.min(this.chunkLength, this.data.length);
                this.dataPos = 0;
                this.dataIn.readFully(this.data, 0, this.dataLength);
                this.chunkLength -= this.dataLength;
                // Reading the CRC right after the last slice leaves dataIn at the next chunk
                // header.
                if (this.chunkLength == 0) {
                    // chunk CRC
                    this.dataIn.readInt();
                }
            }

            return this.data[this.dataPos++] & 255;
        }
    }

    /**
     * Reverses the per-scanline PNG filters of the inflated image data.
     */
    final static class PngUnfilterStream extends InputStream {
        private static final int FILTER_NONE = 0;
        private final int bitDepth;
        private final DataInputStream dataIn;
        private final int height;
        private byte[] line;
        private int lineIndex;
        private int linePos = 0;
        /**
         * The prior line already unfiltered, since Up, Average and Paeth predict from decoded
         * bytes.
         */
        private byte[] previousLine;
        private int remaining;
        private final int width;

        public PngUnfilterStream(InputStream in, int height, int width, int bitDepth) {
            super();
            this.bitDepth = bitDepth;
            this.dataIn = new DataInputStream(in);
            this.width = width;
            this.height = height;
            // Each line holds width times bitDepth bits rounded up to whole bytes, e.g. width 10
            // at 1 bit gives 2 bytes, so 5 lines give 10.
            this.remaining = height * ((width * bitDepth + 7) / 8);
        }

        public int available() throws IOException {
            return this.remaining;
        }

        public void close() throws IOException {
            if (this.dataIn != null) {
                this.dataIn.close();
            }

        }

        public int read() throws IOException {
            int lineLength = (this.width * this.bitDepth + 7) / 8;
            // A new line is needed at the start and whenever linePos reaches lineLength, where the
            // modulo is also zero.
            if (this.linePos % lineLength == 0) {
                // Nonzero means a whole line was returned, so the index advances.
                if (this.linePos != 0) {
                    this.linePos = 0;
                    ++this.lineIndex;
                }

                this.previousLine = this.line;
                this.line = new byte[lineLength];
                // Each line in the data starts with one filter byte ahead of its lineLength bytes.
                int filter = this.dataIn.read();
                this.dataIn.readFully(this.line);
                if (filter < 0 || filter > 4) {
                    throw new IOException("LineFilter on line " + this.lineIndex + " is invalid value: " + filter);
                }

                if (filter != 0) {
                    int pos = 0;

                    try {
                        // Decoding in place means line[pos - 1] already holds the decoded left
                        // neighbour when pos is reached.
                        for (; pos < this.line.length; ++pos) {
                            int raw = this.line[pos] & 255;
                            switch (filter) {
                                default: {
                                    break;
                                }
                                case 1: {
                                    // Sub
                                    int left = 0;
                                    if (pos != 0) {
                                        left = this.line[pos - 1] & 255;
                                    }

                                    // The byte cast wraps modulo 256, e.g. left 200 plus raw 100
                                    // gives 300, stored as 44.
                                    this.line[pos] = (byte) (left + raw);
                                    break;
                                }
                                case 2: {
                                    // Up
                                    int up = 0;
                                    // On the first line up counts as 0, and previousLine, still
                                    // null there, is not touched.
                                    if (this.lineIndex != 0) {
                                        up = this.previousLine[pos] & 255;
                                    }

                                    this.line[pos] = (byte) (up + raw);
                                    break;
                                }
                                case 3: {
                                    // Average
                                    int left = 0;
                                    if (pos != 0) {
                                        left = this.line[pos - 1] & 255;
                                    }

                                    int up = 0;
                                    if (this.lineIndex != 0) {
                                        up = this.previousLine[pos] & 255;
                                    }

                                    // Integer division floors, e.g. left 5 and up 8 give 6 before
                                    // raw is added.
                                    this.line[pos] = (byte) ((left + up) / 2 + raw);
                                    break;
                                }
                                case 4: {
                                    // Paeth
                                    int left = 0;
                                    if (pos != 0) {
                                        left = this.line[pos - 1] & 255;
                                    }

                                    int up = 0;
                                    int upLeft = 0;
                                    if (this.lineIndex != 0) {
                                        up = this.previousLine[pos] & 255;
                                        if (pos > 0) {
                                            upLeft = this.previousLine[pos - 1] & 255;
                                        }
                                    }

                                    // Paeth predicts with whichever of left, up and upLeft lies
                                    // nearest to left + up - upLeft, with ties going to left, then
                                    // up.
                                    int estimate = left + up - upLeft;
                                    int distLeft = Math.abs(estimate - left);
                                    int distUp = Math.abs(estimate - up);
                                    int distUpLeft = Math.abs(estimate - upLeft);
                                    int predictor = left;
                                    // E.g. left 10, up 20, upLeft 15: the estimate is 15 and the
                                    // distances are 5, 5 and 0, so upLeft wins.
                                    if (distLeft > distUp || distLeft > distUpLeft) {
                                        if (distUp <= distUpLeft) {
                                            predictor = up;
                                        } else {
                                            predictor = upLeft;
                                        }
                                    }

                                    this.line[pos] = (byte) (predictor + raw);
                                }
                            }
                        }
                    }
                    catch (IndexOutOfBoundsException e) {
                        throw new RuntimeException("Filter entry on line " + this.lineIndex + " is invalid.");
                    }
                }

            }

            --this.remaining;
            int value = this.line[this.linePos] & 255;
            ++this.linePos;
            return value;
        }

        /**
         * Wrapping this stream in a DataInputStream repeats read until the buffer is full,
         * throwing EOFException if data runs out first.
         */
        public void readFully(byte[] buffer) throws IOException {
            (new DataInputStream(this)).readFully(buffer);
        }
    }

    public PngInputStream(InputStream in) {
        super();
        this.dataIn = new DataInputStream(in);
    }

    // PNG file signature
    private boolean checkSignature(DataInputStream in) throws IOException {
        // Consumes eight bytes and compares them, read as one big-endian long, with the fixed
        // signature value.
        return in.readLong() == -8552249625308161526L;
    }

    private static void skipFully(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // skip may return 0 before the end, so one byte is read to tell a stall from the end;
            // if that byte exists it counts as one skipped byte.
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    private void readHeader() throws IOException {
        if (!this.headerRead) {
            // Set before parsing, so the header is attempted only once even if parsing throws.
            this.headerRead = true;
            if (!this.checkSignature(this.dataIn)) {
                throw new RuntimeException();
            }

            // Chunks ahead of IHDR are skipped; reaching IEND first leaves filterType at -1.
            while (true) {
                int length = this.dataIn.readInt();
                byte[] typeBytes = new byte[4];
                this.dataIn.readFully(typeBytes);
                String type = new String(typeBytes, "UTF8");
                if ("IEND".equals(type)) {
                    break;
                }

                if ("IHDR".equals(type)) {
                    this.width = this.dataIn.readInt();
                    this.height = this.dataIn.readInt();
                    // readByte is signed, so this test rejects depth 16 while 1, 2, 4 and 8 pass.
                    this.bitDepth = this.dataIn.readByte();
                    if (this.bitDepth > 8) {
                        throw new IOException("Currently only 1,2,4 or 8 bit/pixel is supported");
                    }

                    // color type, compression method
                    this.dataIn.readByte();
                    this.dataIn.readByte();
                    this.filterType = this.dataIn.readByte();
                    // interlace method, CRC
                    this.dataIn.readByte();
                    this.dataIn.readInt();
                    // Stopping right after IHDR's CRC leaves dataIn at the next chunk header,
                    // where IdatStream starts reading.
                    break;
                }

                // skip chunk data and CRC
                skipFully(this.dataIn, (long) length);
                this.dataIn.readInt();
            }

            if (this.filterType < 0) {
                throw new IOException("Header is missing in file!");
            } else {
                // IdatStream reads on from this same dataIn, and the output of the session's
                // wrapStream is what PngUnfilterStream unfilters.
                InputStream inflated = NavContext.getInstance().getSession().wrapStream(new IdatStream(this.dataIn), false);
                this.scanlines = new PngUnfilterStream(inflated, this.height, this.width, this.bitDepth);
            }
        }
    }

    public int getBitDepth() throws IOException {
        this.readHeader();
        return this.bitDepth;
    }

    public byte[] decodeImage() throws IOException {
        this.readHeader();
        // The array holds only the bytes not yet returned by read, e.g. width 10, depth 8 and
        // height 4 give 40 bytes when nothing was read.
        byte[] pixels = new byte[this.scanlines.available()];
        this.scanlines.readFully(pixels);
        return pixels;
    }

    public void close() throws IOException {
        // Once the chain exists it is closed through scanlines; before the header is read, only
        // dataIn is closed.
        if (this.scanlines != null) {
            this.scanlines.close();
        } else {
            this.dataIn.close();
        }

    }

    public int getHeight() throws IOException {
        this.readHeader();
        return this.height;
    }

    public int getWidth() throws IOException {
        this.readHeader();
        return this.width;
    }

    public int read() throws IOException {
        this.readHeader();
        return this.scanlines.read();
    }
}
