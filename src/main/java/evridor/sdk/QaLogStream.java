/*
 * Writes a binary QA log through a DataOutputStream over a StreamBuffer, stored natively when
 * useNativeLog is set and in memory otherwise. The constructor sets up the native log, opens the
 * stream and writes a header record, and clear empties the store and writes the header again. Each
 * write method adds its byte count to size, and IO failures are logged through debug instead of
 * thrown. close releases the store, and getInputStream reopens it if needed before exposing the
 * contents as a ChunkedInputStream.
 */
package evridor.sdk;

import com.jalnetec.jni.NativeQALog;
import com.jalnetec.tps.StringIo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QaLogStream extends NullByteSink {
    private static final String LOG_NAME = "nimqalog";
    private static final long serialVersionUid = 1;
    String appVersion;
    private DataOutputStream dataOut;
    String mdn;
    private boolean useNativeLog;
    /**
     * Null after close until getInputStream calls openStream again.
     */
    private StreamBuffer logStore = null;
    DebugLogger debug = DebugLog2.createCategory(1048576L);
    /**
     * Bytes counted since the store was opened or cleared. Each write adds to it only after the
     * underlying write succeeds.
     */
    private int size = 0;
    private NativeQALog nativeLog = null;
    long sessionId;
    String productName;

    public QaLogStream(String productName, String appVersion, long sessionId, String mdn, boolean useNativeLog, long nativeHandle) throws IOException {
        this.useNativeLog = useNativeLog;
        this.productName = productName;
        this.appVersion = appVersion;
        this.sessionId = sessionId;
        this.mdn = mdn;
        // The native log must exist before openStream, which hands it to StreamBuffer.open when
        // useNativeLog is true.
        this.nativeLog = new NativeQALog();
        this.nativeLog.createNativeQALog(nativeHandle);
        openStream();
        writeHeader(1L, productName, appVersion, sessionId, mdn, mdn);
    }

    // packs up to four dotted version parts into 8, 8, 6 and 10 bits, with the top bit set
    private static final int encodeVersion(String version) {
        int result = 0;
        int length = version.length();
        int start = 0;
        for (int part = 0; part < 4 && start < length; part++) {
            int end = version.indexOf(".", start);
            if (end == -1) {
                end = version.length();
            }
            int number = 0;
            try {
                number = Integer.parseInt(version.substring(start, end));
            } catch (NumberFormatException e) {
            }
            start = end + 1;
            switch (part) {
                case 0:
                case 1:
                    result = (result << 8) | number;
                    break;
                case 2:
                    result = (result << 6) | number;
                    break;
                case 3:
                    result = (result << 10) | number;
                    break;
            }
        }
        return (result | Integer.MIN_VALUE);
    }

    private void openStream() {
        this.logStore = this.useNativeLog ? StreamBuffer.open(LOG_NAME, this.nativeLog) : StreamBuffer.createInMemory();
        this.dataOut = new DataOutputStream(this.logStore.getOutputStream());
        // size starts from the store's reported size rather than from zero.
        this.size = this.logStore.size();
    }

    void writeHeader(long recordVersion, String product, String version, long session, String firstMdn, String secondMdn) throws IOException {
        // The payload length 62 matches the fields below: 4 for the record version, 10 for the
        // product, 4 for the encoded version, 4 for the session and 20 for each mdn.
        writeRecordStart(NavLogger.currentGpsTime(), (short) 224, 62);
        writeInt((int) recordVersion);
        putEntry(product, 10);
        writeInt(encodeVersion(version));
        writeInt((int) session);
        putEntry(firstMdn, 20);
        putEntry(secondMdn, 20);
    }

    void writeRecordStart(long timestamp, short type, int length) throws IOException {
        // The record start itself is 8 bytes: a 4-byte timestamp truncated to int and two 2-byte
        // shorts. A full header therefore adds 70 to size.
        beginWrite();
        writeInt((int) timestamp);
        writeShort(type);
        writeShort((short) length);
    }

    @Override
    public void clear() {
        try {
            // size is zeroed before the header is rewritten, so after a successful clear it is 70,
            // the header's length. Any failure is only logged.
            this.size = 0;
            this.logStore.clear();
            writeHeader(1L, this.productName, this.appVersion, this.sessionId, this.mdn, this.mdn);
        } catch (Exception e) {
            this.debug.logError(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (this.dataOut != null) {
            // Flushing before close pushes buffered bytes into the store, and the dataOut null
            // check makes a second close do nothing.
            this.dataOut.flush();
            this.dataOut.close();
            this.dataOut = null;
            this.logStore.close();
            this.logStore = null;
        }
    }

    @Override
    public InputStream getInputStream() {
        if (this.logStore == null) {
            // After close the store is reopened, which also reassigns dataOut and size.
            openStream();
        }
        ChunkedInputStream dataBlock = this.logStore.toDataBlock();
        if (dataBlock != null) {
            // Links the block back to this stream through its cache field.
            dataBlock.cache = this;
        }
        return dataBlock;
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public void putEntry(String value, int width) {
        try {
            if (value == null) {
                // A null value is written as the text null, and size always grows by the full
                // field width.
                value = "null";
            }
            StringIo.writeFixedString(value, this.dataOut, width);
            this.size += width;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }

    public void resetStream() {
        this.logStore.reset();
    }

    @Override
    public void beginWrite() {
        if (this.logStore != null) {
            // beginWrite and endWrite do nothing once the store is closed.
            this.logStore.flushBuffer();
        }
    }

    @Override
    public void endWrite() {
        if (this.logStore != null) {
            try {
                this.logStore.syncBuffer();
            } catch (IOException e) {
                this.debug.logDebug("QA Logging Exception : " + e.getMessage());
            }
        }
    }

    @Override
    public void write(byte[] bytes) {
        try {
            this.dataOut.write(bytes);
            // size grows only when the write did not throw, so failed writes leave the count
            // unchanged.
            this.size += bytes.length;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int count) {
        try {
            this.dataOut.write(bytes, offset, count);
            this.size += count;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }

    @Override
    public void writeByte(byte b) {
        try {
            this.dataOut.write(b);
            this.size++;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }

    @Override
    public void writeDouble(double d) {
        try {
            this.dataOut.writeDouble(d);
            // Each typed write adds the byte width DataOutputStream uses: 8 for double and long, 4
            // for float and int, 2 for short.
            this.size += 8;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }

    @Override
    public void writeFloat(float f) {
        try {
            this.dataOut.writeFloat(f);
            this.size += 4;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }

    @Override
    public void writeInt(int i) {
        try {
            this.dataOut.writeInt(i);
            this.size += 4;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }

    @Override
    public void writeLong(long l) {
        try {
            this.dataOut.writeLong(l);
            this.size += 8;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }

    @Override
    public void writeShort(short s) {
        try {
            this.dataOut.writeShort(s);
            this.size += 2;
        } catch (IOException e) {
            this.debug.logDebug("QA Logging Exception : " + e.getMessage());
        }
    }
}
