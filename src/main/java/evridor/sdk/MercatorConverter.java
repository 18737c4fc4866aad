package evridor.sdk;

/**
 * Conversions return their two results through the passed arrays instead of a return value.
 */
public interface MercatorConverter {

    void toMercator(double latitude, double longitude, double[] x, double[] y);
    
    void fromMercator(double x, double y, double[] lat, double[] lon);
    
    boolean isInsideRange(double latitude, double longitude);
    
    boolean isOnBoundary(double latitude, double longitude);
    
}
