package com.jalnetec.nb.search;

import evridor.sdk.TimeRange;

import java.util.Vector;

/**
 * Opening hours from a search result: a UTC offset and the open time ranges.
 */
public class OperatingHours {
    private String utcOffset;
    private Vector timeRanges = new Vector();

    public void setUtcOffset(String utcOffset) { this.utcOffset = utcOffset; }

    public String getUtcOffset() { return utcOffset; }

    public void addTimeRange(TimeRange range) { timeRanges.addElement(range); }

    public int getTimeRangeCount() { return timeRanges.size(); }

    public TimeRange getTimeRange(int i) { return (TimeRange) timeRanges.elementAt(i); }
}
