/*
 * Contract for a 2D rectangle placed by center and heading, with its own size and visibility.
 * Update, setSize and setVisible each return a Rectangle2D, and isRemoved reports whether remove()
 * has taken effect.
 */
package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;

/**
 * A 2D rectangle shown in map.
 */
public interface Rectangle2D {

    public Coordinates getCenter();

    public float getHeading();

    /**
     * @return width and height.
     */
    public float[] getSize();

    public boolean isRemoved();

    public boolean isVisible();

    public void remove();

    public Rectangle2D Update(Coordinates center, float heading);

    public Rectangle2D setSize(float width, float height);

    public Rectangle2D setVisible(boolean visible);
}
