package com.jalnetec.nb.data;

/**
 * The position details an app-to-app command gives for a route end (TrafficRequest): altitude, heading, speed and
 * the horizontal uncertainty ellipse.
 */
public class RoutePreferences {
    private int altitude;
    private double heading, speed, horizontalUncertaintyAngle, horizontalUncertainty, horizontalUncertaintyPerpendicular;

    public void setAltitude(int altitude) { this.altitude = altitude; }

    public void setHeading(double heading) { this.heading = heading; }

    public void setSpeed(double speed) { this.speed = speed; }

    public void setHorizontalUncertaintyAngle(double angle) { this.horizontalUncertaintyAngle = angle; }

    public void setHorizontalUncertainty(double uncertainty) { this.horizontalUncertainty = uncertainty; }

    public void setHorizontalUncertaintyPerpendicular(double uncertainty) { this.horizontalUncertaintyPerpendicular = uncertainty; }
}
