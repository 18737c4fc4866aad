package com.evridor.map3d.model;

/**
 * Bubble shown beside a pin, static POI or traffic incident.
 */
public interface Bubble {

    public void show(float screenX, float screenY, int anchor);

    public void update(float screenX, float screenY, int anchor);

    public void hide();

    public void remove();
}
