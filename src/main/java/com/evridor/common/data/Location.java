package com.evridor.common.data;

/**
 * Define a map location
 */
public class Location
{
    /**
     * init the different params
     */
    public Location()
    {
        // Every field starts at zero, so valid is VALID_NONE and no field is flagged as usable.
        altitude = 0;
        gpsTime = 0;
        heading = 0;
        horizontalVelocity = 0;
        latitude = 0;
        longitude = 0;
        numberOfSatellites = 0;
        status = 0;
        valid = 0x0000;
        accuracy = 0 ;
        locationType = 0;
    }
    /**
     * bits of the valid mask
     */
    public static final int VALID_NONE          = 0x0000;
    public static final int VALID_LATITUDE         = 0x0001;
    public static final int VALID_LONGITUDE        = 0x0002;
    public static final int VALID_ALTITUDE         = 0x0004;
    public static final int VALID_HEADING          = 0x0008;
    public static final int VALID_HORIZONTAL_VELOCITY = 0x0010;
    public static final int VALID_ACCURACY            = 0x0040;
    public static final int VALID_UTC_OFFSET          = 0x0400;
    public static final int VALID_SATELLITE_COUNT     = 0x10000;

    public static final int FIX_TYPE_UNDEFINED = 0x00;
    public static final int FIX_TYPE_GPS       = 0x01;
    public static final int FIX_TYPE_NETWORK   = 0x02;
    /**
     * Seconds between the Unix epoch and the GPS epoch that gpsTime counts from. A platform time
     * of 315964800000 ms becomes gpsTime 0.
     */
    private static final long GPS_EPOCH_OFFSET = 315964800L;

    private int valid;           //Valid mask
    private double latitude;        //Latitude in Degrees
    private double longitude;       //Longitude in Degrees
    private double altitude;        //Altitude in Metres
    private double heading;         //Heading in Degrees
    private double horizontalVelocity; //Horizontal Velocity in Metres/Second
    private int numberOfSatellites;      //Number of Satellites used
    private int accuracy;           //accuracy
    private long gpsTime;          //current time in seconds since Jan. 6, 1980
    private int status;               //status code
    private int locationType;         //the location type


    /**
     * Sets the altitude of this location.
     */
    public void setAltitude(double altitude)
    {
        this.altitude = altitude;
    }
    /**
     * set the accuracy
     * @param accuracy
     */
    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Set when gps is fixed
     * @param gpsTime
     */
    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }
    /**
     * Set the heading direction in degrees
     * @param heading
     */
    public void setHeading(double heading)
    {
        this.heading = heading;
    }

    /**
     * Set the current horizontal velocity
     * @param horizontalVelocity
     */
    public void setHorizontalVelocity(double horizontalVelocity)
    {
        this.horizontalVelocity = horizontalVelocity;
    }

    /**
     * Set the valid mask
     * @param valid
     */
    public void setValid(int valid)
    {
        // Replaces the whole mask. Callers that add one field must OR in its bit themselves.
        this.valid = valid;
    }
    /**
     * Set the current latitude in Degrees
     * @param latitude
     */
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    /**
     * set the Longitude in Degrees
     * @param longitude
     */
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    /**
     * Set the number of satellites used
     * @param numberOfSatellites
     */
    public void setNumberOfSatellites(int numberOfSatellites)
    {
        this.numberOfSatellites = numberOfSatellites;
    }
    /**
     * Set the Status
     * @param status
     */
    public void setStatus(int status)
    {
        this.status = status;
    }


    /**
     * Gets the altitude of this location.
     */
    public double getAltitude()
    {
        return altitude;
    }

    /**
     * @see setGpsTime
     * @return
     */
    public long getGpsTime() {
        return gpsTime;
    }

    /**
     * @see setLongitude
     * @return
     */
    public double getLongitude()
    {
        return longitude;
    }

    /**
     * @see setLocationType
     * @return
     */
    public int getLocationType()
    {
        return locationType;
    }
    /**
     * Set the location type
     * @param locationType
     */
    public void setLocationType(int locationType)
    {
        this.locationType = locationType;
    }




    /**
     * Create a new object using a platform specific location
     * @param location The location to use
     */
    public Location(android.location.Location location)
    {
        // A null source leaves every field at its Java default of zero, including a valid mask of
        // 0.
        if (location == null)
        {
            return;
        }
        status = 0;
        valid = 0;

        // Every platform fix is tagged as GPS, whatever provider produced it. Latitude and
        // longitude are always flagged valid.
        locationType = FIX_TYPE_GPS;
        latitude = location.getLatitude();
        valid |= VALID_LATITUDE;
        longitude = location.getLongitude();
        valid |= VALID_LONGITUDE;

        if (location.hasAccuracy()) {
            // The cast truncates toward zero, so an accuracy of 7.9 becomes 7.
            accuracy = (int) location.getAccuracy();
            valid |= VALID_ACCURACY;
        }
        else {
            accuracy = 0;
        }

        if (location.hasAltitude()) {
            altitude = location.getAltitude();
            valid |= VALID_ALTITUDE;
        }

        if (location.hasBearing()) {
            // A bearing is copied and VALID_HEADING is set. Without a
            // bearing, the heading is -999.
            heading = location.getBearing();
            valid |= VALID_HEADING;
        }
        else {
            heading = -999;
        }

        // When there is no speed, horizontalVelocity stays 0 and its bit stays clear, so check the
        // mask before using it. Altitude works the same way.
        if (location.hasSpeed()) {
            horizontalVelocity = location.getSpeed();
            valid |= VALID_HORIZONTAL_VELOCITY;
        }

        if (location.getTime() > 0) {
            // Milliseconds are first reduced to whole seconds, then rebased. The time's validity
            // is flagged with VALID_UTC_OFFSET. The satellite count is never set here.
            gpsTime = location.getTime() / 1000 - GPS_EPOCH_OFFSET;
            valid |= VALID_UTC_OFFSET;
        }
    }

    /**
     * Create a new object as a copy of another location
     * @param location the new location to copy from
     */
    public Location(Location location)
    {
        // A null source gives the same all-zero location as the no-argument constructor.
        if (location != null)
        {
            this.altitude =location.getAltitude();
            this.gpsTime = location.getGpsTime();
            this.heading = location.getHeading();
            this.horizontalVelocity = location.getHorizontalVelocity();
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.numberOfSatellites = location.getNumberOfSatellites();
            this.status = location.getStatus();
            this.valid = location.getValid();
            this.accuracy = location.getAccuracy();
            this.locationType = location.getLocationType();
        }
    }

    /**
     * Gets the heading direction in degrees.
     */
    public double getHeading()
    {
        return heading;
    }

    /**
     * Gets the valid mask
     */
    public int getValid()
    {
        return valid;
    }

    /**
     * count the number of satellites used
     * @return number of satellites used
     */
    public int getNumberOfSatellites()
    {
        return numberOfSatellites;
    }
    /**
     * Gets the current Latitude in Degrees
     */
    public double getLatitude()
    {
        return latitude;
    }
    /**
     * Gets the Status
     * @return
     */
    public int getStatus()
    {
        return status;
    }
    /**
     * @see setHorizontalVelocity
     * @return the horizontal velocity
     */
    public double getHorizontalVelocity()
    {
        return horizontalVelocity;
    }
    /**
     * get the accuracy
     * @return
     */
    public int getAccuracy() {
        return accuracy;
    }
}
