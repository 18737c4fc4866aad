// Stand-in for me.himanshusoni.gpxparser.modal.GPX (gpxparser, not served): a GPX document; sets keep insertion order.
package me.himanshusoni.gpxparser.modal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GPX {
    private final Set<Waypoint> waypoints = new LinkedHashSet<>();
    private final Set<Route> routes = new LinkedHashSet<>();
    private final Set<Track> tracks = new LinkedHashSet<>();
    private Metadata metadata;

    public Set<Waypoint> getWaypoints() { return waypoints; }

    public void addWaypoint(Waypoint waypoint) { waypoints.add(waypoint); }

    public Set<Route> getRoutes() { return routes; }

    public void addRoute(Route route) { routes.add(route); }

    public Set<Track> getTracks() { return tracks; }

    public void addTrack(Track track) { tracks.add(track); }

    public Metadata getMetadata() { return metadata; }

    public void setMetadata(Metadata metadata) { this.metadata = metadata; }
}
