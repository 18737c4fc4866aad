package com.evridor.map.android;

/**
 * A group of pins on the map; pins are added to, shown, hidden and removed from the map by their layer.
 */
public class POILayer extends CustomLayer {
}
