package com.jalnetec.nb.data;

/** A position update of the navigation session: the projected point on the route and where it lies. */
public interface NavUpdatePosition {
    long getUpdateTime();
    double getProjectedLatitude();
    double getProjectedLongitude();
    double getSpeed();
    double getHeading();
    boolean isExtrapolated();
    boolean isOnRoute();
    int getSegmentIndex();
    int getManeuverIndex();
}
