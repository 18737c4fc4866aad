// Stand-in for me.himanshusoni.gpxparser.modal.TrackSegment (gpxparser, not served): a GPX <trkseg>.
package me.himanshusoni.gpxparser.modal;

import java.util.ArrayList;

public class TrackSegment {
    private final ArrayList<Waypoint> waypoints = new ArrayList<>();

    public ArrayList<Waypoint> getWaypoints() { return waypoints; }

    public void addWaypoint(Waypoint waypoint) { waypoints.add(waypoint); }
}
