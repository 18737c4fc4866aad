package com.evridor.map3d;

/**
 *
 * The MapDecoration holds whether the UI related to the map decoration, such
 * as the compass and the locate me button, is enabled.
 *
 */
public class MapDecoration {

    /**
     * Both flags default to false, so a new MapDecoration has the compass and the locate-me button
     * disabled until set.
     */
    private boolean compassEnabled;
    private boolean locateMeButtonEnabled;

    /**
     * @return true if enable compass
     */
    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    /**
     * @return true if enable Locate Me Button.
     */
    public boolean isLocateMeButtonEnabled() {
        return locateMeButtonEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setLocateMeButtonEnabled(boolean enabled) {
        locateMeButtonEnabled = enabled;
    }
}
