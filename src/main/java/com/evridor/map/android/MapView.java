package com.evridor.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.Point;
import com.evridor.common.data.Rectangle;
import com.evridor.map3d.model.TrafficIncident;
import com.evridor.location.Location;

import evridor.sdk.DebugLog;

public class MapView extends ViewGroup {

    /**
     * Message codes carried in Message.arg1 and matched by MapViewHandler.
     */
    private static final int MSG_DISPATCH = 1000;
    private static final String TAG = "MapView";
    private static final int MSG_INVALIDATE = 1001;
    /**
     * Handler that runs map updates and cleanup on its looper's thread. Its implicit Handler()
     * super constructor binds it to the constructing thread's Looper, so a MapView must be built
     * on a thread that has one, or construction throws.
     */
    static class MapViewHandler extends Handler {

        MapView mapView;
        TileMapView mapViewImpl;
        MapControls mapControls;

        MapViewHandler(final MapView map, final TileMapView mapViewImpl,
            final MapControls mapControls) {
            this.mapView = map;
            this.mapViewImpl = mapViewImpl;
            this.mapControls = mapControls;
        }

        @Override
        public void handleMessage(final Message msg) {
            // The message code is read from arg1, not from what, so senders must put MSG_DISPATCH,
            // MSG_INVALIDATE or MSG_CLEANUP in arg1; any other value is ignored.
            switch (msg.arg1) {
                case MSG_DISPATCH:
                    mapControls.updateControls();
                    break;
                case MSG_INVALIDATE:
                    mapViewImpl.invalidate();
                    break;
                // Cleanup detaches the inner view and then drops every reference this handler
                // holds. A dispatch or invalidate message handled after it would dereference a
                // null field, so cleanup has to be the last message sent to this handler.
                case MSG_CLEANUP:
                    mapView.release();
                    mapView = null;
                    mapViewImpl = null;
                    mapControls = null;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private static final int MSG_CLEANUP = 1002;
    public static final double MIN_LONGITUDE = -180.0;
    public static final double MIN_LATITUDE = -90.0;
    public static final double MAX_LONGITUDE = 180.0;
    public static final double MAX_LATITUDE = 90.0;
    public static final int MIN_ZOOM_LEVEL = -1;
    public static final int MAX_ZOOM_LEVEL = -2;
    /**
     * Core map layer, 
     */
    public static final int LTK_LAYER_BASE =1;
    /**
     * Layer on top of the core map 
     */
    public static final int LTK_LAYER_OVERLAY =2;
    /**
     * Text labels for POIs and other objects
     */
    public static final int LTK_LAYER_OVERLAY_LABELS = 3;
    /**
     * Standard pins layer
     */
    public static final int LTK_LAYER_OVERLAY_POI = 4;
    /**
     * Pin layer.
     */
    public static final int LTK_LAYER_OVERLAY_PIN =5;
    /**
     * View 2D map
     */
    public static final int VIEW_MAP = 1;
    /**
     * View satellite image
     */
    public static final int VIEW_SATELLITE = 2;
    /**
     * View hybrid map (satellite image + overlayed map)
     */
    public static final int VIEW_HYBRID = 4;
    /**
     * Zoom level for viewing some object (e.g., the current position)
     */
    public static final int LTK_VIEW_LOCATION_ZOOM = 15;
    /**
     * Leave the zoom level as is.
     */
    public static final int LTK_NO_ZOOM_CHANGE = 0;

    private static final int MAX_CHILD_VIEWS = 4;
    private Handler messageHandler;
    private TileMapView mapViewImpl;
    private MapControls mapControls;
    private String pendingMapUrl;
    /**
     *@hide
     *@exclude
     */
    public MapView(final Context context) {
        super(context);
        // The context is still checked here so that a null one is reported as an
        // IllegalArgumentException before init uses it.
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        init(context);
    }

    /**
     *@hide
     *@exclude
     */
    public MapView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        if (attributeSet == null) {
            throw new IllegalArgumentException("Invalid attributeSet");
        }
        init(context);
    }

    /**
     *@hide
     *@exclude
     */
    MapView(final Context context, final MapConfiguration config) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        // A null configuration is rejected; the configuration is applied after init.
        if (config == null) {
            throw new IllegalArgumentException("Invalid map configuration");
        }
        init(context);
        setConfiguration(config);
    }

    /**
     *@hide
     *@exclude
     */
    MapView(final Context context, final String mapUrl) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        // A null map URL is rejected; the URL is kept for setConfiguration.
        if (mapUrl == null) {
            throw new IllegalArgumentException("Invalid map url");
        }
        init(context);
        // The inner view has no engine before setConfiguration, which loads the URL.
        pendingMapUrl = mapUrl;
    }

    /**
     * True only when r lies entirely inside this view's bounds, taken in the parent's coordinates
     * as getTop() and getLeft() are. The top and left edges are inclusive and the far edges may
     * touch bottom and right. For a view at top 100, left 0, sized 480x800 (bottom 900, right
     * 480), a rectangle at top 100, left 0, height 800, width 480 passes, while height 801 fails.
     * r must not be null.
     */
    private boolean isRectangleVisible(Rectangle r) {
        int top = getTop();
        int left = getLeft();
        int bottom = top+getHeight();
        int right = left+getWidth();

        // A view that has not been laid out yet, or has zero size, contains no rectangle, so the
        // zoom-into-rect calls return false before the first layout.
        if (getHeight() <= 0) {
            return false;
        }
        if (getWidth() <= 0) {
            return false;
        }

        if (!(r.getTop() >= top && r.getTop() < bottom 
            && r.getLeft() >= left && r.getLeft() < right
            && r.getTop() + r.getHeight() > top
            && r.getTop() + r.getHeight() <= bottom
            && r.getLeft() + r.getWidth() > left
            && r.getLeft() + r.getWidth() <= right)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the API level of this map view.
     */
    public static int getApiLevel() {
        // Fixed value that does not depend on the map's state.
        return 1;
    }

    /**
     * Adds a new map layer to the map view.
     * 
     */
    public MapLayer addMapLayer(String name, BoundingBox extent, int minZoom,
        int maxZoom, int order, int type,
        UserParameterCallbackListener callbackOnUserParams, Object userData) {
        return mapViewImpl.addMapLayer(name, extent, minZoom, maxZoom, order, type,
            callbackOnUserParams, userData);
    }

    /**
     * Adds a POI map layer to the map view.
     */
    public POILayer addPOILayer(int layerIndex) {
        return mapViewImpl.addPOILayer(layerIndex);
    }

    /**
     * Adds a POI map layer to the map view. 
     */
    public POILayer addPOILayer(String name, BoundingBox extent, int minZoom,
        int maxZoom, int order, int type,
        final POIExtractionCallbackListener callback, 
        UserParameterCallbackListener makerCallback, Object userData) {
        return mapViewImpl.addPOILayer(name, extent, minZoom, maxZoom, order, type,
            callback, makerCallback, userData);
    }

    /**
     * Displays a pin on the map. 
     */
    public int addPin(POILayer poiLayer, Pin pin, boolean pinSelect, boolean pinZoom) {
        return mapViewImpl.addPin(poiLayer, pin, pinSelect, pinZoom);
    }

    /**
     * Displays a pin on the map. 
     */
    public int addPin(Pin pin, boolean pinSelect, boolean pinZoom) {
        return mapViewImpl.addPin(pin, pinSelect, pinZoom);
    }

    @Override
    public void addView(View child, int index) {
        // The check runs before adding, so a child is refused only when more than MAX_CHILD_VIEWS
        // are already attached. With 4 attached a fifth is accepted, and with 5 attached a sixth
        // throws. addView(View) and addView(View, int, int) reach the overloads below, so every
        // add path is counted.
        if (getChildCount() > MAX_CHILD_VIEWS) {
            throw new IllegalStateException("PictureLayout can host only one direct child");
        }

        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > MAX_CHILD_VIEWS) {
            throw new IllegalStateException("PictureLayout can host only one direct child");
        }

        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > MAX_CHILD_VIEWS) {
            throw new IllegalStateException("PictureLayout can host only one direct child");
        }

        super.addView(child, params);
    }

    /**
     * Returns the layer containing all POI categories.
     */
    public POILayer allLayers() {
        return mapViewImpl.getPoiLayer();
    }

    /**
     * Cancels the animation for the map update
     */
    public void cancelAnimation() {
        mapViewImpl.cancelAnimation();
    }

    /**
     * Cancels a pending request to reposition the map according to a dragged
     * pin's new location. 
     */
    public void cancelPinDrag() {
        mapViewImpl.cancelPinDrag();
    }

    /**
     * Detaches the inner view and drops the controls and handler. mapViewImpl itself stays set, so
     * the delegating methods still reach it after release. Called from the handler's cleanup
     * message.
     */
    void release() {
        this.removeView(mapViewImpl);
        mapControls = null;
        messageHandler = null;
    }

    /**
     * Converts a WGS84 coordinate to a pixel (x, y) (aka world mercator) coordinate in the current map 
     */
    public Point convertCoordindatesToMapXY(Coordinates coordinates) {
        return mapViewImpl.convertCoordindatesToMapXY(coordinates);
    }

    /**
     * Converts a pixel (x, y) (aka world mercator) coordinate in the current map to a WGS84 coordinate
     */
    public Coordinates convertMapXYToCoordinates(Point mercator) {
        return mapViewImpl.convertMapXYToCoordinates(mercator);
    }

    /**
     * Creates an image of the given area of the map.
     */
    public Bitmap createImage(int x, int y, int w, int h) {
        return mapViewImpl.createImage(x, y, w, h);
    }

    /**
     * Deselects all selected pins.
     */
    public void deselectAllPins() {
        mapViewImpl.deselectAllPins();
    }

    /**
     * Destroys the given image.
     * 
     */
    public void destroyImage(Bitmap image) {
        mapViewImpl.recycleImage(image);
    }

    /**
     * Destroy this layer and all its resources including the pins
     */
    public boolean destroyLayer(CustomLayer layer) {
        return mapViewImpl.destroyLayer(layer);
    }

    /**
     * Drops a pin at the x-y location.
     * @return the index id of the pin.
     */
    public int dropPin(int x, int y) {
        return mapViewImpl.dropPin(x, y);
    }

    /**
     *@hide
     *@exclude
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill this view in both directions; the inner map view
        // relies on this.
        return new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    /**
     * Returns the default POI layer. 
     */
    public POILayer getDefaultPOILayer() {
        return mapViewImpl.getDefaultPOILayer();
    }

    /**
     * Returns the part of the map contained in the bounding box specified.  
     */
    public boolean getImage(int x, int y, int w, int h, Bitmap image) {
        // A null bitmap returns false without reaching the inner view.
        if (image == null) {
            return false;
        }
        return mapViewImpl.getImage(x, y, w, h, image);
    }

    public Coordinates getMapCenter() {
        return mapViewImpl.getMapCenter();
    }

    public int getMapViewType() {
        return mapViewImpl.getMapViewType();
    }

    TileMapView getMapViewImpl() {
        return mapViewImpl;
    }

    /**
     * Returns the highest supported zoom level of this map. 
     */
    public int getMaximumZoomLevel() {
        return mapViewImpl.getMaxZoomLevel();
    }

    /**
     * Returns the lowest supported zoom level of this map.
     */
    public int getMinimumZoomLevel() {
        return mapViewImpl.getMinZoomLevel();
    }

    /**
     * Gets the id of the next pin on the map.
     * 
     */
    public int getNextPin(int id) {
        return mapViewImpl.getNextPin(id);
    }

    /**
     * Gets the id of the next pin on the given layer.
     */
    public int getNextPin(POILayer poiLayer, int id) {
        return mapViewImpl.getNextPin(poiLayer, id);
    }

    /**
     * Returns the pin with a given ID.
     */
    public Pin getPin(int id) {
        return mapViewImpl.getPin(id);
    }

    /**
     * Returns the total number of pins contained in all POI layers.
     * 
     */
    public int getPinCount() {
        return mapViewImpl.getPinCount();
    }

    /**
     * Returns the number of pins that are members of the passed POILayer.
     * 
     */
    public int getPinCount(POILayer layer) {
        return mapViewImpl.getPinCount(layer);
    }

    /**
     * Returns the id of the previous pin on the map.
     * 
     */
    public int getPrevPin(int id) {
        return mapViewImpl.getPrevPin(id);
    }

    /**
     * Returns the id of the previous pin in given POILayer.
     * 
     */
    public int getPrevPin(POILayer poiLayer, int id) {
        return mapViewImpl.getPrevPin(poiLayer, id);
    }

    /**
     * Gets the id of the selected POI.
     */
    public int getSelectedPin() {
        return mapViewImpl.getSelectedPin();
    }

    public int getWorldMapSize() {
        return mapViewImpl.getWorldMapSize();
    }

    /**
     * Gets the current zoom level of this map view.
     */
    public int getZoomLevel() {
        return mapViewImpl.getZoomLevel();
    }

    /**
     * Is currently animating?
     * @return boolean
     */
    public boolean isAnimating() {
        return mapViewImpl.isAnimating();
    }

    /**
     * Returns boolean to indicate whether the image of the given area is ready.
     */
    public boolean isImageReady(int x, int y, int w, int h) {
        return mapViewImpl.isImageReady(x, y, w, h);
    }

    /**
     * Returns boolean to indicate whether given layer is visible.
     */
    public boolean isLayerVisible(CustomLayer layer) {
        return mapViewImpl.isLayerVisible(layer);
    }

    public boolean isRouteLayerVisible() {
        return mapViewImpl.isRouteLayerVisible();
    }

    /**
     * Returns boolean to indicate whether traffic incidents layer is visible.
     */
    public boolean isTrafficIncidentsLayerVisible() {
        return mapViewImpl.isTrafficIncidentsLayerVisible();
    }

    public boolean isTrafficLayerVisible() {
        return mapViewImpl.isTrafficLayerVisible();
    }

    /**
     * Loads the MapView with the specified map URL.
     */
    public void mapFromURL(String mapURL) {
        mapViewImpl.mapFromURL(mapURL);
    }

    /**
     * Gets the current location (coordinates) from the map.
     * 
     */
    public Coordinates mapGetLocation() {
        return mapViewImpl.mapGetLocation();
    }

    /**
     * Shows/Hides the current location
     */
    public boolean mapShowLocation(boolean isShow) {
        return mapViewImpl.mapShowLocation(isShow);
    }

    public String mapToURL() {
        return mapViewImpl.mapToURL();
    }

    /**
     * Updates the current location of the map view.
     */
    public boolean mapUpdateLocation(Coordinates coord, int zoomLevel, boolean smooth,
        boolean isAnimation, boolean isExactZoom) {
        return mapViewImpl.mapUpdateLocation(coord, zoomLevel, smooth, isAnimation, isExactZoom);
    }

    /**
     * Update the current location for the map view with a {@link Location} object.
     */
    public boolean mapUpdateLocation(Location location, boolean smooth, boolean isAnimation,
        boolean isExactZoom, boolean isZoomToFit) {
        return mapViewImpl.mapUpdateLocation(location, smooth, isAnimation, isExactZoom, isZoomToFit);
    }

    /**
     * Order matters: the inner map view must exist before the controls are built, both must exist
     * before the handler captures them, and the handler must exist before it is given to the inner
     * view.
     */
    void init(Context context) {
        // Opaque background (alpha 0xff) shown behind the map.
        setBackgroundColor(0xffded6d5);
        mapViewImpl = new TileMapView(context, this);
        // Added with no layout params, so it gets the FILL_PARENT defaults from
        // generateDefaultLayoutParams. With no children attached yet, it always passes the
        // child-count check.
        this.addView(mapViewImpl);
        requestFocus();
        setFocusable(true);

        mapControls = new MapControls(context, this);

        this.messageHandler = new MapViewHandler(this, mapViewImpl, mapControls);
        mapViewImpl.setUiHandler(messageHandler);

        DebugLog.logMessage(TAG, "constructor");
    }

    /**
     * Left empty: the map and controls are drawn by child views, and this group draws only its
     * background.
     */
    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void onLayout(final boolean sizeChanged, final int l, final int t, final int r, final int b) {
        // Guards against a layout pass before init has created the inner view.
        if (mapViewImpl == null) {
            return;
        }
        int left = 0;
        int top = 0;

        // The inner view is placed at the origin with its measured size, ignoring padding. The
        // controls are laid out over that same area, so they overlay the map.
        final int childWidth = mapViewImpl.getMeasuredWidth();
        final int childHeight = mapViewImpl.getMeasuredHeight();
        mapViewImpl.layout(left, top, left + childWidth, top + childHeight);
        
        if (mapControls != null) {
            mapControls.onLayout(sizeChanged, 0, 0, left + childWidth, top + childHeight);	
        }
    }
    
    

    /**
     * The method that does the work to set the width and height of this view.
     * 
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
        final int heightMeasureSpec) {
        // Each non-GONE child is measured so that onLayout can use the inner map view's measured
        // size. The children's sizes are not added into maxWidth or maxHeight, so this view's own
        // size comes only from padding, the background's minimum size and the parent's spec. Under
        // an EXACTLY spec of 1080 the result is 1080.
        int count = getChildCount();

        int maxHeight = 0;
        int maxWidth = 0;

        DebugLog.logMessage(TAG, "widthMeasureSpec: "
            + MeasureSpec.toString(widthMeasureSpec));
        DebugLog.logMessage(TAG, "heightMeasureSpec: "
            + MeasureSpec.toString(heightMeasureSpec));

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        Drawable drawable = getBackground();
        if (drawable != null) {
            maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
            maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
        }

        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
            resolveSize(maxHeight, heightMeasureSpec));
    }

    protected boolean onMapCenterAndZoomChange(double latitude, double longitude, double zoomLevel,
        boolean smooth, boolean isAnimation) {
        return false;
    }

    protected boolean onMapPaint(Canvas canvas) {
        return false;
    }

    protected boolean onMapResize() {
        // Before init these hooks answer false rather than delegating.
        if (mapViewImpl == null) {
            return false;
        }
        return mapViewImpl.onMapResize();
    }

    protected boolean onPinDragEnd(int pinId, Coordinates newPos) {
        return false;
    }

    protected boolean onPinDragRequest(int pinId) {
        return false;
    }

    protected boolean onPinDropEvent(int x, int y) {
        return false;
    }

    protected boolean onPinTouched(int id, boolean isClickEvent) {
        return false;
    }

    protected boolean onRouteVisibleChange(boolean isAlreadyVisible, boolean isShow) {
        if (mapViewImpl == null) {
            return false;
        }
        return mapViewImpl.onRouteVisibleChange(isAlreadyVisible, isShow);
    }

    public boolean onTrafficIncidentsVisibleChange(boolean isAlreadyVisible, boolean isShow) {
        if (mapViewImpl == null) {
            return false;
        }
        return mapViewImpl.onTrafficIncidentsVisibleChange(isAlreadyVisible, isShow);
    }

    protected boolean onTrafficVisibleChange(boolean isAlreadyVisible, boolean isShow) {
        if (mapViewImpl == null) {
            return false;
        }
        return mapViewImpl.onTrafficVisibleChange(isAlreadyVisible, isShow);
    }

    /**
     * Removes all the pins on the map.
     */
    public void removeAllPins() {
        mapViewImpl.removeAllPins();
    }

    /**
     * Removes all the pins on the map which belong to specified POILayer.
     */
    public void removeAllPins(POILayer layer) {
        mapViewImpl.removeAllPins(layer);
    }

    public void removePin(int id) {
        mapViewImpl.removePin(id);
    }

    /**
     * Selects a pin on the map.
     */
    public boolean selectPin(int id) {
        return mapViewImpl.selectPin(id);
    }

    /**
     * Selects a pin on the map.
     */
    public boolean selectPin(Pin pin) {
        return mapViewImpl.selectPin(pin);
    }

    /**
     * Sets the map view to a specific center coordinate and zoom level.
     */
    public void setCenterAndZoomLevel(Coordinates coord, int zoomLevel, boolean smooth) {
        mapViewImpl.setCenterAndZoomLevel(coord, zoomLevel, smooth);
    }

    public void setConfiguration(MapConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("Invalid map configuration");
        }
        // The configuration reaches the inner view first. The controls are then reset before the
        // zoom and traffic button settings are applied, so those settings start from the reset
        // state rather than adding to earlier ones.
        mapViewImpl.setConfiguration(config);
        if (pendingMapUrl != null) {
            mapFromURL(pendingMapUrl);
            pendingMapUrl = null;
        }
        mapControls.resetControls();
        //apply button configuration
        mapControls.applyZoomButtons(config.getZoomButtons());

        //apply traffic button configuration
        mapControls.applyTrafficButton(config.getTrafficButton());

        // Layout is requested because onLayout is what positions the newly applied controls.
        this.requestLayout();
    }

    public void setMapCenter(Coordinates coord, boolean smooth) {
        mapViewImpl.setMapCenter(coord, smooth);

    }

    /**
     * Sets the map view type (VIEW_MAP, VIEW_SATELLITE or VIEW_HYBRID).
     */
    public boolean setMapViewType(int viewMode) {
        return mapViewImpl.setMapViewType(viewMode);
    }

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        mapViewImpl.setOnKeyEventListener(listener);
    }

    /**
     * Sets the map center and zoom level change listener. This listener is
     * called when the map center or zoom level is updated.
     * 
     */
    public void setOnMapCenterAndZoomChangeListener(OnMapCenterAndZoomChangeListener listener) {
        mapViewImpl.setOnMapCenterAndZoomChangeListener(listener);
    }

    /**
     * Sets the map paint listener. This listener is called when the map is
     * about to draw the map image.
     * 
     */
    public void setOnMapPaintListener(final OnMapPaintListener listener) {
        mapViewImpl.setOnMapPaintListener(listener);
    }

    /**
     * Sets the map resize listener. This listener is called when the map has
     * resized.
     * 
     */
    public void setOnMapResizeListener(final OnMapResizeListener listener) {
        mapViewImpl.setOnMapResizeListener(listener);
    }

    /**
     * Sets the traffic listener. This listener is called when the traffic is shown.
     * 
     */
    public void setOnMapTrafficVisibleChangeListener(OnLayerVisibleChangeListener listener) {
        mapViewImpl.setOnMapTrafficVisibleChangeListener(listener);
    }

    /**
     * Sets the pin listener.
     * 
     */
    public void setOnPinEventListener(OnPinEventListener listener) {
        mapViewImpl.setOnPinEventListener(listener);
    }
    
    /**
     * The listener is installed on the inner map view, not on this group, so it sees the touches
     * that reach the map surface.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mapViewImpl.setOnTouchListener(l);
    }

    public boolean setPin(int id, Pin pin, boolean zoom) {
        return mapViewImpl.setPin(id, pin, zoom);
    }

    /**
     * Updates the position of the dragged pin while the dragging is in progress after
     * onPinDragRequest is called by the map view.
     */
    public void setPinDuringDrag(Pin pin) {
        mapViewImpl.setPinDuringDrag(pin);
    }

    /**
     * Sets the graphic PIN image for a specific PIN id.
     */
    public boolean setPinImage(int id, PinImage pimage) {
        return mapViewImpl.setPinImage(id, pimage);
    }

    public boolean setStandardPinImage(int id, PinImage pimage) {
        return mapViewImpl.setStandardPinImage(id, pimage);
    }

    /**
     * Sets the current zoom level of this map view.
     */
    public boolean setZoomLevel(int zoomLevel, boolean smooth) throws IllegalArgumentException {
        return mapViewImpl.setZoomLevel(zoomLevel, smooth);
    }

    /**
     * Shows or hides this layer
     */
    public boolean showLayer(CustomLayer layer, boolean show) {
        return mapViewImpl.showLayer(layer, show);
    }

    public boolean showPinLayer(boolean b) {
        return mapViewImpl.showPinLayer(b);
    }

    /**
     * Shows route in the visible area of the map view.
     */
    public boolean showRouteLayer(ManeuverList startLocation, ManeuverList endVia,
        String traceString, String maneuverList, boolean adjustToBestView, boolean showPin) {
        return mapViewImpl.showRouteLayer(startLocation, endVia, traceString, maneuverList, adjustToBestView, showPin);
    }

    /**
     * Shows/Hides traffic incidents layer and notifies the visibility change on success.
     */
    public boolean showTrafficIncidentsLayer(boolean isShow) {
        // The visibility callback fires only when the inner view reports the change was made; a
        // false result notifies nothing.
        boolean wasVisible = mapViewImpl.isTrafficIncidentsLayerVisible();
        boolean triggered = mapViewImpl.showTrafficIncidentsLayer(isShow);
        if (triggered) {
            onTrafficIncidentsVisibleChange(wasVisible, isShow);
        }
        return triggered;
    }

    public boolean showTrafficLayer(boolean b) {
        return mapViewImpl.showTrafficLayer(b);
    }

    /**
     * Automatically adjusts the map zoom level to display all pins within view.
     */
    public boolean zoomToAllPins() {
        // Passes no rectangle, so unlike zoomToAllPinsIntoRect there is no visibility check and no
        // early false return.
        return mapViewImpl.zoomToAllPinsIntoRect(null);
    }

    public boolean zoomToAllPins(POILayer layer) {
        return mapViewImpl.zoomToAllPinsIntoRect(layer, null);
    }

    /**
     * Automatically adjusts the map zoom level to display all pins within
     * a specific rectangular area of the view.
     */
    public boolean zoomToAllPinsIntoRect(Rectangle rect) {
        // A rectangle not fully inside this view, or any rectangle before layout, returns false
        // without asking the inner view. rect must not be null here.
        if (!isRectangleVisible(rect)) {
            return false;
        }
        return mapViewImpl.zoomToAllPinsIntoRect(rect);
    }

    public boolean zoomToAllPinsIntoRect(POILayer layer, Rectangle rect) {
        if (!isRectangleVisible(rect)) {
            return false;
        }
        return mapViewImpl.zoomToAllPinsIntoRect(layer, rect);
    }

    /**
     * Zooms into a bounding box specified by the south-west (lower-left) and
     * north-east (upper-right) coordinates passed in.
     */
    public void zoomToBoundingBox(Coordinates sw, Coordinates ne, boolean smooth) {
        mapViewImpl.zoomToBoundingBox(sw, ne, smooth);
    }

    /**
     * Sets the map center for display of the specified pin with the given zoom level.
     */
    public boolean zoomToPin(int id, int zoomLevel) {
        return mapViewImpl.zoomToPin(id, zoomLevel);
    }

    /**
     * Callback for extracting pois
     * 
     */
    public interface POIExtractionCallbackListener {
        /**
         * 
         * @param mapView
         *            - the mapView this instance belonged to.
         * @param poiLayer
         *            - the poi layer that is created for this callback
         * @param response
         *            - the response data
         */
        public void poiExtractionCallback(MapView mapView, POILayer poiLayer, byte[] response);
    }

    /**
     * Callback for customizing requests to LTK map server when rendering map tiles
     *
     */
    public interface UserParameterCallbackListener {
        /**
         * 
         * @param mapView
         *            - mapView it belonged to
         * @param layer
         *            - The layer type for this callback
         * @param lod
         *            -tile level
         * @param tileRow
         *            - row
         * @param tileCol
         *            - column
         * @param oldUrl
         *            - Old URL request for that tile
         * @param oldUrlLength
         *            - old URL request for that tile length
         * @param userData
         *            - the {@link Object}, set by the calling method for this
         *            object.
         * @return new url string which can customized from the old url string
         */
        public String userParameterCallback(MapView mapView, CustomLayer layer, int lod, int tileRow,
            int tileCol, String oldUrl, final int oldUrlLength, Object userData);
    }

    /**
     * Visibility callbacks for the route, traffic and traffic incident layers. Each one receives
     * whether the layer was already visible and whether it is being shown.
     */
    public interface OnLayerVisibleChangeListener {
        boolean onRouteVisibleChange(MapView map, boolean isAlreadyVisible, boolean isShowRoute);
        boolean onTrafficVisibleChange(MapView map, boolean isAlreadyVisible, boolean isShowTraffic);

        boolean onTrafficIncidentsVisibleChange(MapView map, boolean isAlreadyVisible, 
                boolean isShowTraffic);
    }

    /**
     * Map resize listener.This listener is called when the map has resized.
     * 
     */
    public interface OnMapResizeListener {
        boolean onMapResize(MapView map, final int width, final int height);
    }

    /**
     * Map paint listener.This listener is called when the map is about to draw
     * the map image.
     * 
     */
    public interface OnMapPaintListener {
        /**
         * 
         * @param mv
         *            - MapView
         * @param canvas
         *            - canvas on which the rendering needs to be performed
         * @return true to indicate it has handled the callback
         */
        boolean onMapPaint(final MapView mv, final Canvas canvas);
    }

    public interface OnKeyEventListener {
        boolean onKeyDirectionalDown(final MapView mapView,
                int direction);
        boolean onKeyDirectionalLongPress(final MapView mapView,
                int direction);
        boolean onKeyDirectionalUp(final MapView mapView,
                int direction);
        boolean onKeyDown(final MapView mapView,
                int keyCode, KeyEvent event);
        boolean onKeyLongPress(final MapView mapView,
                int keyCode, KeyEvent event);
        boolean onKeyMultiple(final MapView mapView,
                int keyCode, int repeatCount, KeyEvent event);
        boolean onKeyPreIme(final MapView mapView,
                int keyCode, KeyEvent event);
        boolean onKeyShortcut(final MapView mapView,
                int keyCode, KeyEvent event);
        boolean onKeyUp(final MapView mapView,
                int keyCode, KeyEvent event);
    }

    /**
     * Map center and zoom level change listener.This listener is called when
     * the map center or zoom level is updated.
     * 
     */
    public interface OnMapCenterAndZoomChangeListener {
        /**
         * 
         * @param mapView
         *            - MapView
         * @param latitude
         *            - latitude value of the map center
         * @param longitude
         *            - longitude value of the map center
         * @param zoomLevel
         *            - zoom level
         * @param isZoomUpdate
         *            -true if the update is for zoom level change *
         * @param isCenterUpdate
         *            -true if the update is for center change
         */
        public boolean onMapCenterAndZoomChange(final MapView mapView, final double latitude,
            final double longitude, final double zoomLevel, final boolean isZoomUpdate,
            final boolean isCenterUpdate);
    }

    /**
     * Pin callbacks from the map. Methods that return boolean report whether the listener handled
     * the event.
     */
    public interface OnPinEventListener {
        public void onPinSelected(final MapView mapView, int pinIndex);

        public void onPinDropped(final MapView mapView, int pinIndex);

        public boolean onPinDrop(final MapView mapView, int x, int y);

        public boolean onPinDragRequest(final MapView mapView, int serverPinIndex);

        public boolean onPinDragEnd(final MapView mapView, int pinIndex, Coordinates newPinPos);

        public boolean onPinTouched(final MapView mapView, int pinIndex, boolean isTouchEvent);

        public Rectangle onPinBubbleGetRectangle(final MapView mapView, int serverPinIndex,
            int mapOrientation, int screenOrientation);

        public void onPinBubbleDraw(final MapView mapView, final Canvas canvas, int serverPinIndex,
            int horizontalPosInPixels, int verticalPosInPixels);

        public void onPinTrafficBubbleTouched(final MapView mapView, TrafficIncident trafficIncident);
    }
}
