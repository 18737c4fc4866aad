package com.evridor.common.data;

/**
 * A POI drawn by the map (the map's StaticPOI), as a single search takes it: its id and the region
 * around its position.
 */
public class StaticPOI extends com.evridor.map3d.model.StaticPOI {

    public StaticPOI(String poiId, String name, double latitude, double longitude) {
        super(poiId, name, latitude, longitude);
    }

    public String getPoiId() {
        return getId();
    }

    public SearchRegion getSearchRegion() {
        return new SearchRegion(getLatitude(), getLongitude());
    }
}
