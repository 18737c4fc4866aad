/*
 * Forwards tile interest and disinterest calls to the wrapped provider and stores the id of the
 * layer it serves. With a null provider, disinterest does nothing and interest returns null.
 */
package com.evridor.map3d.internal.model;

import com.evridor.map3d.model.Tile;
import com.evridor.map3d.model.TileProvider;

/**
 * Delegates tile requests to the user's {@link TileProvider}.
 */
public class TileProviderImpl {
    /**
     * Stays 0 until setLayerId is called.
     */
    private long layerId;
    private TileProvider provider;
    
    public TileProviderImpl(TileProvider provider) {
        this.provider = provider;
    }
    

    public void disinterest(int column, int row, int zoomLevel) {
        if(provider != null) {
            provider.disinterest(column, row, zoomLevel);
        }
    }
    
    public long getLayerId() {
        return this.layerId;
    }

    
    public Tile interest(int column, int row, int zoomLevel) {
        if(provider != null)    {
            return provider.interest(column, row, zoomLevel);
        }
        return null;
    }
    
    public void setLayerId(long id) {
        this.layerId = id;
    }
    
}
