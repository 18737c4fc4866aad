package com.jalnetec.nb.data;

import evridor.sdk.LocationFix;

/**
 * A GPS fix as the QA log's GPS fix records (ConfigLog.writeGpsFixInternal) take it: degrees in units of
 * 180 / 2^25, heading in units of 360 / 1024 and speed in quarter metres per second, as the other fix records pack them.
 */
public class GpsLocation {
    private double latitude, longitude, heading, horizontalVelocity;
    private long time;
    private int altitude, accuracy, fixMode, satelliteCount, timeToFix;

    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setHeading(double heading) { this.heading = heading; }
    public void setHorizontalVelocity(double horizontalVelocity) { this.horizontalVelocity = horizontalVelocity; }
    public void setTime(long time) { this.time = time; }
    public void setAltitude(int altitude) { this.altitude = altitude; }
    public void setAccuracy(int accuracy) { this.accuracy = accuracy; }

    public int getGpsTime() { return (int) time; }
    public int getLatitudeUnits() { return (int) (latitude / LocationFix.PIXEL_SCALE_FACTOR); }
    public int getLongitudeUnits() { return (int) (longitude / LocationFix.PIXEL_SCALE_FACTOR); }
    public int getHeadingUnits() { return (int) (heading / LocationFix.DEGREES_PER_TILE_UNIT); }
    public int getSpeedUnits() { return (int) (horizontalVelocity / LocationFix.QUARTER_FACTOR); }
    /** The accuracy is a circle: no axis angle, the same uncertainty along every axis. */
    public int getUncertaintyAngle() { return 0; }
    public int getUncertaintyAlong() { return accuracy; }
    public int getHorizontalUncertainty() { return accuracy; }
    public int getVerticalUncertainty() { return 0; }
    public int getAltitude() { return altitude; }
    public int getFixMode() { return fixMode; }
    public int getSatelliteCount() { return satelliteCount; }
    public int getTimeToFix() { return timeToFix; }
}
