package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;

import java.util.Vector;

/**
 * Holds a map result: its center, scale, rotation and image data, and converts
 * between pixel positions and coordinates on that map.
 * 
 */
public class MapResult implements MapImageInfo {

    /**
     * These fields are package-private and filled by MapRequest; ready says whether the map has
     * traffic ("map-has-traffic").
     */
    double centerLat;
    
    double centerLng;
    
    float scale;
    
    float rotation;
    
    byte[] imageData;
    
    boolean ready;
    
    Vector items;
    
    GeoPoint dataSource;
    
    RouteSegmentList searchResult;

    @Override
    public GeoPoint getDataSet() {
        return this.dataSource;
    }

    public RouteSegmentList getSearchResult() {
        return this.searchResult;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public double[] computeCoordinates(int x, int y, int w, int h, int relX, int relY) {
        // Maps the pixel relX, relY inside the viewport x, y, w, h to latitude and longitude,
        // using the stored center, scale and rotation.
        return GeoMath.offsetLatLon(centerLat, centerLng, scale, rotation, 
                x, y, w, h, relX, relY);
    }

    @Override
    public int[] computeIndices(int x, int y, int w, int h, double lat, double lng) {
        return GeoMath.latLonToPixel(centerLat, centerLng, scale, rotation, 
                x, y, w, h, lat, lng);
    }

    @Override
    public byte[] getImageData() {
        // Returns the held array itself, so changes by the caller show here.
        return imageData;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public float getScale() {
        return scale;
    }

}
