// Stand-in for me.himanshusoni.gpxparser.modal.Route (gpxparser, not served): a GPX <rte>.
package me.himanshusoni.gpxparser.modal;

import java.util.ArrayList;

public class Route {
    private String name;
    private final ArrayList<Waypoint> routePoints = new ArrayList<>();

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public ArrayList<Waypoint> getRoutePoints() { return routePoints; }

    public void addRoutePoint(Waypoint waypoint) { routePoints.add(waypoint); }
}
