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
		
		Mp4Reader m1 = new Mp4Reader();
		Mp4Reader m2 = new Mp4Reader();
		
		m1.read(dis1);
		m2.read(dis2);
		
		m1.mvhdAtom.addDuration(m2.mvhdAtom.getDuration());
		m1.tkhdAtom.addDuration(m2.tkhdAtom.getDuration());
		m1.mdhdAtom.addDuration(m2.mdhdAtom.getDuration());
		
		m1.stsAtom.addSamples(m2.stsAtom.getSampleCount());
		
		// sum totals the bytes added by the three table appends. The free atom below is shrunk by
		// the same amount.
		int sum = 0;
		//1 stsc
		sum += m1.stscAtom.appendEntries(m1.stcoAtom.getEntryCount(), m2.stscAtom.getEntryCount(),
				m2.stscAtom.getEntries());
		//2 stsz needs the data
		sum += m1.stszAtom.appendFrames(m2.stszAtom.getFrameCount(), m2.stszAtom.getData());
		//3 stco, shifted by the size of the first mdat
		sum += m1.stcoAtom.appendSamples(m1.mdatAtom.getSize(), m2.stcoAtom.getEntryCount(), m2.stcoAtom.sampleSizes);
		
		
		//4 free - shrink by the bytes added to the tables
		int freeSize = m1.freeAtom.getSize() - sum;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(m1.freeAtom.getData());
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
		m1.freeAtom.setSize(freeSize);
		m1.freeAtom.setData(newData);
		
		//5 mdat - combined size without the second atom header (8 bytes)
		int mdatSize = m1.mdatAtom.getSize() + m2.mdatAtom.getSize() - 8;
		m1.mdatAtom.setSize(mdatSize);
		
		// add data to m1 mdata = m1.mdatData + m2.mdatData
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		try {
			bos.write(m1.mdatAtom.getData());
			bos.write(m2.mdatAtom.getData());
			m1.mdatAtom.setData(bos.toByteArray());
		}catch(Exception e) {
			result = false;
			System.out.println("Error: AACCombiner.combind() : mdat");
			System.out.println(e.toString());
		}
		// The merged file replaces the buffer even when an earlier step set result to false.
		buffer = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(buffer);
		
		m1.writeHeaders(dos);
		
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
