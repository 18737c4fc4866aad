/*
 * Read-only indexed view over named byte blobs, where each Entry pairs a name with its bytes and a
 * compressed flag.
 */
package evridor.sdk;

public interface BinaryStore {
	
	public int getCount();
	
	public Entry getEntryAt(int i);
	
	public class Entry {
		public final String name;
		/**
		 * Being final fixes only the array reference; the array contents can still be changed, and
		 * the constructor keeps the caller's array as given.
		 */
		public final byte[] bytes;
		public final boolean compressed;
		public Entry(String name,byte[] bytes,boolean compressed) {
			this.name = name;
			this.bytes = bytes;
			this.compressed = compressed;
		}
	}
}
