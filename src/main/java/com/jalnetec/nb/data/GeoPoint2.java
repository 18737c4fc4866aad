/*
 * Holds a latitude/longitude pair in public doubles and converts it to and from a "point"
 * TpsElement that carries the coordinates under the lat and lon keys. The no-argument constructor
 * marks both values with INVALID (-999.0), which lies outside every real latitude or longitude.
 */
package com.jalnetec.nb.data;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.LongAttrReader;

import evridor.sdk.BaseListener;

public class GeoPoint2 {
    
    public static final String LAT_KEY = "lat";
    public static final String LON_KEY = "lon";
    public static final double INVALID = -999.0;

    public double lat;
    public double lon;

    public GeoPoint2() {
        lat = INVALID;
        lon = INVALID;
    }
    public GeoPoint2( double latitude, double longitude ) {
        lat = latitude;
        lon = longitude;
    }
    
    public GeoPoint2( GeoPoint2 anotherPoint ) {
        lat = anotherPoint.lat;
        lon = anotherPoint.lon;
    }

    public GeoPoint2( TpsNode node ) {
        lat = LongAttrReader.getDouble( node, LAT_KEY );
        lon = LongAttrReader.getDouble( node, LON_KEY );
    }
    
    public static TpsElement fromLocation(BaseListener location) {
    	TpsElement point = new TpsElement("point");
    	LongAttrReader.putDouble(point, LAT_KEY, location.getLatitude());
    	LongAttrReader.putDouble(point, LON_KEY, location.getLongitude());    	
    	return point;
    }
    
    /**
     * Uses exact double equality, so coordinates that differ only by rounding count as different
     * points.
     */
    public boolean isSameAs(GeoPoint2 thatPoint) {
        return lat == thatPoint.lat && lon == thatPoint.lon;
    }

    public GeoPoint2 copyFrom(GeoPoint2 thatPoint) {
        lat = thatPoint.lat;
        lon = thatPoint.lon;
        return this;
    }

    @Override
    public int hashCode() {
        // Truncates the coordinate sum. For example, lat 45.5 and lon -73.6 sum to -28.1, which
        // truncates to -28, so the hash is -3.
        return 25 + (int) (lat + lon);
    }

    public TpsElement toNode() {
        TpsElement point = new TpsElement("point");
        LongAttrReader.putDouble(point, LAT_KEY, lat);
        LongAttrReader.putDouble(point, LON_KEY, lon);

        return point;
    }

}
