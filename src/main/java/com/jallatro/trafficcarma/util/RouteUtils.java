/*
 * Turns route and segment traffic figures into statuses, colours and display strings, and tracks
 * progress along a route. snapPoint matches a location to the nearest piece of a segment heading
 * the same way, and getTraffic(route, locationOnRoute) then sums only what lies ahead of that
 * point, falling back to the whole route without a match. Colours, the minutes template and both
 * snap limits are fields that must be set before use.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;
import android.location.Location;
import android.text.format.DateFormat;

import com.jallatro.comtechmap.adapters.SphericalUtilCoordinates;
import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteStatus;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.mapcommon.common.routes.Segment;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.data.route.Point;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Traffic figures of routes and their display. Times are in minutes, distances in miles.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RouteUtils {
    /**
     * Miles in one meter: 8046.7 m times this gives about 5.0 mi.
     */
    static final double MILES_PER_METER = 0.00062137;

    @RootContext
    protected Context context;

    protected int defaultColor;
    protected int warnColor;
    protected int dangerColor;
    protected int successColor;
    /**
     * Format string taking one integer, the whole minutes under an hour.
     */
    protected String minutesTemplate;
    /**
     * Farthest distance in meters a location may be from the route and still snap to it.
     */
    protected float onRouteThreshold;
    /**
     * Largest difference in degrees, 0 to 180, allowed between a piece's heading and the
     * location's bearing.
     */
    protected float bearingTolerance;

    /** Status for the share of the normal speed, in percent (as MyComtechRoute grades it). */
    public RouteStatus getStatus(Float percentage) {
        // No percentage means no current data, so the route is stale.
        if (percentage == null) {
            return RouteStatus.STALE;
        }
        // Thresholds are checked from the top: 65 gives WARNING, 30 gives DANGER, 20 gives
        // CLUSTER.
        if (percentage >= 80) {
            return RouteStatus.SUCCESS;
        }
        if (percentage >= 50) {
            return RouteStatus.WARNING;
        }
        return percentage >= 25 ? RouteStatus.DANGER : RouteStatus.CLUSTER;
    }

    public int getStatusColor(RouteStatus status) {
        // Null and any status not listed below, such as STALE, fall back to the default colour.
        if (status == null) {
            return defaultColor;
        }
        switch (status) {
            case SUCCESS:
                return successColor;
            case WARNING:
                return warnColor;
            case DANGER:
            case CLUSTER:
                return dangerColor;
            default:
                return defaultColor;
        }
    }

    public int getStatusColor(Route route) {
        // A null route, like a null status, gets the default colour.
        return getStatusColor(route == null ? null : route.routeStatus);
    }

    public int getStatusColor(Segment segment) {
        return getStatusColor(segment == null ? null : segment.routeStatus);
    }

    public int getStatusColor(RouteTraffic traffic) {
        return getStatusColor(traffic == null ? null : traffic.status);
    }

    public Float getDelay(Route route) {
        return getDelay(route.travelTime, route.normalTravelTime);
    }

    /**
     * Missing times read as no delay, and a trip faster than normal is clamped to zero: 30 and 25
     * give 5, 20 and 25 give 0.
     */
    private static Float getDelay(Float travelTime, Float normalTravelTime) {
        if (travelTime == null || normalTravelTime == null) {
            return 0f;
        }
        return Math.max(0f, travelTime - normalTravelTime);
    }

    /** "1 h 5 min", "5 min"; null for no time. */
    String getTimeString(Float minutes) {
        if (minutes == null) {
            return null;
        }
        // Rounds before splitting, so 59.6 becomes 60 and shows as 1 h with 0 in the minutes
        // template.
        int total = Math.round(minutes);
        String min = String.format(minutesTemplate, total % 60);
        return total >= 60 ? String.format("%d h %s", total / 60, min) : min;
    }

    /** The delay, or defaultText when there is less than a minute of it. */
    String getDelayString(Float delay, String defaultText) {
        // The delay is rounded like the time string: 0.4 gives defaultText, 0.5 rounds to 1 and is
        // shown.
        return delay == null || Math.round(delay) < 1 ? defaultText : getTimeString(delay);
    }

    public String getDelayString(Route route) {
        // With no default text, a route without a delay of a minute or more gives null.
        return getDelayString(route, null);
    }

    public String getDelayString(Route route, String defaultText) {
        return getDelayString(getDelay(route), defaultText);
    }

    public String getDelayString(Segment segment) {
        // A segment missing either time has no delay and so gives null.
        return getDelayString(getDelay(segment.travelTime, segment.normalTravelTime), null);
    }

    public String getDelayString(RouteTraffic traffic, String defaultText) {
        return getDelayString(traffic == null ? null : traffic.delay, defaultText);
    }

    public String getTravelTimeString(Route route) {
        return getTimeString(route.travelTime);
    }

    public String getTravelTimeString(Segment segment) {
        return getTimeString(segment.travelTime);
    }

    public String getTravelTimeString(RouteTraffic traffic) {
        return traffic == null ? null : getTimeString(traffic.travelTime);
    }

    public String getDistanceString(Route route) {
        return getDistanceString(getTraffic(route));
    }

    public String getDistanceString(RouteTraffic traffic) {
        // A missing distance shows as 0.0 mi; String.format uses the default locale, so the
        // decimal separator follows it.
        return String.format("%.1f mi", traffic.distance == null ? 0 : traffic.distance);
    }

    /** Clock time of arrival when leaving now. */
    public String getEtaString(Route route) {
        return getEtaString(getTraffic(route));
    }

    public String getEtaString(RouteTraffic traffic) {
        if (traffic == null || traffic.travelTime == null) {
            return null;
        }
        // Travel minutes become milliseconds from now: 12.5 min adds 750000 ms. The result follows
        // the device's 12- or 24-hour setting.
        Date eta = new Date(System.currentTimeMillis() + Math.round(traffic.travelTime * 60000.0));
        return DateFormat.getTimeFormat(context).format(eta);
    }

    public boolean idNotEquals(Route route1, Route route2) {
        // Two nulls count as the same route and one null as different; otherwise ids are compared,
        // two null ids counting as equal.
        if (route1 == null || route2 == null) {
            return route1 != route2;
        }
        return !Objects.equals(route1.id, route2.id);
    }

    /** name, or name with the first free " (n)" from 2 on when it is taken. */
    public String createUniqueName(List<String> existingNames, String name) {
        String unique = name;
        // The list is only read: with A and A (2) taken, name A tries A, then A (2), then returns
        // A (3).
        for (int n = 2; existingNames.contains(unique); n++) {
            unique = String.format("%s (%d)", name, n);
        }
        return unique;
    }

    /** Traffic of the whole route. */
    public RouteTraffic getTraffic(Route route) {
        RouteTraffic traffic = new RouteTraffic();
        traffic.status = route.routeStatus;
        traffic.travelTime = route.travelTime;
        traffic.normalTravelTime = route.normalTravelTime;
        traffic.delay = getDelay(route);
        traffic.incidentCount = route.incidentCount;
        // A MyRoute with a distance uses that value in meters; any other route sums the length of
        // its points, which is 0 for fewer than two.
        traffic.distance = route instanceof MyRoute && ((MyRoute) route).distance != null
                ? ((MyRoute) route).distance.value * MILES_PER_METER : length(route.points, 0) * MILES_PER_METER;
        return traffic;
    }

    /**
     * Traffic of what is left of the route after the snapped point: the rest of its segment, in
     * proportion to its length, and the segments after it.
     */
    public RouteTraffic getTraffic(Route route, LocationOnRoute locationOnRoute) {
        // Without a snapped point or any segments, the figures of the whole route are used.
        if (locationOnRoute.notFound() || route.segments == null || route.segments.isEmpty()) {
            return getTraffic(route);
        }
        RouteTraffic traffic = new RouteTraffic();
        float travelTime = 0, normalTravelTime = 0;
        double meters = 0;
        int incidents = 0;
        // Segments before the snapped one are already passed and left out.
        for (int s = locationOnRoute.getSegmentIndex(); s < route.segments.size(); s++) {
            Segment segment = route.segments.get(s);
            double length = length(segment.points, 0);
            // Only the snapped segment is cut to what lies ahead of the point; later segments
            // count in full.
            double left = s == locationOnRoute.getSegmentIndex() ? remaining(segment.points, locationOnRoute) : length;
            // Times are scaled by the share left: 250 of 1000 m left with 8 min travel adds 2 min;
            // a zero-length segment adds no time.
            float share = length > 0 ? (float) (left / length) : 0;
            travelTime += share * (segment.travelTime == null ? 0 : segment.travelTime);
            normalTravelTime += share * (segment.normalTravelTime == null ? 0 : segment.normalTravelTime);
            meters += left;
            // Incidents count whole, even on the partly passed segment.
            incidents += segment.incidentCount == null ? 0 : segment.incidentCount;
        }
        traffic.travelTime = travelTime;
        traffic.normalTravelTime = normalTravelTime;
        traffic.delay = getDelay(travelTime, normalTravelTime);
        traffic.distance = meters * MILES_PER_METER;
        traffic.incidentCount = incidents;
        // Status grades normal time over actual time: 10 normal and 20 actual give 50 percent,
        // WARNING; with no time left the route's own status stands.
        traffic.status = travelTime > 0 ? getStatus(normalTravelTime / travelTime * 100) : route.routeStatus;
        return traffic;
    }

    /**
     * Snaps the location to the nearest point of the route's segments heading within
     * bearingTolerance of its bearing, no farther than onRouteThreshold meters; sets segment and
     * point index, the point and its distance in meters. Else (or without geometry) not found.
     */
    public void snapPoint(LocationOnRoute locationOnRoute) {
        Route route = locationOnRoute.route;
        // Starting at the threshold means only a piece strictly nearer than it can match.
        double best = onRouteThreshold;
        // Cleared first so a failed snap leaves no result from an earlier call.
        locationOnRoute.clearPoint();
        if (route.segments == null) {
            return;
        }
        Point location = new Point(locationOnRoute.getLocation());
        for (int s = 0; s < route.segments.size(); s++) {
            List<Location> points = route.segments.get(s).points;
            for (int i = 0; points != null && i + 1 < points.size(); i++) {
                // Heading difference folded into 0 to 180: a piece bearing -10 against a bearing
                // of 10 gives |(-10 - 10 + 540) % 360 - 180| = 20; the added 540 keeps the
                // remainder from going negative.
                float turn = Math.abs((points.get(i).bearingTo(points.get(i + 1)) - locationOnRoute.getBearing() + 540) % 360 - 180);
                if (turn > bearingTolerance) continue;
                Location nearest = location.nearestPointOnLine(points.get(i), points.get(i + 1));
                double distance = location.distanceTo(nearest);
                // Strictly less, so on a tie the earlier piece keeps the match.
                if (distance < best) {
                    best = distance;
                    locationOnRoute.setSegmentIndex(s);
                    locationOnRoute.setPointIndex(i);
                    locationOnRoute.setPoint(new Location(nearest));
                    locationOnRoute.setDistance((float) distance);
                }
            }
        }
    }

    /** Length in meters of the polyline from point index from on. */
    private static double length(List<Location> points, int from) {
        double meters = 0;
        for (int i = from; points != null && i + 1 < points.size(); i++) {
            meters += SphericalUtilCoordinates.Companion.computeDistanceBetween(points.get(i), points.get(i + 1));
        }
        return meters;
    }

    private static double remaining(List<Location> points, LocationOnRoute locationOnRoute) {
        // Distance from the snapped point to the next vertex plus the rest of the polyline; a
        // point index on the last vertex gives 0.
        int next = locationOnRoute.getPointIndex() + 1;
        if (points == null || next >= points.size()) {
            return 0;
        }
        return SphericalUtilCoordinates.Companion.computeDistanceBetween(locationOnRoute.getPoint(), points.get(next))
                + length(points, next);
    }
}
