package com.jalnetec.nb.data;

import evridor.sdk.LocationFix;

/**
 * A GPS fix as the QA log's GPS fix records (ConfigLog.writeGpsFixInternal) and the Wi-Fi probes take it (also
 * called LocationData, ProbeLocation): the getters give degrees in units of 180 / 2^25, heading in units of
 * 360 / 1024 and speed in quarter metres per second, as the other fix records pack them.
 */
public class GpsLocation {
    private double latitude, longitude, heading, horizontalVelocity;
    private long time;
    private double uncertaintyAngle, uncertaintyPerpendicular, verticalUncertainty;
    private int altitude, accuracy, valid, fixMode, satelliteCount, timeToFix;

    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setHeading(double heading) { this.heading = heading; }
    public void setHorizontalVelocity(double horizontalVelocity) { this.horizontalVelocity = horizontalVelocity; }
    public void setTime(long time) { this.time = time; }
    public void setAltitude(int altitude) { this.altitude = altitude; }
    public void setAccuracy(int accuracy) { this.accuracy = accuracy; }
    public void setUncertaintyAngle(double angle) { this.uncertaintyAngle = angle; }
    public void setUncertaintyPerpendicular(double perpendicular) { this.uncertaintyPerpendicular = perpendicular; }
    public void setVerticalUncertainty(double vertical) { this.verticalUncertainty = vertical; }
    public void setValid(int valid) { this.valid = valid; }

    public int getGpsTime() { return (int) time; }
    public int getLatitudeUnits() { return (int) (latitude / LocationFix.PIXEL_SCALE_FACTOR); }
    public int getLongitudeUnits() { return (int) (longitude / LocationFix.PIXEL_SCALE_FACTOR); }
    public int getHeadingUnits() { return (int) (heading / LocationFix.DEGREES_PER_TILE_UNIT); }
    public int getSpeedUnits() { return (int) (horizontalVelocity / LocationFix.QUARTER_FACTOR); }
    /** The accuracy is the horizontal uncertainty along the axis at the uncertainty angle. */
    public int getUncertaintyAngle() { return (int) uncertaintyAngle; }
    public int getUncertaintyAlong() { return accuracy; }
    public int getHorizontalUncertainty() { return accuracy; }
    public int getVerticalUncertainty() { return (int) verticalUncertainty; }
    public int getAltitude() { return altitude; }
    public int getFixMode() { return fixMode; }
    public int getSatelliteCount() { return satelliteCount; }
    public int getTimeToFix() { return timeToFix; }

    /** This probe as a location fix (degrees, m/s), the form the analytics trackers take. */
    public LocationFix toFix() {
        GpsFix fix = new GpsFix();
        fix.setLatitude(latitude); fix.setLongitude(longitude); fix.setHeading(heading); fix.setSpeed(horizontalVelocity);
        fix.setTime(time); fix.setAltitude(altitude); fix.setHorizontalAccuracy(accuracy); fix.setValid(valid);
        return fix;
    }
}
