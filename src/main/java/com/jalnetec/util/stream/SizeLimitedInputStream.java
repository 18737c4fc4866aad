package com.jalnetec.util.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SizeLimitedInputStream extends FilterInputStream {
	private long remaining;

	public SizeLimitedInputStream(InputStream in, long sizeLimit) {
		super(in);
		if (sizeLimit < 0) 
			throw new IllegalArgumentException("sizeLimit is negative: " + sizeLimit);
		remaining = sizeLimit;
	}
	
	public int read() throws IOException {
		if (remaining == 0)
			return -1;
		int result = super.read();
		if (result == -1)
			return -1;
		remaining--;
		return result;
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining == 0)
			return -1;
		
		int i = remaining > (long)len ? len : (int)remaining;
		int result = super.read(b, off, i);

		if (result > 0) {
			remaining -= result;
		}
		
		return result;
	}
}
