/*
 * Defines the base of a layer tree over a MapViewport, where each layer either forwards a map
 * operation to its parent or, at the root (parent null), applies it to its own viewport. A call on
 * any layer therefore climbs the parent chain until it reaches the root, which holds the map
 * state: zoom limits, center, zoom level, tilt and bounds. Some operations do nothing at the root,
 * and lookups such as findChild, getView and getPlace return null there. Each layer keeps its own
 * name, visibility, level and enabled flag, which are never forwarded. The input callbacks return
 * false by default and are left for subclasses to override.
 */
package evridor.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Place;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;

/**
 * Base map layer. Map operations are forwarded to the parent layer, or applied
 * to the viewport when this layer has no parent.
 */
public abstract class MapLayer2 {
    /**
     * Fixed layer name strings; getName returns whatever name the constructor received, which may
     * be one of these.
     */
    public static final String CUSTOM_OVERLAY_LAYER = "NBI_CUSTOM_OVERLAY_LAYER";
    public static final String CUSTOM_OVERLAY_LABELS_LAYER = "NBI_CUSTOM_OVERLAY_LABELS_LAYER";
    public static final String MAP_LAYER = "NBI_MAP_LAYER";
    public static final String TRAFFIC_LAYER = "NBI_TRAFFIC_LAYER";
    public static final String ROUTE_LAYER = "NBI_ROUTE_LAYER";
    public static final String PIN_LAYER_MANAGER = "NBI_PIN_LAYER_MANAGER";
    public static final String POI_TILE_LAYER = "POI_TILE_LAYER";
    public static final String CUSTOM_POI_LAYER = "NBI_CUSTOM_POI_LAYER";
    public static final String CUSTOM_PIN_LAYER = "NBI_CUSTOM_PIN_LAYER";
    public static final String PIN_LAYER = "NBI_PIN_LAYER";
    public static final String TRAFFIC_INCIDENT_LAYER = "NBI_TRAFFIC_INCIDENT_LAYER";
    public static final String TRACKING_LAYER = "NBI_TRACKING_LAYER";
    public static final String INTERACTIVE_LAYER_NAME = "INTERACTIVE_LAYER_NAME";
    public static final String ZOOM_LAYER_NAME = "ZOOM_LAYER_NAME";
    public static final String LOCATION_LAYER_NAME = "LOCATION_LAYER_NAME";
    public static final String DEBUG_LAYER = "NBI_DEBUG_LAYER";
    public static final String CUSTOM_BASE_LAYER = "NBI_CUSTOM_BASE_LAYER";
    private LTKContext context;
    private String mName;
    /**
     * A null parent marks this layer as the root, the one whose viewport receives forwarded
     * operations.
     */
    private MapLayer2 parent;
    private boolean visible;
    private int level;
    private boolean enabled;
    private MapViewport mapView;

    /**
     * The per-layer flags start from the viewport: visible from isVisible, level from getRotation,
     * and enabled from isRotationEnabled.
     */
    protected MapLayer2(LTKContext context, String name, MapLayer2 parent, MapViewport viewport) {
        this.context = context;
        this.mName = name;
        this.parent = parent;
        this.visible = viewport.isVisible();
        this.level = viewport.getRotation();
        this.enabled = viewport.isRotationEnabled();
        this.mapView = viewport;
    }

    public abstract void draw(Canvas canvas, Rectangle rect, boolean offsetFlag);

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Only reaches a parent; at the root the child is neither stored nor attached.
     */
    public void attachChild(MapLayer2 layer, Rectangle rect) {
        if (this.parent != null) {
            this.parent.attachChild(layer, rect);
        }
    }

    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    public boolean onScale(TouchEvent event) {
        return false;
    }

    public boolean onRotate(TypedEvent event) {
        return false;
    }

    public boolean onSingleTap(TouchEvent2 event) {
        return false;
    }

    public boolean onLongPress2(KeyEventWrapper event) {
        return false;
    }

    public boolean onFling2(Event event) {
        return false;
    }

    public boolean onDoubleTapEvent(KeyEventMessage event) {
        return false;
    }

    /**
     * At the root this writes the viewport's minimum zoom, the value getMinZoom reads back.
     */
    public void setMinZoom(int z) {
        if (this.parent != null) {
            this.parent.setMinZoom(z);
        } else {
            this.mapView.setMinZoom(z);
        }
    }

    public void clipTo(Rectangle bounds) {
        if (this.parent != null) {
            this.parent.clipTo(bounds);
        } else {
            this.mapView.setBounds(bounds);
        }
    }

    /**
     * At the root, updateLayers and animate are not used; only the zoom level is written.
     */
    public void zoomAt(int z, boolean updateLayers, boolean animate) {
        if (this.parent != null) {
            this.parent.zoomAt(z, updateLayers, animate);
        } else {
            this.mapView.setZoomLevel(z);
        }
    }

    /**
     * With no override, the chain ends at the root and this always returns null.
     */
    public MapLayer2 findChild(String layerName) {
        if (this.parent != null) {
            return this.parent.findChild(layerName);
        } else {
            return null;
        }
    }

    /**
     * At the root this writes the viewport's maximum zoom, the value getMaxZoom reads back.
     */
    public void setMaxZoom(int z) {
        if (this.parent != null) {
            this.parent.setMaxZoom(z);
        } else {
            this.mapView.setMaxZoom(z);
        }
    }

    /**
     * At the root this writes the viewport's tilt, the same value getRotation reads back.
     */
    public void rotateBy(int z) {
        if (this.parent != null) {
            this.parent.rotateBy(z);
        } else {
            this.mapView.setTilt(z);
        }
    }

    public boolean onTapUp(TouchEvent2 event) {
        return false;
    }

    public boolean onDoubleTapUp(KeyEventMessage event) {
        return false;
    }

    /**
     * Rounds dp times the display density, so 10 dp at density 1.5 gives 15 px and 3 dp at 1.5
     * gives 4.5, which rounds to 5.
     */
    public int dpToPx(int dp) {
        return Math.round((float) dp * getAndroidContext().getResources().getDisplayMetrics().density);
    }

    /**
     * At the root the center is set before the zoom level; showSavedImage and animate only reach
     * a parent.
     */
    public void moveTo(double latitude, double longitude, int z, boolean showSavedImage, boolean animate) {
        if (this.parent != null) {
            this.parent.moveTo(latitude, longitude, z, showSavedImage, animate);
        } else {
            this.mapView.setCenter(latitude, longitude);
            this.mapView.setZoomLevel(z);
        }
    }

    public void moveCenterTo(double latitude, double longitude, boolean showSavedImage, boolean animate) {
        if (this.parent != null) {
            this.parent.moveCenterTo(latitude, longitude, showSavedImage, animate);
        } else {
            this.mapView.setCenter(latitude, longitude);
        }
    }

    /**
     * Has no effect at the root; the scroll is only passed upward.
     */
    public void scrollTo(int x, int y, boolean animate, boolean visible) {
        if (this.parent != null) {
            this.parent.scrollTo(x, y, animate, visible);
        }
    }

    /**
     * At the root this reads the viewport's maximum zoom, so it follows the last setMaxZoom there.
     */
    public int getMaxZoom() {
        if (this.parent != null) {
            return this.parent.getMaxZoom();
        }
        return this.mapView.getMaxZoom();
    }

    /**
     * At the root this reads the viewport's minimum zoom, so it follows the last setMinZoom there.
     */
    public int getMinZoom() {
        if (this.parent != null) {
            return this.parent.getMinZoom();
        }
        return this.mapView.getMinZoom();
    }

    protected IconResourceCache getLayerGroup() {
        if (this.parent != null) {
            return this.parent.getLayerGroup();
        }
        return null;
    }

    public MapTransform getViewState() {
        if (this.parent != null) {
            return this.parent.getViewState();
        }
        return null;
    }

    public boolean isBusy() {
        if (this.parent != null) {
            return this.parent.isBusy();
        }
        return false;
    }

    protected MapViewport getMapView() {
        return this.mapView;
    }

    /**
     * At the root the focus point, animate and updateLayers are not used, so the viewport zooms
     * without a focus.
     */
    public void zoomTo(int z, boolean updateLayers, boolean animate, int focusX, int focusY) {
        if (this.parent != null) {
            this.parent.zoomTo(z, updateLayers, animate, focusX, focusY);
        } else {
            this.mapView.setZoomLevel(z);
        }
    }

    public Place getSelectedPlace() {
        if (this.parent != null) {
            return this.parent.getSelectedPlace();
        }
        return null;
    }

    protected void onAttach() {
    }

    protected MapEventListener2 getLayerRoot() {
        if (this.parent != null) {
            return this.parent.getLayerRoot();
        }
        return null;
    }

    public boolean isTouchable() {
        return true;
    }

    public void onResume() {
    }

    /**
     * Uses integer division of the root viewport width, so a width of 1081 gives 540.
     */
    public int getCenterX() {
        if (this.parent != null) {
            return this.parent.getCenterX();
        }
        return this.mapView.getBounds().getWidth() / 2;
    }

    public int getCenterY() {
        if (this.parent != null) {
            return this.parent.getCenterY();
        }
        return this.mapView.getBounds().getHeight() / 2;
    }

    public AnimationController getLayerOptions() {
        if (this.parent != null) {
            return this.parent.getLayerOptions();
        }
        return null;
    }

    /**
     * The pan flag is read from this layer's own viewport before the parent check, so the viewport
     * must still be set even when the parent supplies the answer.
     */
    public boolean isClickable() {
        boolean en = this.mapView.isPanEnabled();
        if (this.parent != null) {
            return this.parent.isClickable();
        }
        return en;
    }

    /**
     * Like isClickable, this reads this layer's viewport zoom flag first, so the layer must not
     * have been destroyed.
     */
    public boolean isFocusable() {
        boolean en = this.mapView.isZoomEnabled();
        if (this.parent != null) {
            return this.parent.isFocusable();
        }
        return en;
    }

    public PinchState getMarker() {
        if (this.parent != null) {
            return this.parent.getMarker();
        }
        return null;
    }

    public boolean isInputEnabled() {
        if (this.parent != null) {
            return this.parent.isInputEnabled();
        }
        return true;
    }

    public boolean supportsRotation() {
        return false;
    }

    public boolean supportsScale() {
        return false;
    }

    /**
     * Expects the LTK context's internal object to be an NBIContextImpl; it fails after destroy,
     * because the context is then null.
     */
    public Context getAndroidContext() {
        return ((NBIContextImpl) this.context.getInternalObject()).getAndroidContext();
    }

    public void refresh() {
        if (this.parent != null) {
            this.parent.refresh();
        }
    }

    public LTKContext getLtkContext() {
        return this.context;
    }

    public MapLayer2 getParent() {
        return this.parent;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * At the root this returns the viewport tilt, which rotateBy sets.
     */
    public int getRotation() {
        if (this.parent != null) {
            return this.parent.getRotation();
        }
        return this.mapView.getTilt();
    }

    public double getLatitude2() {
        if (this.parent != null) {
            return this.parent.getLatitude2();
        }
        return this.mapView.getCenterLatitude();
    }

    public double getLongitude2() {
        if (this.parent != null) {
            return this.parent.getLongitude2();
        }
        return this.mapView.getCenterLongitude();
    }

    public Rectangle getViewport() {
        if (this.parent != null) {
            return this.parent.getViewport();
        }
        return this.mapView.getBounds();
    }

    public MapBufferView getLayerInfo() {
        if (this.parent != null) {
            return this.parent.getLayerInfo();
        }
        return null;
    }

    public boolean onLongPressEvent(MotionEvent event) {
        return false;
    }

    public boolean onTouchMove(MotionEvent event) {
        return false;
    }

    public Coordinates getCenter() {
        if (this.parent != null) {
            return this.parent.getCenter();
        }
        return this.mapView.getCenter();
    }

    public Handler getHandler() {
        return null;
    }

    public String getName() {
        return this.mName;
    }

    public Place getPlace() {
        if (this.parent != null) {
            return this.parent.getPlace();
        }
        return null;
    }

    public View getView() {
        if (this.parent != null) {
            return this.parent.getView();
        }
        return null;
    }

    public int getZoomLevel() {
        if (this.parent != null) {
            return this.parent.getZoomLevel();
        }
        return this.mapView.getZoomLevel();
    }

    /**
     * Only forwarded; the flags are dropped once the call reaches the root.
     */
    public void setFlags(boolean tileLayerOnly, boolean repaint) {
        if (this.parent != null) {
            this.parent.setFlags(tileLayerOnly, repaint);
        }
    }

    /**
     * Turns false once destroy has cleared the context.
     */
    public boolean isAlive() {
        return this.context != null;
    }

    public boolean isAnimating() {
        if (this.parent != null) {
            return this.parent.isAnimating();
        }
        return false;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setActive(boolean isActive) {
        if (this.parent != null) {
            this.parent.setActive(isActive);
        }
    }

    /**
     * At the root this toggles panning on the viewport, which isClickable then reports.
     */
    public void setClickable(boolean p2) {
        if (this.parent != null) {
            this.parent.setClickable(p2);
        } else {
            this.mapView.setPanEnabled(p2);
        }
    }

    public void setEnabled(boolean p2) {
        this.enabled = p2;
    }

    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    public boolean onDown(MotionEvent event) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLowMemory() {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    /**
     * At the root this toggles zooming on the viewport, which isFocusable then reports.
     */
    public void setFocusable(boolean focusable) {
        if (this.parent != null) {
            this.parent.setFocusable(focusable);
        } else {
            this.mapView.setZoomEnabled(focusable);
        }
    }

    /**
     * Forwards with a zero delay, so it returns whatever the root's postDelayed returns.
     */
    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0L);
    }

    /**
     * At the root this returns false and the runnable is not scheduled anywhere.
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        if (this.parent != null) {
            return this.parent.postDelayed(runnable, delayMillis);
        }
        return false;
    }

    /**
     * Only forwarded; the root does nothing with the flag.
     */
    public void setBlocked(boolean isBlocked) {
        if (this.parent != null) {
            this.parent.setBlocked(isBlocked);
        }
    }

    public void setVisible(boolean p2) {
        this.visible = p2;
    }

    /**
     * Drops every reference, so the layer counts as a root with no viewport, and forwarding calls
     * that reach the viewport can no longer be made on it.
     */
    public void destroy() {
        this.parent = null;
        this.context = null;
        this.mapView = null;
        this.mName = null;
    }
}
