package com.jalnetec.nb.data;

/**
 * A position with the heading and time of its fix; searches send only its coordinates.
 */
public class TimedGeoPoint extends LatLon {
    public TimedGeoPoint(double latitude, double longitude, int heading, long time) {
        super(latitude, longitude);
    }
}
