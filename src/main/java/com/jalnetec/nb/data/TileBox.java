package com.jalnetec.nb.data;

/**
 * A named lat/lon box of the enhanced-content manifest (a city's bounds or one of its tiles): the manifest gives
 * two corner points (lat, lon) and the tile name.
 */
public class TileBox {
    private double lat1, lon1, lat2, lon2;
    private String name;

    public void setPoint1(double lat, double lon) { lat1 = lat; lon1 = lon; }

    public void setPoint2(double lat, double lon) { lat2 = lat; lon2 = lon; }

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public double getMinLatitude() { return Math.min(lat1, lat2); }

    public double getMaxLatitude() { return Math.max(lat1, lat2); }

    public double getMinLongitude() { return Math.min(lon1, lon2); }

    public double getMaxLongitude() { return Math.max(lon1, lon2); }

    public LatLon getMinPoint() { return new LatLon(getMinLatitude(), getMinLongitude()); }

    public LatLon getMaxPoint() { return new LatLon(getMaxLatitude(), getMaxLongitude()); }

    public String toString() { return name + " [" + lat1 + "," + lon1 + " " + lat2 + "," + lon2 + "]"; }
}
