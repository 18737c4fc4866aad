package com.jallatro.mapcommon.common.routes;

import android.location.Location;

/**
 * A position matched onto a route: the segment and the point nearest to it.
 */
public class LocationOnRoute {
    public Location location = new Location("");
    public float bearing;
    public MyRoute route;
    public int segmentIndex;
    public int pointIndex;
    public Location point = new Location("");
    public double distance;
    public Location turnLocation;

    public LocationOnRoute() {
    }

    public LocationOnRoute(Location location, int heading, MyRoute route) {
        this.location = location;
        this.bearing = heading;
        this.route = route;
    }

}
