package com.jalnetec.nb.data;

/**
 * A packed polyline ("polyline-pack"): the same point layout as {@link Polyline2}, kept as
 * coordinates and as integer world coordinates (Mercator, 2^24 units around the globe) for
 * drawing.
 */
public class PolylinePack {
    private static final double WORLD = 1 << 24;
    public int pointCount;
    public double[] latitudes;
    public double[] longitudes;
    public int[] xs;
    public int[] ys;

    public PolylinePack(byte[] packed) {
        Polyline2 line = new Polyline2(packed);
        pointCount = line.getPointCount();
        latitudes = new double[pointCount];
        longitudes = new double[pointCount];
        xs = new int[pointCount];
        ys = new int[pointCount];
        for (int i = 0; i < pointCount; i++) {
            latitudes[i] = line.getLatitude(i);
            longitudes[i] = line.getLongitude(i);
            double s = Math.sin(Math.toRadians(latitudes[i]));
            xs[i] = (int) ((longitudes[i] + 180) / 360 * WORLD);
            ys[i] = (int) ((0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * WORLD);
        }
    }
}
