/*
 * A route's geometry as points and segments, its traffic state (STALE, zero times and incidents by
 * default), audio report and two bounding corner locations.
 */
package com.jallatro.mapcommon.common.routes;

import android.location.Location;

import java.util.List;

public class Route {
    public Integer id;
    public String name;
    public List<Location> points;
    public List<Segment> segments;
    public RouteStatus routeStatus = RouteStatus.STALE;
    public Float travelTime = 0f;
    public Float normalTravelTime = 0f;
    public Integer incidentCount = 0;
    public String audioReportUrl;
    public String audioTranscript;
    public Location boundingCoordinate1;
    public Location boundingCoordinate2;

    public Integer getId() {
        return id;
    }
}
