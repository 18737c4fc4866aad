/*
 * Block reader that inverts every bit of each block after the base class reads it, before
 * returning it.
 */
package com.jalnetec.tps;

import com.jalnetec.util.stream.ByteStream;
import com.jalnetec.util.stream.StreamException;

class XorReader extends BlockReader {
	XorReader(ByteStream is) {
		super(is);
	}
	
	@Override
	protected byte[] readBlock(long count) throws StreamException {
		byte[] block = super.readBlock(count);
		XorUtil.xorInPlace(block);
		return block;
	}
}
