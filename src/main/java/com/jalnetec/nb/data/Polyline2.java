package com.jalnetec.nb.data;

/**
 * A road's shape: its points in order. The packed form (a "polyline" attribute) holds each point
 * as latitude then longitude, 8-byte big-endian IEEE doubles like the TPS real attributes.
 * Segment i runs from point i to point i + 1.
 */
public class Polyline2 {
    private static final double EARTH_RADIUS = 6371000.0;
    private static final double INVALID = -999.0;
    private final double[] lats;
    private final double[] lons;

    public Polyline2() {
        this(new double[0], new double[0]);
    }

    public Polyline2(double[] lats, double[] lons) {
        this.lats = lats;
        this.lons = lons;
    }

    public Polyline2(byte[] packed) {
        this(new double[packed.length / 16], new double[packed.length / 16]);
        for (int i = 0; i < lats.length; i++) {
            lats[i] = Double.longBitsToDouble(readLong(packed, i * 16));
            lons[i] = Double.longBitsToDouble(readLong(packed, i * 16 + 8));
        }
    }

    private static long readLong(byte[] b, int off) {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    public int getPointCount() { return lats.length; }

    public int getShapePointCount() { return lats.length; }

    public int getNumSegments() { return Math.max(0, lats.length - 1); }

    public boolean isLastSegment(int i) { return i == getNumSegments() - 1; }

    public double getLatitude(int i) { return lats[i]; }

    public double getLongitude(int i) { return lons[i]; }

    public double getLatitudeAt(int i) { return lats[i]; }

    public double getLongitudeAt(int i) { return lons[i]; }

    public double getLatAt(int i) { return lats[i]; }

    public double getLonAt(int i) { return lons[i]; }

    public double getSegmentLat(int i) { return lats[i]; }

    public double getSegmentLon(int i) { return lons[i]; }

    /** The bounds of the points (for no points: +/-infinity). */
    public double getMinLatitude() { return extreme(lats, -1); }

    public double getMaxLatitude() { return extreme(lats, 1); }

    public double getMinLongitude() { return extreme(lons, -1); }

    public double getMaxLongitude() { return extreme(lons, 1); }

    private static double extreme(double[] v, int sign) {
        double e = -sign * Double.MAX_VALUE;
        for (double d : v) e = sign > 0 ? Math.max(e, d) : Math.min(e, d);
        return e;
    }

    /** Total length in meters. */
    public double getLength() {
        double len = 0;
        for (int i = 0; i < getNumSegments(); i++) len += distance(i);
        return len;
    }

    /**
     * Fills, for the arrays given, the start point of segment i, its length in meters and its
     * heading in degrees (0 north, clockwise). Past the last segment only the point is given (when
     * there is one), with length 0 and heading -999; returns whether segment i exists.
     */
    public boolean getSegment(int i, double[] lat, double[] lon, double[] length, double[] heading) {
        boolean point = i >= 0 && i < lats.length;
        boolean segment = i >= 0 && i < getNumSegments();
        if (lat != null) lat[0] = point ? lats[i] : INVALID;
        if (lon != null) lon[0] = point ? lons[i] : INVALID;
        if (length != null) length[0] = segment ? distance(i) : 0;
        if (heading != null) heading[0] = segment ? heading(i) : INVALID;
        return segment;
    }

    public boolean getSegmentInfo(int i, double[] lat, double[] lon, double[] length, double[] heading) {
        return getSegment(i, lat, lon, length, heading);
    }

    public boolean getSegmentBearing(int i, double[] lat, double[] lon, double[] length, double[] heading) {
        return getSegment(i, lat, lon, length, heading);
    }

    /** Like getSegment, but true for every point, the last one included. */
    public boolean getPoint(int i, double[] lat, double[] lon, double[] length, double[] heading) {
        getSegment(i, lat, lon, length, heading);
        return i >= 0 && i < lats.length;
    }

    public boolean getShapePoint(int i, double[] lat, double[] lon, double[] length, double[] heading) {
        return getPoint(i, lat, lon, length, heading);
    }

    public boolean getPointCoords(int i, double[] lat, double[] lon, double[] length, double[] heading) {
        return getPoint(i, lat, lon, length, heading);
    }

    /** Like getPoint, but the last point takes the heading of the segment ending there. */
    public boolean computeHeading(int i, double[] lat, double[] lon, double[] length, double[] heading) {
        boolean point = getPoint(i, lat, lon, length, heading);
        if (heading != null && i > 0 && i == lats.length - 1) heading[0] = heading(i - 1);
        return point;
    }

    /** This shape followed by that one; a point shared at the joint is kept once. */
    public Polyline2 concat(Polyline2 that) {
        int n = lats.length;
        int skip = (n > 0 && that.lats.length > 0 && lats[n - 1] == that.lats[0] && lons[n - 1] == that.lons[0]) ? 1 : 0;
        double[] la = new double[n + that.lats.length - skip];
        double[] lo = new double[la.length];
        System.arraycopy(lats, 0, la, 0, n);
        System.arraycopy(lons, 0, lo, 0, n);
        System.arraycopy(that.lats, skip, la, n, that.lats.length - skip);
        System.arraycopy(that.lons, skip, lo, n, that.lons.length - skip);
        return new Polyline2(la, lo);
    }

    /** Whether the point lies within radius meters of the points' bounds (the matchers' quick pre-test). */
    public boolean isNear(double lat, double lon, double radius) {
        return near(lat, lon, radius, getMinLatitude(), getMaxLatitude(), getMinLongitude(), getMaxLongitude());
    }

    /** The same test against the bounds of segment i. */
    public boolean isSegmentNear(int i, double lat, double lon, double radius) {
        return i >= 0 && i < getNumSegments() && near(lat, lon, radius, Math.min(lats[i], lats[i + 1]),
                Math.max(lats[i], lats[i + 1]), Math.min(lons[i], lons[i + 1]), Math.max(lons[i], lons[i + 1]));
    }

    private static boolean near(double lat, double lon, double radius, double minLat, double maxLat, double minLon, double maxLon) {
        double dLat = Math.toDegrees(radius / EARTH_RADIUS), dLon = dLat / Math.max(0.01, Math.cos(Math.toRadians(lat)));
        return lat >= minLat - dLat && lat <= maxLat + dLat && lon >= minLon - dLon && lon <= maxLon + dLon;
    }

    private double distance(int i) {
        double p1 = Math.toRadians(lats[i]), p2 = Math.toRadians(lats[i + 1]);
        double dp = p2 - p1, dl = Math.toRadians(lons[i + 1] - lons[i]);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private double heading(int i) {
        double p1 = Math.toRadians(lats[i]), p2 = Math.toRadians(lats[i + 1]);
        double dl = Math.toRadians(lons[i + 1] - lons[i]);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
