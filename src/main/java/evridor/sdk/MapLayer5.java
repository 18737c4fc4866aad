/*
 * Extends MapTransform with an optional child layer and sibling layer built on a given map view.
 * updateZoom caches the last scale and zoom revision so the pixel value in zoomLevel2 is
 * recomputed only when one of them changes. draw projects the centre through the child when one
 * exists and layer options are set. Only a layer made by the public constructor is top-level and
 * may wrap horizontally.
 */
package evridor.sdk;

public class MapLayer5 extends MapTransform {
    private MapLayer5 backLayer = null;
    private MapLayer5 childLayer = null;
    /**
     * Starts at -1 so the first positive scale always differs and triggers a recompute.
     */
    private float scale = -1.0F;

    private int zoomLevel2 = 0;
    private int lastRevision = 0;
    private boolean topLevel;

    public MapLayer5(TileMapControl mapView) {
        this(mapView, true);
    }

    private MapLayer5(TileMapControl mapView, boolean topLevel) {
        super(mapView);
        this.topLevel = topLevel;
    }

    public void setZoomLevel2(int zoomLevel2) {
        this.zoomLevel2 = zoomLevel2;
    }

    public void updateZoom(double centerLat, double centerLon, float scale,
            int screenCenter[]) {
        // Example: after a call with scale 2.0, a repeat call with 2.0 and unchanged zoomLevel is
        // skipped. A change of the inherited zoomLevel alone still recomputes, and then even a
        // zero or negative scale is stored and used.
        if ((scale > 0f && scale != this.scale) || lastRevision != zoomLevel) {
            lastRevision = zoomLevel;
            this.scale = scale;
            zoomLevel2 = metersToPixels(scale, centerLat);
        }
    }

    public void draw(double centerLat, double centerLon, int screenCenter[],
            int locScreen[]) {
        // locScreen always gets this layer's own projection; only screenCenter may come from the
        // child.
        super.latLonToScreen(centerLat, centerLon, locScreen);
        if (childLayer == null || mapState.getLayerOptions() == null) {
            super.latLonToScreen(centerLat, centerLon, screenCenter);
            
        } else {
            childLayer.latLonToScreen(centerLat, centerLon, screenCenter);
        }
    }

    public void fillZoomBounds(int zoomBounds[]) {
        if (zoomBounds != null) {
            // Both bounds default to this layer's zoomLevel; with a child, index 0 is replaced by
            // the child's level. A null array is ignored.
            zoomBounds[0] = zoomLevel;
            zoomBounds[1] = zoomLevel;
            if (childLayer != null) {
                zoomBounds[0] = childLayer.getZoomLevel();
            }
        }
    }

    public void attachChild(TileMapControl mapView) {
        // Replaces any existing child; it is not top-level, so it cannot wrap horizontally, and it
        // inherits the current zoomLevel2.
        childLayer = new MapLayer5(mapView, false);
        if (childLayer != null) {
            childLayer.recalculate(mapView);
            childLayer.setZoomLevel2(zoomLevel2);
        }
    }

    public void attachSibling(TileMapControl mapView) {
        // Same set-up as attachChild, but stored as the sibling layer.
        backLayer = new MapLayer5(mapView, false);
        if (backLayer != null) {
            backLayer.recalculate(mapView);
            backLayer.setZoomLevel2(zoomLevel2);
        }
    }

    @Override
    public boolean canWrapHorizontally() {
        return topLevel && super.canWrapHorizontally();
    }

    public MapLayer5 getChild() {
        return childLayer;
    }

    public MapLayer5 getSibling() {
        return backLayer;
    }

    public void clearChildren() {
        // Only drops the references; nothing is released on the removed layers.
        backLayer = null;
        childLayer = null;
    }

    public int getZoomLevel2() {
        return zoomLevel2;
    }
}
