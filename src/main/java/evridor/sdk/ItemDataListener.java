/*
 * Listener that supplies speed and heading data and receives location updates with a direction
 * flag.
 */
package evridor.sdk;

public interface ItemDataListener {
	
	public SpeedHeading getData();

	public void onItemUpdate(LocationFix lastLocation, boolean isClockwise);
	
}
