/*
 * Inverts bytes by XOR with 0xff, either in place over a range or into a new array. Applying it
 * twice restores the input; for example, 0x0f becomes 0xf0 and back.
 */
package com.jalnetec.tps;

public class XorUtil {
	
	public static void xorInPlace (byte[] arr) {
		xorRange(arr, 0, arr.length);
	}
	
	public static byte[] xorCopy (byte[] input) {
		byte[] result = new byte[input.length];
		for (int i = 0; i < input.length; i ++)
			result[i] = (byte) (input[i] ^ 0xff);
		return result;
	}
	
	public static void xorRange (byte[] arr, int offset, int count) {
		for (int i = 0; i < count; i ++)
			arr[offset + i] ^= 0xff;
	}
}
