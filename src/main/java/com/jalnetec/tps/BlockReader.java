package com.jalnetec.tps;

import com.jalnetec.util.stream.ByteStream;
import com.jalnetec.util.stream.StreamException;

// reads attribute values: each is a varint length and that many bytes
class BlockReader {
	private ByteStream is;

	BlockReader(ByteStream is) {
		this.is = is;
	}

	byte[] readEntry() throws StreamException {
		return readBlock(PackUtil.uintUnpack(is));
	}

	protected byte[] readBlock(long count) throws StreamException {
		return is.readBytes((int) count);
	}
}
