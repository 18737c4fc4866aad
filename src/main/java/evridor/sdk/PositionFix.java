package evridor.sdk;

/**
 * Holds the location information of a position fix together with flags telling which of its values are valid.
 */
public class PositionFix {
	private double altitude = 0;
	private long gpsTime = 0;
	private double heading = 0;
	private double horizontalVelocity = 0;
	private double latitude = 0;
	private double longitude = 0;
	private int numberOfSatellites = 0;
	private int status = 0;
	/**
	 * Bit mask of the VALID_* flags saying which values hold real data. It starts at VALID_NONE,
	 * so a fresh fix's zeros claim nothing. Flags combine with OR, e.g. VALID_LATITUDE |
	 * VALID_LONGITUDE gives 0x3.
	 */
	private int valid = VALID_NONE;
	private int accuracy = 0;
	private int locationType = FIX_TYPE_UNDEFINED;
	private String provider;
	
	/**
	 * Indicates that the location fix is undefined.
	 */
	public static final int FIX_TYPE_UNDEFINED = 0;
	/**
	 * Indicates that the location fix is obtained from GPS.
	 */
	public static final int FIX_TYPE_GPS = 1;
	/**
	 * Indicates that the location fix is obtained from network.
	 */
	public static final int FIX_TYPE_NETWORK = 2;
	
	// PositionFix.Valid bit flag
	/**
	 * Valid flag: No fields are valid.
	 */
	public static final int VALID_NONE = 0x0;
	/**
	 * Valid flag: Latitude is valid.
	 */
	public static final int VALID_LATITUDE = 0x1;
	/**
	 * Valid flag: Longitude is valid.
	 */
	public static final int VALID_LONGITUDE = 0x2;
	/**
	 * Valid flag: Altitude is valid.
	 */
	public static final int VALID_ALTITUDE = 0x4;
	/**
	 * Valid flag: Heading is valid.
	 */
	public static final int VALID_HEADING = 0x8;
	/**
	 * Valid flag: HorizontalVelocity is valid.
	 */
	public static final int VALID_HORIZONTAL_VELOCITY = 0x10;
	/**
	 * Valid flag: UTCOffset is valid.
	 */
	public static final int VALID_UTC_OFFSET = 0x20;
	/**
	 * Valid flag: NumberOfSatellites is valid.
	 */
	public static final int VALID_SATELLITE_COUNT = 0x40;
	/**
	 * Valid flag: Accuracy is valid.
	 */
	public static final int VALID_ACCURACY = 0x80;
	/**
	 * Valid flag: GPSTime is valid.
	 */
	public static final int VALID_GPS_TIME = 0x100;
	/**
	 * Valid flag: Confidence is valid.
	 */
	public static final int VALID_CONFIDENCE = 0x200;
	
	/**
	 * Constructor to create a position fix object.
	 */
	public PositionFix() {
		// Only this constructor makes provider non-null by default.
		provider = "";
	}
	
	/**
	 * Constructor to create a position fix object from an existing position fix object.
	 * 
	 * @param other Position fix from which to create this object.
	 */
	public PositionFix(PositionFix other){
		// A null source leaves every field at its default. Unlike the no-argument constructor,
		// provider then stays null.
		if (other == null) {
			return;
		}
		
		altitude = other.getAltitude();
		gpsTime = other.getGpsTime();
		heading = other.getHeading();
		horizontalVelocity = other.getHorizontalVelocity();
		latitude = other.getLatitude();
		longitude = other.getLongitude();
		numberOfSatellites = other.getNumberOfSatellites();
		status = other.getStatus();
		// The mask is copied along with the values so the copy claims validity for exactly the
		// same fields as the source.
		valid = other.getValid();
		accuracy = other.getAccuracy();
		locationType = other.getLocationType();
		// The provider String is shared rather than duplicated, which is harmless because Strings
		// are immutable.
		provider = other.getProvider();
	}
	
	/**
	 * Gets the provider.
	 * 
	 * @return The provider information.
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * Gets the accuracy value in meters.
	 * 
	 * @return The accuracy value.
	 */
	public int getAccuracy() {
		return accuracy;
	}

	/**
	 * Gets the altitude value, in meters.
	 * 
	 * @return The altitude value.
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * Gets the GPS time associated with the position fix.
	 * 
	 * @return The GPS time value.
	 */
	public long getGpsTime() {
		return gpsTime;
	}

	/**
	 * Gets the heading value, in degrees.
	 * 
	 * @return The heading value.
	 */
	public double getHeading() {
		return heading;
	}

	/**
	 * Gets the horizontal velocity value, in meters/second.
	 * 
	 * @return The horizontal velocity value.
	 */
	public double getHorizontalVelocity() {
		return horizontalVelocity;
	}

	/**
	 * Gets the latitude of the position fix.
	 * 
	 * @return The latitude value, in degrees.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Gets the location type.
	 * 
	 * @return The location type.
	 */
	public int getLocationType() {
		return locationType;
	}

	/**
	 * Gets the longitude value of the position fix.
	 * 
	 * @return Longitude, in degrees.
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Gets the number of satellites associated with the position fix.
	 * 
	 * @return Number of satellites.
	 */
	public int getNumberOfSatellites() {
		return numberOfSatellites;
	}

	/**
	 * Gets the position fix status.
	 * 
	 * @return The status information.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Gets the valid flag for the position fix.
	 * 
	 * @return the valid flag.
	 */
	public int getValid() {
		return valid;
	}

	/**
	 * Sets the provider.
	 * 
	 * @param provider Information for the provider to be set.
	 */
	public void setProvider(String provider) {
		// Accepts null; getProvider then returns null.
		this.provider = provider;
	}

	/**
	 * Sets the accuracy value.
	 * 
	 * @param accuracy The accuracy value to be set, in meters.
	 */
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * Sets the altitude value.
	 * 
	 * @param altitude The altitude value to be set, in meters.
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * Sets the GPS time associated with the position fix.
	 * 
	 * @param gpsTime The GPS time value to be set.
	 */
	public void setGpsTime(long gpsTime) {
		this.gpsTime = gpsTime;
	}

	/**
	 * Sets the heading value.
	 * 
	 * @param heading The heading value to be set, in degrees.
	 */
	public void setHeading(double heading) {
		this.heading = heading;
	}

	/**
	 * Sets the horizontal velocity.
	 * 
	 * @param horizontalVelocity Horizontal velocity value, in meters/second.
	 */
	public void setHorizontalVelocity(double horizontalVelocity) {
		this.horizontalVelocity = horizontalVelocity;
	}

	/**
	 * Sets the latitude of the location.
	 * 
	 * @param latitude Latitude to be set, in degrees.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Sets the location type.
	 * 
	 * @param locationType The location type value to be set.
	 */
	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	/**
	 * Sets the longitude of the location.
	 * 
	 * @param longitude Longitude to be set, in degrees.
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Sets the number of satellites associated with the position fix.
	 * 
	 * @param numberOfSatellites Number of satellites value to be set.
	 */
	public void setNumberOfSatellites(int numberOfSatellites) {
		this.numberOfSatellites = numberOfSatellites;
	}

	/**
	 * Sets the status of the position fix.
	 * 
	 * @param status Position fix status value to be set.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Sets the valid value of the position fix.
	 * 
	 * @param valid The valid flag value to be set.
	 */
	public void setValid(int valid) {
		// Replaces the whole mask. The value setters never touch it, so whoever sets a value must
		// also set its bit here, and clear the bits of values that no longer apply.
		this.valid = valid;
	}
}
