package evridor.sdk;

/**
 * A map projection between lat/lon degrees and projected x/y (RouteSegment's city-model projection).
 */
public interface Projection {

    boolean isInsideRange(double lat, double lon);

    boolean isOnBoundary(double lat, double lon);

    void toMercator(double lat, double lon, double[] x, double[] y);

    void fromMercator(double x, double y, double[] lat, double[] lon);
}
