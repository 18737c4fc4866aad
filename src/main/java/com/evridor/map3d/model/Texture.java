package com.evridor.map3d.model;

/**
 * Texture added to the map, used by 2D rectangles.
 */
public interface Texture {

    public boolean isRecycled();
}
