package com.evridor.navigation.data;

import com.evridor.common.data.Place;
import com.evridor.common.data.RouteOptions;

/** A place on the trip, the route options to reach it, and whether the trip stops there. */
public class WayPoint {
    private final Place place;
    private final RouteOptions routeOptions;
    private final boolean stopPoint;

    public WayPoint(Place place, boolean stopPoint, RouteOptions routeOptions) {
        this.place = place;
        this.routeOptions = routeOptions;
        this.stopPoint = stopPoint;
    }

    public Place getPlace() {
        return place;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public boolean getIsStopPoint() {
        return stopPoint;
    }
}
