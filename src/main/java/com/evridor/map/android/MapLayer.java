package com.evridor.map.android;

/**
 * A tile layer added to the map with MapView.addMapLayer; the handle to show, hide or remove it.
 */
public class MapLayer extends CustomLayer {
}
