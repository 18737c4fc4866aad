/*
 * Base for writers that collect output in an in-memory buffer. Subclasses may override flush to
 * emit pending data, and getBuffer and getSize call it first so callers see complete output.
 */
package com.jalnetec.tps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class TpsWriter {
	protected ByteArrayOutputStream buffer;

	

	public TpsWriter() {
		this.buffer = new ByteArrayOutputStream();
	}

	public ByteArrayOutputStream getBuffer() {
		flush();
		return buffer;
	}

	public int getSize() {
		flush();
		return buffer.size();
	}

	protected void flush() {
	}

	protected void writeUInt(long u32) {
		// Uses PackUtil's variable-length form; a negative value throws IllegalArgumentException.
		byte[] b = PackUtil.uintPack(u32);
		buffer.write(b, 0, b.length);
	}

	public void close () {
		try {
			buffer.close();
		} catch (IOException e) {
			// never happens
		}
	}
}
