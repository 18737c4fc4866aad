/*
 * Copies the latitude and longitude out of a NavigationConfig once, after the GridDataParser
 * superclass has been built from the same config; later changes to the config do not reach these
 * fields.
 */
package evridor.sdk;

public class GeoPointImpl extends GridDataParser {
    private double latitude;
    private double longitude;

    public GeoPointImpl(NavigationConfig cfg) {
        super(cfg);
        setup(cfg);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    private void setup(NavigationConfig cfg) {
        latitude = cfg.getLatitude();
        longitude = cfg.getLongitude();
    }
}
