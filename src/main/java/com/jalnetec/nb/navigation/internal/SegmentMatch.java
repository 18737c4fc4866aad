package com.jalnetec.nb.navigation.internal;

/** One fix matched onto a route segment, as the navigation log records it. */
public interface SegmentMatch {
    long getTime();
    double getSegmentDistance();
    int getSegmentIndex();
    int getManeuverIndex();
    double getSegmentHeading();
    double getDistance();
    double getMatchedLatitude();
    double getMatchedLongitude();
    double getHeading();
    boolean isMatched();
    short getMatchType();
}
