package com.jalnetec.nb.data;

import evridor.sdk.BaseListener;

/**
 * A point the route reply gives by latitude and longitude (extent corners, label point): an exact
 * position, so of kind 2.
 */
public class LatLon implements BaseListener {
    private final double latitude, longitude;

    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public short getType() { return TYPE_FINE; }
}
