/*
 * Copies each "file" child of a TPS node into a persistent store and registers a FileHeader for it
 * in a CachedFileset. The constructor does all the work: it sets the next expected record id,
 * prepares the buffer and runs start. start feeds each file through writeFile, does a last flush
 * and then closes. writeFile appends a file's data to the shared buffer and flushes it right away,
 * so a file with data normally becomes one store record of its own.
 */
package evridor.sdk;

import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.tps.TPSValueError;
import com.jalnetec.tps.TpsNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Writes TPS file into fileset.
 */

class FileSetWriter {

    CachedFileset fileSet;

    PersistentStore store;

    ByteArrayOutputStream buffer;

    TpsNode source;

    int recordId;

    FileSetWriter(PersistentStore store, TpsNode source, CachedFileset fileSet)
                    throws NimStoreException, FilesetException {
        super();
        this.fileSet = fileSet;
        this.store = store;
        this.source = source;
        // New records are expected to get ids counting up from the record count plus one, as ids
        // start at 1. flush checks this.
        recordId = store.getRecordCount() + 1;
        resetBuffer();
        start();
    }

    /**
     * Throws FilesetException when the node can't become a NamedDataEntry or the buffer write
     * fails; a store error raised while flushing passes through as NimStoreException.
     */
    void writeFile(TpsNode node) throws NimStoreException, FilesetException {
        NamedDataEntry entry;
        try {
            entry = new NamedDataEntry(node);
        } catch (TPSValueError e) {
            throw new FilesetException("malformed TPS file: " + e);
        }

        // The offset is the entry's position inside the record being built; since every flush
        // empties the buffer, it is 0 for a file that follows a flushed one.
        int offset = buffer.size();
        try {
            buffer.write(entry.data);
        } catch (IOException e) {
            throw new FilesetException(e.getMessage());
        }
        // The header names recordId, the id that the next flush expects the store to assign to
        // this data.
        fileSet.addEntry(new FileHeader(entry.name, recordId, offset,
                        entry.data.length));
        flushIfPending();
    }

    /**
     * Closing the byte buffer leaves its contents as they are; any exception is ignored.
     * Afterwards buffer, source and store are null.
     */
    void close() {
        try {
            if (buffer != null) {
                buffer.close();
            }
        } catch (IOException e) {
            // swallow the exception
        }
        buffer = null;
        source = null;
        store = null;
    }

    void flush() throws NimStoreException, FilesetException {
        if (buffer.size() > 0) {
            byte[] data = buffer.toByteArray();
            // The store must return exactly the id the headers were written with, or they would
            // point at another record. Example: with 4 existing records, the first flush must get
            // 5 and the next must get 6.
            if (store.appendRecord(data, 0, data.length) != recordId) {
                throw new FilesetException("unexpected RID");
            }
            resetBuffer();
            ++recordId;
        }
    }

    void flushIfPending() throws NimStoreException, FilesetException {
        if (hasPendingData()) {
            flush();
        }
    }

    boolean hasPendingData() {
        return (buffer.size() > 0);
    }

    void resetBuffer() {
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
        } else {
            buffer.reset();
        }
    }

    void start() throws NimStoreException, FilesetException {
        Enumeration files = source.findChild("file");
        while (files.hasMoreElements()) {
            writeFile((TpsNode) files.nextElement());
        }
        flush();
        close();
    }
}
