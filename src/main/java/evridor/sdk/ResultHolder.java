package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;

/**
 * DataSource2 implementation that holds data of com.jalnetec.nb.data.GeoPoint.
 * 
 */
public class ResultHolder implements DataSource2 {
    private GeoPoint result;

    /**
     * Stores the given point as-is, so getData returns whatever was passed, null included.
     */
    ResultHolder(GeoPoint p) {
        result = p;
    }

    /**
     * Get the GeoPoint data.
     * 
     * {@inheritDoc}
     */
    @Override
    public GeoPoint getData() {
        return result;
    }

}
