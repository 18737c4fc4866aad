/*
 * The abstract base shared by KeyRoute and MyRoute: identity, path points, traffic state, times in
 * minutes, an audio report and two bounding corners.
 */
package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;

import java.util.List;

/**
 * A route as the server sends it; travel times are in minutes.
 */
public abstract class Route extends DataObject implements IIdentifiable<Integer> {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String name;
    public List<Point> points;
    /**
     * Starts as STALE, so a route without a status from the server still has a state.
     */
    public RouteStatus routeStatus = RouteStatus.STALE;
    /**
     * The zero defaults keep the times and the incident count non-null when the JSON omits them.
     */
    public Float normalTravelTime = 0f;
    public Float travelTime = 0f;
    public Integer incidentCount = 0;
    public String audioReportUrl;
    public String audioTranscript;
    public Point boundingCoordinate1;
    public Point boundingCoordinate2;

    @Override
    public Integer getId() {
        return id;
    }
}
