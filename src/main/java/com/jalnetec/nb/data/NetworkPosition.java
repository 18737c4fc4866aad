/*
 * Position for a request that reports kind 3 with coordinates and accuracy fixed at construction,
 * plus a source-type string that stays null until set.
 */
package com.jalnetec.nb.data;

import evridor.sdk.PositionInfo;

/**
 * A position of kind 3 for a request: latitude, longitude and accuracy in metres.
 */
public class NetworkPosition implements PositionInfo {
    private double latitude, longitude;
    private int accuracy;
    private String sourceType;

    public String getSourceType() { return sourceType; }

    public void setSourceType(String sourceType) { this.sourceType = sourceType; }

    public NetworkPosition(double latitude, double longitude, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public int getAccuracy() { return accuracy; }

    /**
     * Fixed kind; GeographicPosition returns 4 from the same method.
     */
    public short getType() { return 3; }
}
