/*
 * Contract for the avatar that shows the user's position: a mode, a scale factor, and a location
 * to place it on the map.
 */
package com.evridor.map3d.model;

import com.evridor.common.data.Location;

/**
 * The avatar showing the user's own position.
 */
public interface Avatar {

    /**
     * Each mode carries the int that AvatarImpl passes to the native map: NONE is 0 and CAR is 1.
     */
    public static enum AvatarMode {
        AVATAR_MODE_NONE(0),
        AVATAR_MODE_CAR(1);

        private int value = 0;

        private AvatarMode(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    public AvatarMode getMode();

    public void setMode(AvatarMode mode);

    public float getScale();

    public void setScale(float scale);

    public void setLocation(Location location);
}
