package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * A speed camera on the route: a place with the camera's limit, heading, direction and status,
 * its segment flags, where it lies on the route (the alert position) and its alert state.
 */
public class SpeedCamera extends Place2 {
    public boolean alertActive;
    public boolean alertAnnounced;
    public boolean alerted;
    private float speedLimit;
    private float heading;
    private boolean bidirectional;
    private String statusText;
    private String description;
    private Vector trafficFlags = new Vector(1);
    private RoutePosition alert;

    public GeoPoint getPoint() { return getLocation(); }

    public float getSpeedLimit() { return speedLimit; }

    public void setSpeedLimit(float speedLimit) { this.speedLimit = speedLimit; }

    public float getHeading() { return heading; }

    public void setHeading(float heading) { this.heading = heading; }

    public boolean isBidirectional() { return bidirectional; }

    public void setBidirectional(boolean bidirectional) { this.bidirectional = bidirectional; }

    public String getStatusText() { return statusText; }

    public void setStatusText(String statusText) { this.statusText = statusText; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public void addTrafficFlags(TrafficFlags flags) { trafficFlags.addElement(flags); }

    public int getTrafficFlagsCount() { return trafficFlags.size(); }

    public TrafficFlags getTrafficFlags(int index) { return (TrafficFlags) trafficFlags.elementAt(index); }

    /** Where the camera lies on the route; null until the route is matched. */
    public RoutePosition getAlert() { return alert; }

    public void setAlert(RoutePosition alert) { this.alert = alert; }

    public void setAlertActive(boolean alertActive) { this.alertActive = alertActive; }

    public void setAlertAnnounced(boolean alertAnnounced) { this.alertAnnounced = alertAnnounced; }

    /** Approach/speeding warnings the handler queues for the announcer (each played once). */
    private boolean approachPending, speedingPending;
    public boolean speedingWarningDisabled;

    public boolean isApproachPending() { return approachPending; }

    public void setApproachPending(boolean pending) { approachPending = pending; }

    public boolean isSpeedingPending() { return speedingPending; }

    public void setSpeedingPending(boolean pending) { speedingPending = pending; }
}
