/*
 * Describes a position as a latitude, a longitude and a short type code that matches one of the
 * four TYPE constants.
 */
package evridor.sdk;

public interface PositionInfo{
	public static short TYPE_COARSE = 1;
	public static short TYPE_FINE = 2;
	public static short TYPE_CELL = 3;
	public static short TYPE_PASSIVE = 4;
    
    public double getLatitude();
    
    public double getLongitude();
    
    public short getType();

}
