package com.evridor.map3d.model;

/**
 * A layer of the map that can be shown or hidden by its style name (MapController.showOptionalLayer).
 */
public class OptionalLayer {
    private final String name;

    public OptionalLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
