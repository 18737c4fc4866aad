/*
 * Converts non-negative integers to and from two byte forms. One is a fixed-width big-endian
 * array. The other is a variable-length form that stores seven bits per byte, lowest group first,
 * with 0x80 set only on the final byte.
 */
package com.jalnetec.tps;

import com.jalnetec.util.stream.ByteStream;
import com.jalnetec.util.stream.StreamException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PackUtil {
	public static byte[] bePack(long x, int n) {
		if (x < 0)
			throw new IllegalArgumentException("bepack with negative x");
		if (n < 1)
			throw new IllegalArgumentException("bepack with non-positive n");

		byte[] buffer = new byte[n];
		// Fills from the last byte backwards, so bePack(258, 2) gives {0x01, 0x02}.
		for (int i = 0; i < n; i ++) {
			buffer[n-i-1] = (byte)(x & 0xff);
			x >>= 8;
		}

		// Bits left over after n bytes mean x needs more room; for example 256 with n=1 leaves 1
		// and is refused.
		if (x != 0)
			throw new IllegalArgumentException("bepack overflow");

		return buffer;
	}

	public static long beUnpack(byte[] arr) {
		if (arr.length > 8)
			throw new IllegalArgumentException("beunpack input too long");

		long ret = 0;
		// The last element is the lowest byte, so {0x01, 0x00} gives 256, and an empty array gives
		// 0.
		for (int i = arr.length - 1, bitShift = 0; i >= 0; i --, bitShift += 8)
			ret |= ((long) (arr[i] & 0xff) << bitShift);
		// An 8-byte input with its top bit set would come out negative, so it is refused; results
		// stay in 0..Long.MAX_VALUE.
		if (ret < 0)
			throw new IllegalArgumentException("beunpack result is negative");

		return ret;
	}

	public static byte[] uintPack(long x) {
		if (x < 0)
			throw new IllegalArgumentException("uintpack arg is negative");

		// use the trick that java closes the stream on an ByteArrayOutputStream is no-op
		ByteArrayOutputStream os = new ByteArrayOutputStream();	
		while (true) {
			int v = (int)(x & 0x7f);
			x >>= 7;
			// Only the last group gets 0x80. For example, 300 gives 0x2c and then 0x82 (2 | 0x80),
			// and 0 gives the single byte 0x80.
			if (x <= 0)
				v |= 0x80;

			os.write(v);

			if (x <= 0)
				break;	
		}
		byte[] buf = os.toByteArray();
		try {
			os.close();
		} catch (IOException e) {
			// this never got thrown but it's required.
		}
		return buf;
	}

	public static long uintUnpack(ByteStream is) throws StreamException {
		long retval = 0;
		int bitShift = 0;
		byte v = 0;

		while (true) {
			v = is.readByte();
			// Each byte adds its low seven bits as the next 7-bit group; reading stops at the
			// first byte that has 0x80 set.
			retval |= ((long) (v & 0x7f) << (bitShift * 7));
			if ((v & 0x80) != 0)
				break;

			bitShift ++;
		}

		return retval;
	}

	public static int readInt(ByteStream file) throws StreamException {
		// Values above Integer.MAX_VALUE keep only their low 32 bits through the cast.
		return (int) uintUnpack(file);
	}
}
