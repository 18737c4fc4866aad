/*
 * Traffic figures for one route, each defaulting to zero and the status to STALE.
 */
package com.jallatro.mapcommon.common.routes;

public class RouteTraffic {
    public RouteStatus status = RouteStatus.STALE;
    public Float travelTime = 0f;
    public Float normalTravelTime = 0f;
    /** Minutes. */
    public Float delay = 0f;
    /** Miles. */
    public Double distance = 0.0;
    public Integer incidentCount = 0;
}
