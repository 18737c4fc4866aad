/*
 * Writes bytes one after another into a caller-supplied array, starting at a given offset. Each
 * call advances an internal position by the number of bytes written, so successive writes never
 * overlap.
 */
package com.jalnetec.tps;

import java.io.ByteArrayOutputStream;

public class ByteWriter {
	private byte[] buffer;
	private int position;

	public ByteWriter (byte[] buffer, int offset) {
		this.buffer = buffer;
		position = offset;
	}

	public void writeByte (byte b) {
		buffer[position ++] = b; 
	}

	public void writeBytes(byte[] bytes) {
		writeRange(bytes, 0, bytes.length);
	}

	public void writeStream(ByteArrayOutputStream os) {
		writeBytes(os.toByteArray());
	}

	public void writeRange(byte[] bytes, int offset, int length) {
		// Copies length bytes from bytes[offset] into the buffer at the current position; writing
		// past the buffer's end throws before the position moves.
		System.arraycopy(bytes, offset, buffer, position, length);
		position += length;
	}
}
