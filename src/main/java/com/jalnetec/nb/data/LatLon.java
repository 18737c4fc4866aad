package com.jalnetec.nb.data;

import evridor.sdk.BaseListener;

/**
 * A point given by latitude and longitude (route extent corners, label point, search centers): of
 * kind 1, the kind PositionSerializer writes as a point (kind 2 is a GPS fix).
 */
public class LatLon implements BaseListener {
    private final double latitude, longitude;

    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public short getType() { return TYPE_COARSE; }
}
