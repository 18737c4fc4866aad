/*
 * Wraps either an in-memory byte buffer or a store-backed stream behind an XorOutputStream.
 * Callers write through getOutputStream and read the bytes back with toDataBlock. The factory
 * picks the backing, and exactly one of byteBuffer and storeStream is non-null, which the other
 * methods test to choose their branch.
 */
package evridor.sdk;

import com.jalnetec.jni.NativeQALog;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.util.stream.XorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StreamBuffer {

	private OutputStream out;
	private ByteArrayOutputStream byteBuffer;
	private StoreOutputStream storeStream;

	private StreamBuffer(OutputStream os, ByteArrayOutputStream out) {
		this.out = os;
		this.byteBuffer = out;
	}

	private StreamBuffer(OutputStream os, StoreOutputStream out) {
		this.out = os;
		this.storeStream = out;
	}

	private static final byte[] padding = {0};

	private static DebugLogger debug = DebugLoggerFactory.createCategory(1048576L);

	public static StreamBuffer open(String key, NativeQALog logger) throws NimStoreException {
		StoreOutputStream sos = new StoreOutputStream(key, logger);
		// Passes the store's current size modulo the key length as a starting key offset, unlike
		// createInMemory, which passes no offset.
		OutputStream o = new XorOutputStream(sos, padding, sos.getSize() % padding.length);
		return new StreamBuffer(o, sos);
	}

	public static StreamBuffer createInMemory() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		OutputStream o = new XorOutputStream(bout, padding);
		return new StreamBuffer(o, bout);
	}

	/**
	 * Empties the backing data and resets the key offset together; reset alone would leave the old
	 * bytes in place.
	 */
	void clear() {
		if (byteBuffer != null) {
			byteBuffer.reset();
		} else {
			storeStream.clear();
		}
		((XorOutputStream) out).resetKeyOffset();
	}

	/**
	 * Close failures are swallowed, and the XorOutputStream wrapper itself is not closed.
	 */
	void close() {
		try {
			if (byteBuffer != null) {
				byteBuffer.close();
			} else {
				storeStream.close();
			}
		} catch (Exception e) {
		}
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public ChunkedInputStream toDataBlock() {
		if (byteBuffer != null) {
			try {
				byteBuffer.flush();
			} catch (IOException e) {
				debug.logError(e);
			}
			return new ChunkedInputStream(byteBuffer.toByteArray());
		}
		try {
			// Flushing the wrapper first lets bytes it still holds reach the store before reading;
			// any failure is logged and null is returned.
			out.flush(); // to filter stream
			return new ChunkedInputStream(storeStream);
		} catch (Exception e) {
			debug.logError(e);
		}
		return null;
	}

	/**
	 * In-memory buffers report 0, however much has been written.
	 */
	int size() {
		if (storeStream != null) {
			return storeStream.getSize();
		} else {
			return 0;
		}

	}

	void flushBuffer() {
		if (storeStream != null) {
			storeStream.disableFlush();
		}
	}

	void syncBuffer() throws IOException {
		if (storeStream != null) storeStream.flushToNative();
	}

	void reset() {
		((XorOutputStream) out).resetKeyOffset();
	}
}
