/*
 * Declares a mutable record of one match. Each value has a getter and a setter, so implementations
 * hold state that the matcher writes and callers read or overwrite. The match type is kept as a
 * short and the time as a long.
 */
package com.jalnetec.nb.navigation.internal;

/** One segment-match result of the route matcher (implemented by SegMatch). */
public interface SegMatchInfo {
    boolean isDirMatch();
    double getRemain();
    double getTravelSpeed();
    void setRemain(double remain);
    void setTravelSpeed(double travelSpeed);
    void setMatchType(short matchType);
    void setDirMatch(boolean dirMatch);
    void setManeuver(int maneuver);
    void setSegment(int segment);
    double getDistance();
    double getHeading();
    long getTime();
    void setDistance(double distance);
    void setHeading(double heading);
    void setTime(long time);
    double getProjLat();
    double getProjLon();
    short getMatchType();
    void setProjLat(double projLat);
    int getManeuver();
    int getSegment();
    void setProjLon(double projLon);
}
