/*
 * One stretch of a route with its points, incidents, closure flag and traffic figures. Flags start
 * false, numbers zero and status STALE.
 */
package com.jallatro.mapcommon.common.routes;

import android.location.Location;

import com.jallatro.mapcommon.common.incident.Incident;

import java.util.List;

public class Segment {
    public String description;
    public List<Location> points;
    public List<Incident> incidents;
    public Boolean isClosed = false;
    public RouteStatus routeStatus = RouteStatus.STALE;
    public Integer incidentCount = 0;
    public Boolean selected = false;
    public Float speedPercent = 0f;
    public Float normalTravelTime = 0f;
    public Float travelTime = 0f;
}
