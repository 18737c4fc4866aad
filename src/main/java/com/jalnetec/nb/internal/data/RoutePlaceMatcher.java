package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavRoute;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;

import evridor.sdk.ConfigLog;
import evridor.sdk.DebugConfig;
import evridor.sdk.GeoMath;
import evridor.sdk.Maneuver;

public class RoutePlaceMatcher {

    private NavContext navContext = null;
    private NavRoute route = null;

    /**
     * Given a maneuver and one Place along it, calculates the distance
     * along the maneuver's polyline from its starting point to the point
     * closest to the Place. Returns -1 if the Place is not along the maneuver.
     */
    private double distanceAlongRoute(Maneuver maneuver, TrafficIncident2 place) {
        // Single-element arrays act as out-parameters filled by getSegment.
        double[] distance = new double[1];
        double[] nearestLatOut = new double[1];
        double[] nearestLonOut = new double[1];
        double totalDistance = 0;
        double cumulativeDistance = 0;

        double lat = place.getLocation().getLatitude();
        double lon = place.getLocation().getLongitude();

        // Rejects the whole road first, before walking its segments.
        if (!maneuver.getRoad().isNear(lat, lon, navContext.getSettings().getSearchRadius())) {
            return -1;
        }

        int size = maneuver.getRoad().getNumSegments();

        // Walk the polyline segments up to the one near the place
        Polyline2 polyline = maneuver.getRoad();
        // Sums the lengths of the segments before the first one near the place, then adds the
        // straight-line distance from the nearest point written by getSegment to the place.
        // Segments of 100 and 50 followed by a match 12 away give 162.
        for (int i = 0; i < size; i++) {
            if (polyline.isSegmentNear(i, lat, lon, navContext.getSettings().getSearchRadius())) {
                maneuver.getRoad().getSegment(i,
                        nearestLatOut, nearestLonOut, distance, null);
                totalDistance = GeoMath.losDistance(nearestLatOut[0],
                        nearestLonOut[0], lat, lon, null);
                return cumulativeDistance + totalDistance;
            }
            maneuver.getRoad().getSegment(i, null, null, distance, null);
            cumulativeDistance += distance[0];
        }

        // Also reached when the road as a whole is near but no single segment is.
        return -1;
    }

    /**
     * Finds the first maneuver of the route that the Place lies along and
     * attaches the Place to that maneuver.
     */
    private void matchToRoute(TrafficIncident2 place) {
        // Go through the legs of the route and determine if the place is along
        // that route ...
        int legCount = route.getSegmentCount();
        // Only the first maneuver the place lies along gets it, because the loop breaks on a
        // match.
        for (int i = 0; i < legCount; i++) {
            Maneuver nom = route.getStep(i);
            if(nom == null)
                continue;
            double distance = distanceAlongRoute(nom, place);
            // -1 is the exact "not along this maneuver" marker returned by distanceAlongRoute.
            if (distance != -1) {
                // The place's latitude, longitude and delay fields are reused to hold
                // route-relative values. For example, 500 remaining and 120 along gives latitude
                // 620, longitude 120, and the maneuver index as delay.
                double remain = nom.getDistanceRemaining() + distance;
                place.setLatitude(remain);
                place.setLongitude(distance);
                place.setDelay(i);
                ((com.jalnetec.nb.navigation.internal.RouteManeuver) nom).addAlert(place);
                // Mark that we found the route ...
                break;
            }
        }
    }

    /**
     * A null node loads nothing.
     */
    public void loadPlaces(TpsNode node) {
        if (node == null) {
            return;
        }

        TrafficIncident2 place = null;
        boolean active = false;

        // Places are active only when age is present and exactly 0; a missing age leaves them
        // inactive.
        if (node.hasAttr("age") && TypedAttrReader.getValue(node, "age") == 0) {
            active = true;
        }

        TpsNode child = null;
        Enumeration enchild = node.findChild("place");

        if (enchild != null) {
            while (enchild.hasMoreElements()) {
                child = (TpsNode) enchild.nextElement();
                place = PlaceXmlMapper.parseTrafficIncident(child);
                place.setActive(active);

                // Log the place when debugging is enabled
                if (DebugConfig.DEBUG) {
                    ConfigLog.writeTrafficIncidentFull(place);
                }

                // Calculate what the position of the item is along the route,
                matchToRoute(place);
            }
        }
    }

    public RoutePlaceMatcher(TpsNode root, NavContext navContext) {
        // Context and route must be set before loadPlaces, because matching reads both.
        this.navContext = navContext;
        this.route = (NavRoute) navContext.getRoute();
        loadPlaces(root);
    }
}
