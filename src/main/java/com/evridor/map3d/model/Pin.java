package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;

/**
 * A pin added to the map through MapController.addPin.
 */
public interface Pin {

    public Coordinates getPosition();

    public void remove();
}
