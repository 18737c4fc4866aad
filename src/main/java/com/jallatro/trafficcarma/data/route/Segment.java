/*
 * One stretch of a route with its points, incidents, closure, traffic state and times;
 * KeyRouteSegment extends it.
 */
package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.incident.Incident;

import java.util.List;

public class Segment extends DataObject {
    private static final long serialVersionUID = 1L;

    public String description;
    public List<Point> points;
    public List<Incident> incidents;
    public boolean isClosed;
    /**
     * The defaults match Route: a STALE state and zero counts and times when the JSON omits them.
     */
    public RouteStatus routeStatus = RouteStatus.STALE;
    public Integer incidentCount = 0;
    public boolean selected;
    public Float speedPercent = 0f;
    public Float normalTravelTime = 0f;
    public Float travelTime = 0f;
}
