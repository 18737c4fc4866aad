/*
 * Binary payload that also offers indexed access to PlaceItem entries and their count.
 */
package evridor.sdk;

public interface SyncItemSource extends BinaryPayload {

	
	public PlaceItem getItemAt(int i);
	
	public int getItemCount();
	
}
