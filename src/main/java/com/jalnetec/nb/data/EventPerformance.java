/*
 * Holds one performance's times, offset and three flags, plus an ordered list of detail pairs
 * filled through addPerformanceDetail. copy gives a separate instance whose list holds fresh Pair
 * copies.
 */
package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * One performance of an event ("event-performance"): start and end time, UTC offset, flags and
 * detail pairs.
 */
public class EventPerformance {
    private long startTime;
    private long endTime;
    private int utcOffset;
    private boolean allDay;
    private boolean indeterminateTime;
    private boolean bargainPrice;
    /**
     * Starts with room for one pair and grows as details are added; indexes follow insertion
     * order.
     */
    private Vector details = new Vector(1);

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public int getUtcOffset() { return utcOffset; }

    public void setUtcOffset(int utcOffset) { this.utcOffset = utcOffset; }

    public boolean isAllDay() { return allDay; }

    public void setAllDay(boolean allDay) { this.allDay = allDay; }

    public boolean isIndeterminateTime() { return indeterminateTime; }

    public void setIndeterminateTime(boolean indeterminateTime) { this.indeterminateTime = indeterminateTime; }

    public boolean isBargainPrice() { return bargainPrice; }

    public void setBargainPrice(boolean bargainPrice) { this.bargainPrice = bargainPrice; }

    public void addPerformanceDetail(Pair detail) { details.addElement(detail); }

    public int getPerformanceDetailsCount() { return details.size(); }

    /**
     * An index outside 0 to count minus one throws ArrayIndexOutOfBoundsException, as
     * Vector.elementAt does.
     */
    public Pair getPerformanceDetail(int index) { return (Pair) details.elementAt(index); }

    public EventPerformance copy() {
        EventPerformance p = new EventPerformance();
        p.startTime = startTime; p.endTime = endTime; p.utcOffset = utcOffset;
        p.allDay = allDay; p.indeterminateTime = indeterminateTime; p.bargainPrice = bargainPrice;
        // Each detail goes through Pair.copy, so editing a copied pair's key or value leaves this
        // performance untouched, though a pair's cookie object stays shared.
        for (int i = 0; i < details.size(); i++) p.details.addElement(getPerformanceDetail(i).copy());
        return p;
    }
}
