package com.evridor.map.android;

/**
 * A layer the application adds to the map: a {@link POILayer} of pins or a {@link MapLayer} of tiles.
 */
public abstract class CustomLayer {
}
