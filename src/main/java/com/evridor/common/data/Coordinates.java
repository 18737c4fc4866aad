package com.evridor.common.data;

/**
 * The Coordinates class represents a geographic coordinate with latitude and longitude (in decimal degree). <br>
 * Coordinates are specified in the WGS84 datum.
 */
public class Coordinates
{
	/**
	 * This marks "not set". It lies outside both valid ranges, so isValid() is false for
	 * default-constructed coordinates.
	 */
	public static final double INVALID = -999;

	// coordinate boundaries
	public static final double	MIN_LATITUDE	= -90;
	public static final double	MAX_LATITUDE	= 90;
	public static final double	MIN_LONGITUDE	= -180;
	public static final double	MAX_LONGITUDE	= 180;
	
	/**
	 * These fields are package-private so that BoundingBox can read them directly.
	 */
	double latitude, longitude;

	/**
	 * Constructs a Coordinate object with the default latitude and longitude
	 * <BR>
	 * The default latitude or longitude of this coordinates for constructing Coordinates with 
	 * Coordinates() constructor is -999.
	 * 
	 */
	public Coordinates()
	{
		latitude = INVALID;
		longitude = INVALID;
	}
	
	/**
	 * Constructs a Coordinate object with specified latitude and longitude
	 * <BR>
	 * 
	 * @param lat latitude of the coordinates
	 * @param lon longitude of the coordinates
	 */
	public Coordinates(double lat, double lon)
	{
		// There is no range check here. Out-of-range values are stored, and only isValid() reveals
		// them.
		this.latitude = lat;
		this.longitude = lon;
	}
	
	/**
	 * Checks to see if the specified coordinates has same latitude and longitude as this coordinates.
	 * @param c the specified coordinates to compare
	 * @return true if the specified coordinates has same latitude and longitude as this coordinates, false otherwise.
	 *  
	 */
	public boolean equal(Coordinates c)
    {
        // This compares exact doubles with no tolerance. The argument must be non-null, since it
        // is dereferenced directly.
        return (this.latitude == c.latitude && this.longitude == c.longitude);
    }
	
	/**
	 * Returns the latitude of this coordinates.
	 * 
	 * @return the latitude value in decimal degrees.
	 *  
	 */
	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * Returns the longitude of this coordinates.
	 * 
	 * @return the longitude value in decimal degrees.
	 *  
	 */
	public double getLongitude()
	{
		return longitude;
	}

	/**
     * Checks if the coordinates is valid geographic point, which has latitude and longitude within the valid range of [-90, 90] and [-180, 180].
     * 
     * @return true if this coordinates is valid, otherwise returns false.
     */
    public boolean isValid()
    {
    	// The ranges are inclusive, so the poles and ±180 count as valid. A NaN fails every
    	// comparison and gives false.
    	return (MIN_LATITUDE <= this.latitude && this.latitude <= MAX_LATITUDE && MIN_LONGITUDE <= this.longitude && this.longitude <= MAX_LONGITUDE);
    }

	/**
	 * Sets the latitude of this coordinates.
	 * 
	 * @param lat the latitude value in decimal degrees.
	 *  
	 */
    public void setLatitude(double lat)
	{
		latitude = lat;
	}
	
	/**
	 * Sets the longitude of this coordinates.
	 * 
	 * @param lon the longitude value in decimal degrees.
	 *  
	 */
	public void setLongitude(double lon)
	{
		longitude = lon;
	}

	public Coordinates copy()
	{
		return new Coordinates(latitude, longitude);
	}
}
