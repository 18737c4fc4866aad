package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * A trip's positions for the listener: the extrapolation schedule (positions ahead of the fix, each
 * due after its delay; the primary one first) and the last reported positions with the count of
 * updates held back since the last one went out.
 */
public class DataCache {
    private NavPosition primarySchedule;
    private Vector scheduleList;
    private NavPosition lastLocation, previousLocation, lastPosition;
    private int updateCount;

    /** The position at the fix itself, the first of the schedule. */
    public void addPosition(NavPosition position) { primarySchedule = position; }
    public NavPosition getPrimarySchedule() { return primarySchedule; }
    public Vector getScheduleList() { return scheduleList; }
    public void setScheduleList(Vector list) { scheduleList = list; }
    public NavPosition getLastLocation() { return lastLocation; }
    public void setLastLocation(NavPosition location) { lastLocation = location; }
    public NavPosition getPreviousLocation() { return previousLocation; }
    public void setPreviousLocation(NavPosition location) { previousLocation = location; }
    public NavPosition getLastPosition() { return lastPosition; }
    public void setLastPosition(NavPosition position) { lastPosition = position; }
    public int getUpdateCount() { return updateCount; }
    public void incrementUpdateCount() { updateCount++; }
    public void resetUpdateCount() { updateCount = 0; }
}
