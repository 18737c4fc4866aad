package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * A geocode match: the location, how well it matches (accuracy) and whether the match is
 * incomplete, with any external application content.
 */
public class SearchResult3 {
    public static final byte DEFAULT_ACCURACY = 0;

    private GeoPoint location;
    private byte accuracy;
    private boolean incomplete;
    private Vector extAppContents = new Vector(1);

    public SearchResult3(GeoPoint location, byte accuracy, boolean incomplete) {
        this.location = location;
        this.accuracy = accuracy;
        this.incomplete = incomplete;
    }

    public GeoPoint getLocation() { return location; }

    public GeoPoint getGeoPoint() { return location; }

    public byte getAccuracy() { return accuracy; }

    public boolean isIncomplete() { return incomplete; }

    public void addExtAppContent(PairSet content) { extAppContents.addElement(content); }

    public int getExtAppContentCount() { return extAppContents.size(); }

    public PairSet getExtAppContent(int index) { return (PairSet) extAppContents.elementAt(index); }
}
