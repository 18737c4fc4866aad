package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;

import java.util.List;

/**
 * A user's saved part of a key route: its visible segments under a name of their own.
 */
public class UserState extends DataObject implements IIdentifiable<Integer> {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public Integer keyRouteId;
    public String name;
    public List<Integer> visibleSegmentIds;
    public Float travelTime = 0f;
    public Float normalTravelTime = 0f;
    public Float speedPercent = 0f;
    public String audioReportUrl;
    public RouteStatus routeStatus = RouteStatus.STALE;
    public Integer incidentCount = 0;

    @Override
    public Integer getId() {
        return id;
    }
}
