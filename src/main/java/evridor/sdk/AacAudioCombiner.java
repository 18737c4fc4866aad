package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** Class for combining aac files.
 * 
 * Takes byte arrays and combines them in order.
 * 
 */
public class AacAudioCombiner {
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	
	/** Clears the stream. */
	public void clear() {
		// The buffer is recreated on the next combine, but getData returns null until then.
		buffer = null;
	}
	
	/** Combines incoming aac file with existing one. 
	 * 
	 * @param data The incoming aac.
	 * 
	 * @return True if successful, false otherwise.
	 */
	public boolean combine(byte[] data) {
		if(buffer == null) {
			buffer = new ByteArrayOutputStream();
		}
		
		//first time set outfile
		if(buffer.size() <= 0) {
			try {
				buffer.write(data);
				return true;
			} catch(Exception e) {
				System.out.println("Error: AACCombiner.combine(): first file");
				System.out.println(e.toString());
			}
			return false;
		}
		
		//copy in contents of stream
			
		ByteArrayInputStream fis = new ByteArrayInputStream(buffer.toByteArray());
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis1 = new DataInputStream(fis);

		DataInputStream dis2 = new DataInputStream(bis);
		boolean result = true;
		
		Mp4Reader first = new Mp4Reader();
		Mp4Reader second = new Mp4Reader();
		
		first.read(dis1);
		second.read(dis2);
		
		first.mvhdAtom.addDuration(second.mvhdAtom.getDuration());
		first.tkhdAtom.addDuration(second.tkhdAtom.getDuration());
		first.mdhdAtom.addDuration(second.mdhdAtom.getDuration());
		
		first.stsAtom.addSamples(second.stsAtom.getSampleCount());
		
		// sum totals the bytes added by the three table appends. The free atom below is shrunk by
		// the same amount.
		int sum = 0;
		//1 stsc
		sum += first.stscAtom.appendEntries(first.stcoAtom.getEntryCount(), second.stscAtom.getEntryCount(),
				second.stscAtom.getEntries());
		//2 stsz needs the data
		sum += first.stszAtom.appendFrames(second.stszAtom.getFrameCount(), second.stszAtom.getData());
		//3 stco, shifted by the size of the first mdat
		sum += first.stcoAtom.appendSamples(first.mdatAtom.getSize(), second.stcoAtom.getEntryCount(), second.stcoAtom.sampleSizes);
		
		
		//4 free - shrink by the bytes added to the tables
		int freeSize = first.freeAtom.getSize() - sum;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(first.freeAtom.getData());
		// Example: a free atom of 200 bytes with tables grown by 40 gives freeSize 160, which
		// keeps 152 data bytes after the 8-byte header. If the tables grew past freeSize - 8, this
		// array size is negative. The throw happens outside the try and leaves combine.
		byte[] newData = new byte[freeSize-8];
		try {
			bais.read(newData);			
		} catch(Exception e) {
			result = false;
			System.out.println("Error: AACCombiner.combind() : free");
			System.out.println(e.toString());
		}
		first.freeAtom.setSize(freeSize);
		first.freeAtom.setData(newData);
		
		//5 mdat - combined size without the second atom header (8 bytes)
		int mdatSize = first.mdatAtom.getSize() + second.mdatAtom.getSize() - 8;
		first.mdatAtom.setSize(mdatSize);
		
		// add data to first mdata = first.mdatData + second.mdatData
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		try {
			bos.write(first.mdatAtom.getData());
			bos.write(second.mdatAtom.getData());
			first.mdatAtom.setData(bos.toByteArray());
		}catch(Exception e) {
			result = false;
			System.out.println("Error: AACCombiner.combind() : mdat");
			System.out.println(e.toString());
		}
		// The merged file replaces the buffer even when an earlier step set result to false.
		buffer = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(buffer);
		
		first.writeHeaders(dos);
		
		try {		
			//write output
			dos.flush();
			dos.close();
			buffer.close();
		} catch(Exception e) {
			result = false;
			System.out.println("ERROR: AACCombiner.combind(): write to boas");
			System.out.println(e.toString());
		}
				
		return result;
	}
	
	/** Returns combined data. 
	 * 
	 * @return the combined data, or null after clear()
	 */
	public ByteArrayOutputStream getData() {
		return buffer;
	}
	
	public static DataOutputStream debugStream;	
}
