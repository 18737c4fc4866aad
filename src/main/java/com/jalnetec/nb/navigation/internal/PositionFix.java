package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.PositionFixData;

/**
 * Mutable holder for one position fix. The constructor puts it in the cleared state.
 */
public class PositionFix implements PositionFixData {

    private int startIndex = -1;

    private int endIndex = -1;

    private double latitude;

    private double longitude;

    private double altitude;

    private double rangeStart;

    private double rangeEnd;

    private double heading;

    private boolean startFlag;

    private boolean endFlag;

    private double distance;

    private double duration;

    private double elapsed;

    private double remaining;

    private long sequence;

    private short category;

    /**
     * clear() never resets time. It is zero only on a new instance, and after clearing it keeps
     * the last value set or copied.
     */
    private long time;

    public PositionFix() {
        clear();
    } // endfunc constructor()

    /** @see PositionFixData#getStartIndex() */
    @Override
    public int getStartIndex() {
        return startIndex;
    } // endfunc getStartIndex()

    /** @see PositionFixData#getEndIndex() */
    @Override
    public int getEndIndex() {
        return endIndex;
    } // endfunc getEndIndex()

    /** @see PositionFixData#getLatitude() */
    @Override
    public double getLatitude() {
        return latitude;
    } // endfunc getLatitude()

    /** @see PositionFixData#getLongitude() */
    @Override
    public double getLongitude() {
        return longitude;
    } // endfunc getLongitude()

    /** @see PositionFixData#getAltitude() */
    @Override
    public double getAltitude() {
        return altitude;
    } // endfunc getAltitude()

    /** @see PositionFixData#getRangeStart() */
    @Override
    public double getRangeStart() {
        return rangeStart;
    } // endfunc getRangeStart()

    /** @see PositionFixData#getRangeEnd() */
    @Override
    public double getRangeEnd() {
        return rangeEnd;
    } // endfunc getRangeEnd()

    /** @see PositionFixData#getHeading() */
    @Override
    public double getHeading() {
        return heading;
    } // endfunc getHeading()

    /** @see PositionFixData#getStartFlag() */
    @Override
    public boolean getStartFlag() {
        return startFlag;
    } // endfunc getStartFlag()

    /** @see PositionFixData#getEndFlag() */
    @Override
    public boolean getEndFlag() {
        return endFlag;
    } // endfunc getEndFlag()

    /** @see PositionFixData#getDistance() */
    @Override
    public double getDistance() {
        return distance;
    } // endfunc getDistance()

    /** @see PositionFixData#getDuration() */
    @Override
    public double getDuration() {
        return duration;
    } // endfunc getDuration()

    /** @see PositionFixData#getElapsed() */
    @Override
    public double getElapsed() {
        return elapsed;
    } // endfunc getElapsed()

    /** @see PositionFixData#getRemaining() */
    @Override
    public double getRemaining() {
        return remaining;
    } // endfunc getRemaining()

    /** @see PositionFixData#getSequence() */
    @Override
    public long getSequence() {
        return sequence;
    } // endfunc getSequence()

    /** @see PositionFixData#getCategory() */
    @Override
    public short getCategory() {
        return category;
    } // endfunc getCategory()

    /** @see PositionFixData#setStartIndex(int) */
    @Override
    public void setStartIndex(int i) {
        startIndex = i;
    } // endfunc setStartIndex()

    /** @see PositionFixData#setEndIndex(int) */
    @Override
    public void setEndIndex(int i) {
        endIndex = i;
    } // endfunc setEndIndex()

    /** @see PositionFixData#setLatitude(double) */
    @Override
    public void setLatitude(double d) {
        latitude = d;
    } // endfunc setLatitude()

    /** @see PositionFixData#setLongitude(double) */
    @Override
    public void setLongitude(double d) {
        longitude = d;
    } // endfunc setLongitude()

    /** @see PositionFixData#setAltitude(double) */
    @Override
    public void setAltitude(double d) {
        altitude = d;
    } // endfunc setAltitude()

    /** @see PositionFixData#setRangeStart(double) */
    @Override
    public void setRangeStart(double d) {
        rangeStart = d;
    } // endfunc setRangeStart()

    /** @see PositionFixData#setRangeEnd(double) */
    @Override
    public void setRangeEnd(double d) {
        rangeEnd = d;
    } // endfunc setRangeEnd()

    /** @see PositionFixData#setHeading(double) */
    @Override
    public void setHeading(double d) {
        heading = d;
    } // endfunc setHeading()

    /** @see PositionFixData#setStartFlag(boolean) */
    @Override
    public void setStartFlag(boolean flag) {
        startFlag = flag;
    } // endfunc setStartFlag()

    /** @see PositionFixData#setEndFlag(boolean) */
    @Override
    public void setEndFlag(boolean flag) {
        endFlag = flag;
    } // endfunc setEndFlag()

    /** @see PositionFixData#setDistance(double) */
    @Override
    public void setDistance(double d) {
        distance = d;
    } // endfunc setDistance()

    /** @see PositionFixData#setDuration(double) */
    @Override
    public void setDuration(double d) {
        duration = d;
    } // endfunc setDuration()

    /** @see PositionFixData#setElapsed(double) */
    @Override
    public void setElapsed(double d) {
        elapsed = d;
    } // endfunc setElapsed()

    /** @see PositionFixData#setRemaining(double) */
    @Override
    public void setRemaining(double d) {
        remaining = d;
    } // endfunc setRemaining()

    /** @see PositionFixData#setSequence(long) */
    @Override
    public void setSequence(long l) {
        sequence = l;
    } // endfunc setSequence()

    /** @see PositionFixData#setCategory(short) */
    @Override
    public void setCategory(short s) {
        category = s;
    } // endfunc setCategory()

    /** @see PositionFixData#clear() */
    @Override
    public void clear() {
        // Cleared values: indices and most measures are -1 or -1.0, and flags are false.
        startIndex = -1;

        endIndex = -1;

        latitude = -1.0;

        longitude = -1.0;

        // Altitude and both range ends use -999.0 rather than -1.0. ManeuverPoint uses -1.0 for
        // altitude.
        altitude = -999.0;

        rangeStart = -999.0;

        rangeEnd = -999.0;

        heading = -1.0;

        startFlag = false;

        endFlag = false;

        distance = -1.0;

        duration = -1.0;

        elapsed = -1.0;

        remaining = -1.0;

        // Sequence and category fall back to 0, which is indistinguishable from a real value of 0.
        sequence = 0;

        category = 0;
    } // endfunc clear()

    /** @see PositionFixData#copyFrom(PositionFixData) */
    @Override
    public void copyFrom(PositionFixData data) {
        // Only PositionFix instances can be copied from. Another PositionFixData implementation
        // throws ClassCastException, and null throws NullPointerException here.
        PositionFix p = (PositionFix) data;

        startIndex = p.startIndex;

        endIndex = p.endIndex;

        latitude = p.latitude;

        longitude = p.longitude;

        altitude = p.altitude;

        rangeStart = p.rangeStart;

        rangeEnd = p.rangeEnd;

        heading = p.heading;

        startFlag = p.startFlag;

        endFlag = p.endFlag;

        distance = p.distance;

        duration = p.duration;

        elapsed = p.elapsed;

        remaining = p.remaining;

        sequence = p.sequence;

        category = p.category;

        // time is copied even though clear() leaves it alone.
        time = p.time;
    } // endfunc copyFrom(PositionFixData)

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long pTime) {
        this.time = pTime;
    }


} // endclass PositionFix
