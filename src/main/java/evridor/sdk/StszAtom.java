/*
 * An atom holding a table of 4-byte per-frame entries. readData loads the sample size, version and
 * frame count, then count*4 entry bytes. appendFrames grows the atom and appends more entry bytes.
 * write emits size, name, the three ints and the entries in the same order that readData reads
 * them.
 */
package evridor.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class StszAtom extends Atom {
	private int frameCount = 0;
	
	private int sampleSize;
	private int version;
	
	private static  int frameEntrySize = 4;
	
	public StszAtom(int aSize, String aName) {
		
		super(aSize, aName);
	}

	
	public int getFrameCount() {
        return frameCount;
    }


	@Override
	public void readData(DataInputStream dataIn) {
		try {
			sampleSize = dataIn.readInt();
			version = dataIn.readInt();
			int count = dataIn.readInt();
			// A negative or oversized count is rejected before allocating. For example, a count of
			// 1,000,000 in a 100-byte atom exceeds 25 and fails instead of reserving 4 MB.
			if (count < 0 || count > size / frameEntrySize) {
				throw new IOException("Invalid frame count: " + count);
			}
			frameCount = count;
			data = new byte[frameCount * frameEntrySize];
			dataIn.readFully(data);
		} catch(Exception e) {
			System.out.println("Error: StszAtom.readAtom()");
			System.out.println(e.toString());
			throw new RuntimeException(e);
		}
	}
	
	public int appendFrames(int frames, byte []moreData) {
		int ret;
		
		// Returns the number of bytes added, so 3 frames give 12. moreData is appended as given.
		ret = frameEntrySize * frames;
		
		growSize(ret);
		frameCount += frames;
		
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		
		try {
			l_out.write(data);
			l_out.write(moreData);
			
			data = l_out.toByteArray();
		} catch(Exception e) {
			System.out.println("Error: StszAtom.updateFrames()");
			System.out.println(e.toString());
		}
		
		return ret;
	}

	
	@Override
	public void write(DataOutputStream dataOut) {
		try {
			dataOut.writeInt(size);
			dataOut.write(name.getBytes());
			dataOut.writeInt(sampleSize);
			dataOut.writeInt(version);
			dataOut.writeInt(frameCount);
			dataOut.write(data);
		} catch(Exception e) {
			System.out.println("Error: StszAtom.writeAtom()");
			System.out.println(e.toString());
			throw new RuntimeException(e);
		}
	}
	
	public void setFrameCount(int value) {
        frameCount = value;
    }
}
