/*
 * Declares the accessors of a mutable position record, so one object can be filled, cleared and
 * copied in place instead of being rebuilt. Every getter has a matching setter, and storage and
 * units are left to the implementing class.
 */
package com.jalnetec.nb.data;

/** A route-position record: indices, coordinates, range, flags, distances and times (implemented by the navigation PositionFix). */
public interface PositionFixData {
    int getStartIndex();
    int getEndIndex();
    double getLatitude();
    double getLongitude();
    double getAltitude();
    double getRangeStart();
    double getRangeEnd();
    double getHeading();
    boolean getStartFlag();
    boolean getEndFlag();
    double getDistance();
    double getDuration();
    double getElapsed();
    double getRemaining();
    long getSequence();
    short getCategory();
    void setStartIndex(int i);
    void setEndIndex(int i);
    void setLatitude(double d);
    void setLongitude(double d);
    void setAltitude(double d);
    void setRangeStart(double d);
    void setRangeEnd(double d);
    void setHeading(double d);
    void setStartFlag(boolean flag);
    void setEndFlag(boolean flag);
    void setDistance(double d);
    void setDuration(double d);
    void setElapsed(double d);
    void setRemaining(double d);
    void setSequence(long l);
    void setCategory(short s);
    void clear();
    /**
     * Takes any PositionFixData, so a record can be copied from another implementation, not only
     * from its own class.
     */
    void copyFrom(PositionFixData data);
    long getTime();
    void setTime(long pTime);
}
