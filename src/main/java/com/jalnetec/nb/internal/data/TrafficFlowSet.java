/*
 * Holds one batch of traffic flow samples parsed from a TpsNode, indexed by location string for
 * getItem. Sets order by type then age, and mergeFrom fills in locations from another set.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Hashtable;

import evridor.sdk.DebugConfig;
import evridor.sdk.NavLogger;
import evridor.sdk.TimeUtils;

public class TrafficFlowSet {

    public static final int SEVERITY_NONE = 0;
    public static final int SEVERITY_MINOR = 1;
    public static final int SEVERITY_MAJOR = 2;

    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_ACTIVE = 1;

    private int age = 0;

    private int type = 0;

    /**
     * location ->  TrafficSpeedSample
     */
    private Hashtable items;

    public TrafficFlowSet(TpsNode node) {
        // One timestamp is taken before the loop, so every sample is built against the same
        // current time.
        long utcTimeInSeconds = TimeUtils.toUtcSeconds((System.currentTimeMillis()));

        // Type is read only when age is present; otherwise both stay zero.
        if (node.hasAttr("age")) {
            age = (int) TypedAttrReader.getValue(node, "age");
            type = (int) TypedAttrReader.getValue(node, "type");
        }

        items = new Hashtable();
        TpsNode child = null;

        Enumeration enchild = node.findChild("traffic-flow-item");
        if (enchild != null) {
            while (enchild.hasMoreElements()) {
            	child = (TpsNode) enchild.nextElement();
                TrafficSpeedSample item = new TrafficSpeedSample(child, age,
                        type, utcTimeInSeconds);
                // A later item with the same location replaces the earlier one, and Hashtable
                // rejects a null key.
                items.put(item.getLocation(), item);

                // Log each flow item when debugging is enabled
                if (DebugConfig.DEBUG) {
                    String roadRating = item.getColor();
                    // The logged rating is the first character of the colour, or 'U' when it is
                    // null or empty.
                    char rating = 'U';
                    if (roadRating != null && roadRating.length() > 0) {
                        rating = roadRating.charAt(0);
                    }
                    NavLogger.logTrafficFlow2(item.getLabel(), item.getLocation(), rating,
                            item.getSpeed(), item.getFreeFlowSpeed());
                }
            }
        }
    }

    /**
     * Age breaks ties in type; type 1 age 5 against type 1 age 3 returns 1.
     */
    public int compareTo(TrafficFlowSet other) {
        if (this.type < other.type)
            return -1;
        if (this.type > other.type)
            return 1;
        if (this.age < other.age)
            return -1;
        if (this.age > other.age)
            return 1;
        return 0;
    }

    /**
     * Existing entries win: only locations missing here are copied from newer.
     */
    public void mergeFrom(TrafficFlowSet newer) {
        for (Enumeration e = newer.items.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            if (!items.containsKey(key)) {
                items.put(key, newer.items.get(key));
            }
        }
    }

    public TrafficSpeedSample getItem(String location) {
        return (TrafficSpeedSample) items.get(location);
    }
}
