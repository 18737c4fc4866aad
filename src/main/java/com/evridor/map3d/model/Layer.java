package com.evridor.map3d.model;

/**
 * A custom tile layer added through MapController.addLayer.
 */
public interface Layer {
}
