package com.evridor.map3d.model;

/**
 * Tile of a custom layer.
 */
public interface Tile {

    public boolean isRecycled();

    /**
     * Releases the tile; afterwards isRecycled() is true.
     */
    public void recycle();
}
