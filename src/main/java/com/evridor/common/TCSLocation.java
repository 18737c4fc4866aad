/*
 * Holds one position fix together with a bitmask that marks which of its fields carry real data.
 * Values are filled through the setters, and the mask is kept in the valid field, which getValid
 * reads back. The mask is not updated by the value setters, so whoever fills a fix must call
 * setValid with the flags that match the fields they set. TCSWiFiProbes reads the mask to decide
 * which fields to copy into a probe.
 */
package com.evridor.common;

public class TCSLocation {

 	/**
 	 * The flags are distinct powers of two, so they combine with bitwise OR and are tested with
 	 * (valid & flag) > 0. For example, VALID_LATITUDE | VALID_LONGITUDE gives 3, which marks both
 	 * coordinates as usable.
 	 */
 	public static final int VALID_NONE = 0;
 	public static final int VALID_LATITUDE = 1;
 	public static final int VALID_LONGITUDE = 2;
 	public static final int VALID_ALTITUDE = 4;
 	public static final int VALID_HEADING = 8;
 	public static final int VALID_HORIZONTAL_VELOCITY = 16;
 	public static final int VALID_UTC_OFFSET = 32;
 	public static final int VALID_SATELLITE_COUNT = 64;
 	public static final int VALID_ACCURACY = 128;
 		
    private double altitude;
    private long gpsTime;
    private double heading;
    private double horizontalVelocity;
    private double latitude;
    private double longitude;
    private int numberOfSatellites;
    private int status;
    /**
     * Bitmask of VALID_* flags that says which fields are meaningful, for example 131 for
     * latitude, longitude and accuracy.
     */
    private int valid;
    private int accuracy;
       
    
    public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * Every field starts at zero and valid is VALID_NONE, so no field counts as usable until
	 * setValid is called.
	 */
	public TCSLocation(){
        this.altitude = 0;
        this.gpsTime = 0;
        this.heading = 0;
        this.horizontalVelocity = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.numberOfSatellites = 0;
        this.status = 0;
        this.valid=0;
        this.accuracy = 0;
    }
    
    /**
     * Copies every field, including the mask. A null source leaves all fields at Java's default of
     * zero, which matches the no-argument constructor.
     */
    public TCSLocation(TCSLocation loc){
        if(loc!=null){
            this.altitude = loc.getAltitude();
            this.gpsTime = loc.getGpsTime();
            this.heading = loc.getHeading();
            this.horizontalVelocity = loc.getHorizontalVelocity();
            this.latitude = loc.getLatitude();
            this.longitude = loc.getLongitude();
            this.numberOfSatellites = loc.getNumberOfSatellites();
            this.status = loc.getStatus();
            this.valid=loc.getValid();
            this.accuracy = loc.getAccuracy();           
        }
    }
    
        
    public double getAltitude() {
        return altitude;
    }

    public long getGpsTime() {
        return gpsTime;
    }

    public double getHeading() {
        return heading;
    }

    public double getHorizontalVelocity() {
        return horizontalVelocity;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getNumberOfSatellites() {
        return numberOfSatellites;
    }

    public int getStatus() {
        return status;
    }

    public int getValid() {
        return valid;
    }
    
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setHorizontalVelocity(double horizontalVelocity) {
        this.horizontalVelocity = horizontalVelocity;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationType(int locationType) {
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNumberOfSatellites(int numberOfSatellites) {
        this.numberOfSatellites = numberOfSatellites;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Replaces the whole mask rather than adding bits, so include every flag that should stay set.
     */
    public void setValid(int valid) {
        this.valid = valid;
    }   
}
