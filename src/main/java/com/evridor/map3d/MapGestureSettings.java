package com.evridor.map3d;

/**
 * Which user gestures move the map; all are enabled by default.
 */
public class MapGestureSettings {
    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;

    public MapGestureSettings() {
    }

    public MapGestureSettings(boolean rotateGesturesEnabled, boolean scrollGesturesEnabled,
            boolean tiltGesturesEnabled, boolean zoomGesturesEnabled) {
        this.rotateGesturesEnabled = rotateGesturesEnabled;
        this.scrollGesturesEnabled = scrollGesturesEnabled;
        this.tiltGesturesEnabled = tiltGesturesEnabled;
        this.zoomGesturesEnabled = zoomGesturesEnabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
