/*
 * Carries the parameters of a route traffic request: endpoint names, Place2 waypoints, RequestInfo
 * points, route options, primary and alternate preferences, priority, a filter string and a cached
 * flag. The constructor gives every object field an empty default except message, routeId,
 * fromName and toName, which stay null, so the location getters work without setup. Setters store
 * values without validation. avoidsFerries and avoidsRestricted read the filter string.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.RequestInfo;
import com.jalnetec.nb.data.RoutePreferences;

public class TrafficRequest
{

    /**
     * Several codes share a value: FERRY and FRIEND are both "F", NONE and NAME are both "N", and
     * MOTORWAY and MAP are both "M". A string comparison cannot tell either code in a pair apart.
     */
    public static final String CODE_FERRY = "F";
    public static final String CODE_RESTRICTED = "R";
    public static final String CODE_NONE = "N";
    public static final String CODE_MOTORWAY = "M";
    public static final String CODE_LOCAL = "L";
    public static final String CODE_FERRY_BOAT = "FB";
    public static final String CODE_PARKING = "PM";
    public static final String CODE_DIRECT = "D";
    public static final String CODE_DI = "DI";
    public static final String CODE_POI = "POI";
    public static final String CODE_TOLL = "T";
    public static final String CODE_SCHEDULE = "S";
    public static final String CODE_MAP = "M";
    public static final String CODE_ACCESS = "A";
    public static final String CODE_NAME = "N";
    public static final String CODE_FRIEND = "F";
    private String message;
    private short navTrafficFor;
    private String routeId;
    private short priority;
    private RouteOptions2 state;
    private String fromName;
    private String toName;
    private Place2 fromWaypoint;
    private Place2 toWaypoint;
    private RequestInfo fromPoint;
    private RequestInfo toPoint;
    private boolean cached;
    private String filter;
    private RoutePreferences preferences;
    private RoutePreferences alternatePreferences;

    public TrafficRequest()
    {
        cached = false;
        filter = "";
        state = RouteOptions2.createDefault();
        // The defaults are navTrafficFor 1, priority 0, an empty filter and cached false.
        navTrafficFor = 1;

        GeoPoint geoPoint = new GeoPoint();
        // Each waypoint starts as a blank-named Place2 around its own GeoPoint of type 1, so the
        // two endpoints never share an instance.
        geoPoint.setType(1);
        fromWaypoint = new Place2("", geoPoint);
        GeoPoint geoPoint2 = new GeoPoint();
        geoPoint2.setType(1);
        toWaypoint = new Place2("", geoPoint2);

        fromPoint = new RequestInfo("", "");
        toPoint = new RequestInfo("", "");
        preferences = new RoutePreferences();
        alternatePreferences = new RoutePreferences();
    }

    public void setMessage(String m)
    {
        message = m;
    }

    public void setCached(boolean cached)
    {
        this.cached = cached;
    }

    public void setFromPoint(RequestInfo fromPoint)
    {
        this.fromPoint = fromPoint;
    }

    public void setPreferences(RoutePreferences preferences)
    {
        this.preferences = preferences;
    }

    public void setPriority(short p)
    {
        priority = p;
    }

    public void setRouteId(String routeId)
    {
        this.routeId = routeId;
    }

    public void setNavTrafficFor(short navX)
    {
        navTrafficFor = navX;
    }

    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }

    public void setToName(String toName)
    {
        this.toName = toName;
    }

    /**
     * The filter must stay non-null, because avoidsFerries and avoidsRestricted call indexOf on
     * it.
     */
    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    public void setFromWaypoint(Place2 fromWaypoint)
    {
        this.fromWaypoint = fromWaypoint;
    }

    public void setToPoint(RequestInfo toPoint)
    {
        this.toPoint = toPoint;
    }

    public void setAlternatePreferences(RoutePreferences alternatePreferences)
    {
        this.alternatePreferences = alternatePreferences;
    }

    public void setToWaypoint(Place2 toWaypoint)
    {
        this.toWaypoint = toWaypoint;
    }

    public String getMessage()
    {
        return message;
    }

    public short getNavTrafficFor()
    {
        return navTrafficFor;
    }

    public String getRouteId()
    {
        return routeId;
    }

    public short getPriority()
    {
        return priority;
    }

    /**
     * No setter exists; this returns the RouteOptions2 created in the constructor.
     */
    public RouteOptions2 getState()
    {
        return state;
    }

    public String getFromName()
    {
        return fromName;
    }

    public String getToName()
    {
        return toName;
    }

    public GeoPoint getFromLocation()
    {
        // Delegates to the waypoint, which must be non-null if it was replaced through
        // setFromWaypoint.
        return fromWaypoint.getLocation();
    }

    public GeoPoint getToLocation()
    {
        return toWaypoint.getLocation();
    }

    public RequestInfo getFromPoint()
    {
        return fromPoint;
    }

    public RequestInfo getToPoint()
    {
        return toPoint;
    }

    public boolean isCached()
    {
        return cached;
    }

    public String getFilter()
    {
        return filter;
    }

    public Place2 getFromWaypoint()
    {
        return fromWaypoint;
    }

    public Place2 getToWaypoint()
    {
        return toWaypoint;
    }

    public boolean avoidsFerries()
    {
        // A substring search, so any "F" counts. A filter of "FB" (the ferry-boat code) also
        // returns true.
        return filter.indexOf("F") != -1;
    }

    public boolean avoidsRestricted()
    {
        // For example, a filter of "T,R" returns true and "T" returns false.
        return filter.indexOf("R") != -1;
    }

    public RoutePreferences getPreferences()
    {
        return preferences;
    }

    public RoutePreferences getAlternatePreferences()
    {
        return alternatePreferences;
    }
}
