package com.evridor.map3d;

/**
 * Told when the map has been created and when it is ready.
 */
public interface MapStatusListener {

    public void onMapCreated(MapController mapController);

    public void onMapReady();
}
