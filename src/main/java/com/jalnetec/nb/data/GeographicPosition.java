/*
 * Position for a request that reports kind 4 with coordinates and accuracy fixed at construction;
 * its time starts at 0 until setTime runs.
 */
package com.jalnetec.nb.data;

import evridor.sdk.PositionInfo;

/**
 * A position of kind 4 for a request: latitude, longitude and accuracy in metres.
 */
public class GeographicPosition implements PositionInfo {
    private double latitude, longitude;
    private int accuracy;
    private long time;

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    public GeographicPosition(double latitude, double longitude, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public int getAccuracy() { return accuracy; }

    /**
     * Fixed kind; NetworkPosition returns 3 from the same method.
     */
    public short getType() { return 4; }
}
