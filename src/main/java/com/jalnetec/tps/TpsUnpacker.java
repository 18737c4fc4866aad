/*
 * Decodes a packed byte stream into a TpsNode tree. The stream holds a template count n, then n
 * two-bit retain flags, then n template ids resolved through the TemplateSource. After those comes
 * one attribute value block for each slot the resulting document reports. Each unpack call uses a
 * fresh instance, and parseDocument must run before getRoot. Stream and unpack errors pass through
 * unchanged, while any other failure becomes MalformedDocumentError.
 */
package com.jalnetec.tps;

import com.jalnetec.util.stream.ByteArrayByteStream;
import com.jalnetec.util.stream.ByteStream;
import com.jalnetec.util.stream.StreamException;

import evridor.sdk.DebugLog2;
import evridor.sdk.LogFlags;

public class TpsUnpacker {
	
	private TpsDocument document;

	private TemplateSource templates;
	
	private TpsUnpacker(TemplateSource templates) {
		this.templates = templates;
	}

	public static TpsNode unpack(TemplateSource source, byte[] data) throws StreamException, UnpackError {
		return unpack(source, new ByteArrayByteStream(data));
	}

	public static TpsNode unpack(TemplateSource source, ByteStream is) throws StreamException, UnpackError {
		TpsUnpacker unpacker = new TpsUnpacker(source);
		unpacker.parseDocument(is);
		return unpacker.getRoot();
	}

	private void parseDocument(ByteStream dis) throws StreamException, UnpackError {
		try{
			int nTemplate = readCount(dis);
			// A count below one is rejected before any flags are read.
			if (nTemplate < 1)
				throw new MalformedDocumentError();
	
			// Flags come before ids in the stream, and both arrays hold nTemplate entries.
			int[] retainFlags = readBitPairs(dis, nTemplate);
			DistanceUnit[] templates = readTemplates(dis, nTemplate);
			this.document = new TpsDocument(retainFlags, templates);
			readAttributes(dis, this.document.getAttrValueCount());
		}catch(StreamException iex){
			throw iex;
		}catch (UnpackError error) {
			throw error;
		}catch(Exception ex){
			if (LogFlags.DEBUG) {
				// The original exception is only logged when debug logging is on; the caller sees
				// MalformedDocumentError.
				DebugLog2.logExceptionLevel(ex, 4611686018427387904L, (byte) 2);
			}
			throw new MalformedDocumentError();
		}
	}

	private TpsNode getRoot() {
		return document.getRootNode();
	}
	
	private int readCount(ByteStream is) throws StreamException {
		return readInt(is);
	}

	private DistanceUnit[] readTemplates(ByteStream is, int n) throws StreamException, UnpackError {
		// storage grows with the entries actually read, up to n
		DistanceUnit[] result = new DistanceUnit[Math.min(n, 64)];
		
		for (int i = 0; i < n; i++) {
			int id = readInt(is);
			DistanceUnit unit = templates.templateById(id);
			// An id the source does not know stops the read with MissingTemplateError, before any
			// later ids are read.
			if (unit == null)
				throw new MissingTemplateError();
			// Growth example for n=200: the array goes from 64 to 128 at i=64, then to 200 at
			// i=128, so it always ends with exactly n slots.
			if (i >= result.length) {
				DistanceUnit[] larger = new DistanceUnit[grownSize(result.length, i + 1, n)];
				System.arraycopy(result, 0, larger, 0, result.length);
				result = larger;
			}
			result[i] = unit;
		}
		return result;
	}

	private static int grownSize(int current, int required, int max) {
		// Doubles the size, but jumps straight to max once doubling would pass it, and never
		// returns less than required.
		int size = current > max / 2 ? max : current * 2;
		return Math.max(required, size);
	}

	// each byte holds up to four 2-bit values, read from the low bits upwards
	private int[] readBitPairs(ByteStream is, int n) throws StreamException {
		// storage grows with the bytes actually read, up to n
		int[] result = new int[Math.min(n, 64)];
		
		byte c = 0;
		for (int count = 0; count < n; count += 4) {
			c = is.readByte();
			// Each byte carries four values, so n=6 reads two bytes, giving four values and then
			// two.
			int toSeek = n - count > 4 ? 4 : n - count;
			if (count + toSeek > result.length) {
				int[] larger = new int[grownSize(result.length, count + toSeek, n)];
				System.arraycopy(result, 0, larger, 0, result.length);
				result = larger;
			}
			
			// The first value of each byte comes from bits 6 and 7 (j=3). Within a pair the lower
			// bit becomes the value's high bit, so bit 6 set and bit 7 clear gives 2. A final
			// partial byte uses only its top pairs.
			for (int j = 3; j >= 4 - toSeek; j--) {
				int first = ((c >>> (j * 2)) & 0x01);
				int second = ((c >>> (j * 2 + 1)) & 0x01);
				int combined = (first << 1) | second;
				result[count + 3 - j] = combined;
			}
		}
		
		return result;
	}
	
	private boolean isObfuscated() {
		// This template-source flag decides whether attribute blocks are stored with every bit
		// inverted.
		return this.templates.hasFlag("obsecurity");
	}
	
	private void readAttributes(ByteStream is, int n) throws StreamException {
		BlockReader reader = createReader(is);
		byte[][] values = new byte[n][];
		// Reads one entry per attribute slot in stream order; the array reaches the document only
		// after every entry is read.
		for (int i = 0; i < values.length; i++) {
			values[i] = reader.readEntry();
		}
		document.setAttrValues(values);
	}
	
	private BlockReader createReader (ByteStream is) {
		// XorReader inverts each block's bits after reading it.
		if (isObfuscated())
			return new XorReader(is);
		return new BlockReader(is); 
	}
	
	private int readInt(ByteStream readInt) throws StreamException {
		// Counts and ids are variable-length integers cut to int.
		return PackUtil.readInt(readInt);
	}
	
}
