package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;

/**
 * <code>DataSource2</code> provides a <code>GeoPoint</code> through its
 * getData() method.
 */
public interface DataSource2 {
    /**
     * Each call asks the implementation for its current point.
     */
    public GeoPoint getData();
}
