package com.evridor.map3d;

/**
 * 
 * This callback interface handles the error events related to the map.
 *
 */
public interface MapErrorListener {
    /**
     * Notifies the listener about an error that occurred during the execution
     * of the map based on the provided map exception.
     * 
     * @param mapException the map exception.
     */
    public void onMapError(MapException mapException);
}
