package com.evridor.map3d.model;

/**
 * Supplies the tiles of a custom layer.
 */
public interface TileProvider {

    /**
     * @return the tile at this column, row and zoom level, or null if none.
     */
    public Tile interest(int column, int row, int zoomLevel);

    /**
     * The tile at this column, row and zoom level is no longer needed.
     */
    public void disinterest(int column, int row, int zoomLevel);
}
