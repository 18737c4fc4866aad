package com.evridor.map3d.model;

import android.graphics.Bitmap;

/**
 * Creates the tiles a TileProvider hands to the map.
 */
public interface TileFactory {

    public Tile create(Marker[] markers, int column, int row, int zoomLevel);

    public Tile create(Bitmap image, int column, int row, int zoomLevel);
}
