package com.evridor.map3d;

import android.content.Context;
import android.graphics.Bitmap;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Point;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.internal.jni.SnapShotWrapper;
import com.evridor.map3d.internal.model.AvatarImpl;
import com.evridor.map3d.internal.model.CircleImpl;
import com.evridor.map3d.internal.model.LayerImpl;
import com.evridor.map3d.internal.model.PinImpl;
import com.evridor.map3d.internal.model.PolygonImpl;
import com.evridor.map3d.internal.model.PolylineImpl;
import com.evridor.map3d.internal.model.Rect2DImpl;
import com.evridor.map3d.internal.model.TextureImpl;
import com.evridor.map3d.internal.model.TileFactoryImpl;
import com.evridor.map3d.model.AnimationParameters;
import com.evridor.map3d.model.Avatar;
import com.evridor.map3d.model.Bubble;
import com.evridor.map3d.model.CameraFactory;
import com.evridor.map3d.model.CameraParameters;
import com.evridor.map3d.model.Circle;
import com.evridor.map3d.model.CircleParameters;
import com.evridor.map3d.model.Layer;
import com.evridor.map3d.model.LayerParameters;
import com.evridor.map3d.model.OptionalLayer;
import com.evridor.map3d.model.Pin;
import com.evridor.map3d.model.PinParameters;
import com.evridor.map3d.model.Polygon;
import com.evridor.map3d.model.PolygonParameters;
import com.evridor.map3d.model.Polyline;
import com.evridor.map3d.model.PolylineParameters;
import com.evridor.map3d.model.PrefetchConfiguration;
import com.evridor.map3d.model.Projection;
import com.evridor.map3d.model.Rectangle2D;
import com.evridor.map3d.model.Rectangle2DParameters;
import com.evridor.map3d.model.StaticPOI;
import com.evridor.map3d.model.Texture;
import com.evridor.map3d.model.TileFactory;
import com.evridor.map3d.model.TrafficIncident;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

/***
 * 
 * Include all the map methods
 */
public class MapController {

    public static interface OnCameraUpdateListener {
        public void onCameraUpdate(CameraParameters cameraParameters);
    }

    public static interface OnMapClickListener {
        public void onMapClick(Coordinates p);
    }

    public static interface OnMapLongClickListener {
        public void onMapLongClick(Coordinates p);
    }

    public static interface OnNightModeChangedListener {
        public void onNightModeChanged(boolean isEnabled);
    }

    public static interface OnCameraAnimaionDoneListener {
        public void onCameraAnimationDone(
                int animationId,
                AnimationStatus status);
    }

    public static interface OnPinClickListener {
        public void onPinClick(Pin p);
    }

    public static interface OnToastEnabledListener {
        public void onToastEnabled(boolean isToastEnabled);
    }

    public static interface OnPolylineClickListener {
        public void onPolylineClick(Polyline[] polylines);
    }

    public static interface OnPolygonClickListener {
        public void onPolygonClick(Polygon[] polygons);
    }

    public static interface OnStaticPOIClickListener {
        public void onStaticPOIClick(StaticPOI staticPOI);
    }

    public static interface OnAvatarClickedListener {
        public void onAvatarClicked(Coordinates coordinates);
    }

    public static interface OnTrafficIncidentClickListener {
        public void onTrafficIncidentClick(String incidentId,
                Coordinates incidentCenter, TrafficIncident trafficIncident);
    }

    public static interface OnCustomLayerMarkerClickListener {
        public void onMarkerClick(int markerId);
    }

    public static interface OnUnlockedListener {
        public void onUnlocked();
    }

    public static interface OnGpsModeChangedListener {
        public void onGpsModeChanged(GPSMode gpsMode);
    }

    public static interface OnOptionalLayersUpdatedListener {
        public void onOptionalLayersUpdated();
    }

    public static interface SnapshotReadyListener {
        public void onSnapshotReady(Bitmap snapshot);
    }

    public static interface IndoorMapListener {
        public void onExitIndoorMap();

        public void onIndoorMapIconClicked(
                String poiId,
                String title,
                String[] levels,
                String activeLevel);

        public void onIndoorMapPOIClicked(String message);
    }

    public static interface PinBubbleResolver {
        public Bubble getBubble(
                Coordinates coord);
    }

    public static interface StaticPOIBubbleResolver {
        public Bubble getBubble(StaticPOI staticPOI);
    }

    public static interface TrafficIncidentBubbleResolver {
        public Bubble getBubble(TrafficIncident trafficIncident);
    }

    /**
     * Each constant's number is its exchanged value, and toEnum and value() use it rather than
     * ordinal(). Reordering the constants changes nothing, but changing a number does.
     */
    public static enum AnimationStatus {
        ANIMATION_STATUS_FINISHED(0),
        ANIMATION_STATUS_INTERRUPTED(1),
        ANIMATION_STATUS_CANCELED(2),
        ANIMATION_STATUS_UNKNOWN(3);

        private int value = 0;

        private AnimationStatus(int value) {
            this.value = value;
        }

        /**
         * Only 0, 1 and 2 have their own cases. 3 and any other value, such as 7 or -1, fall back
         * to ANIMATION_STATUS_UNKNOWN rather than throwing.
         */
        public static AnimationStatus toEnum(int value) {
            AnimationStatus status = ANIMATION_STATUS_UNKNOWN;
            switch (value) {
            case 0:
                status = ANIMATION_STATUS_FINISHED;
                break;

            case 1:
                status = ANIMATION_STATUS_INTERRUPTED;
                break;

            case 2:
                status = ANIMATION_STATUS_CANCELED;
                break;
            }

            return status;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Each mode carries an explicit int exposed through value(), separate from its ordinal.
     */
    public static enum GPSMode {
        GPS_MODE_INVALID(0),
        GPS_MODE_STAND_BY(1),
        GPS_MODE_FOLLOW_ME_ANY_HEADING(2),
        GPS_MODE_FOLLOW_ME(3);

        private int value = 0;

        private GPSMode(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * setNightMode sends value() to the native controller, so these numbers, not the declaration
     * order, decide which behaviour is selected.
     */
    public static enum NightMode {
        NIGHTMODE_AUTO(0),
        NIGHTMODE_DAY(1),
        NIGHTMODE_NIGHT(2);

        private int value = 0;

        private NightMode(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    public static enum FontMagnifierLevel {
        FONT_MAGNIFIER_LEVEL_SMALL(0),
        FONT_MAGNIFIER_LEVEL_MEDIUM(1),
        FONT_MAGNIFIER_LEVEL_LARGE(2);

        private int value = 0;

        private FontMagnifierLevel(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    private TileFactoryImpl tileFactory;
    private NativeMapController nativeMapController;
    private AvatarImpl avatar;
    private Projection projection;
    private Context context;

    /**
     * Package-private, so controllers are only created inside this package around an existing
     * native controller. The projection is built once here, and getProjection always returns this
     * same instance.
     */
    MapController(
            Context context,
            NativeMapController nativeMapController) {
        this.context = context;
        this.nativeMapController = nativeMapController;
        this.projection = new Projection(this.nativeMapController);
    }

    /**
     * Create a new circle
     * 
     * @param circleParameters
     * @return A new circle
     */
    public Circle addCircle(CircleParameters circleParameters) {
        // Nothing is validated here. The values are passed on as given, and a null
        // circleParameters throws NullPointerException.
        return new CircleImpl(
                nativeMapController,
                circleParameters.getCenter(),
                circleParameters.getRadius(),
                circleParameters.isMeter(),
                circleParameters.getFillColor(),
                circleParameters.getStrokeColor(),
                circleParameters.getZOrder(),
                circleParameters.isVisible());
    }

    /**
     * adds an external layer to map
     * 
     * @param layerParameters
     *            layer parameters
     * @return internal layer object
     */
    public Layer addLayer(LayerParameters layerParameters) {
        // All checks run before LayerImpl is built, so a rejected call adds nothing to the map.
        // Accepted ranges are sub-order 0 to 255, reference 0 to 22, and min and max zoom 2 to 22,
        // with reference <= min <= max. Example: reference 10, min 12, max 18 passes. Reference 14
        // with min 12 fails the last check.
        if (layerParameters.getSubOrder() < 0 || layerParameters.getSubOrder() > 255) {
            throw new IllegalArgumentException("Order is out of range!");
        }

        if (layerParameters.getTileProvider() == null) {
            throw new IllegalArgumentException("Tile provider is null!");
        }

        if (layerParameters.getReference() < 0 || layerParameters.getReference() > 22) {
            throw new IllegalArgumentException("Reference is out of range");
        }

        if (layerParameters.getMinZoomLevel() < 2 || layerParameters.getMinZoomLevel() > 22) {
            throw new IllegalArgumentException("Min zoom level is out of range");
        }

        if (layerParameters.getMaxZoomLevel() < 2 || layerParameters.getMaxZoomLevel() > 22) {
            throw new IllegalArgumentException("Max zoom level is out of range");
        }

        if (layerParameters.getMinZoomLevel() > layerParameters.getMaxZoomLevel()) {
            throw new IllegalArgumentException("Min zoom level is larger than max zoom level");
        }

        if (layerParameters.getMinZoomLevel() < layerParameters.getReference()) {
            throw new IllegalArgumentException("Min zoom level is samller than reference zoom level");
        }
        return new LayerImpl(
                nativeMapController,
                layerParameters.getTileProvider(),
                layerParameters.getMainOrder().value(),
                layerParameters.getSubOrder(),
                layerParameters.getReference(),
                layerParameters.getMinZoomLevel(),
                layerParameters.getMaxZoomLevel(),
                layerParameters.isVisible());
    }

    /**
     * Adds a new listener to the device GPS modes.
     * 
     * @param listener
     *            the listener for the GPS mode changes.
     */
    public final void addOnGpsModeChangedListener(
            OnGpsModeChangedListener listener) {
        nativeMapController.addOnGpsModeChangedListener(listener);
    }

    public final void addOnUnlockedListener(OnUnlockedListener listener) {
        nativeMapController.addOnUnlockedListener(listener);
    }

    /**
     * Add a new pin to map
     * 
     * @param pinParameters
     *            Pin parameters
     * @return the new pin
     */
    public Pin addPin(PinParameters pinParameters) {
        return new PinImpl(
                context,
                nativeMapController,
                pinParameters.getPosition(),
                pinParameters.getSelectedImage(),
                pinParameters.getUnselectedImage(),
                pinParameters.getLeftBannerImage(),
                pinParameters.getRightBannerImage(),
                pinParameters.getBannerPriority(),
                pinParameters.getRadiusParameters(),
                pinParameters.getTitle(),
                pinParameters.getSubtitle(),
                pinParameters.getBubble(),
                pinParameters.isVisible());
    }

    /**
     * Add a new Polygon to the map
     * 
     * @param polygonParameter
     * @return a new Polygon
     */
    public final Polygon addPolygon(PolygonParameters polygonParameter) {
        return new PolygonImpl(
                nativeMapController,
                polygonParameter.getCoordinates(),
                polygonParameter.getFillColor(),
                polygonParameter.getStrokeColor(),
                polygonParameter.getStrokeWidth(),
                polygonParameter.getZOrder(),
                polygonParameter.isVisible());
    }

    /**
     * Add a new Polyline to the map
     * 
     * @param polylineParameters
     * @return a new Polyline
     */
    public final Polyline addPolyline(PolylineParameters polylineParameters) {
        // The native polyline is created first. Its handle then builds the wrapper and keys the
        // polyline table, so the table maps each native handle to the object returned here.
        long handle = nativeMapController.addPolyline(polylineParameters);
        PolylineImpl polyline = new PolylineImpl(handle, nativeMapController);
        nativeMapController.getPolylineTable().put(handle, polyline);
        return polyline;
    }

    /**
     * Add a new partially transparent rectangle to the map.
     * 
     * @param rect2dParameters
     * @return a new rectangle or NULL if the rectangle cannot be added.
     */
    public Rectangle2D addRectangle2D(Rectangle2DParameters rect2dParameters) {
        // A null parameter object returns null without touching the native map.
        if (rect2dParameters == null) {
            return null;
        }

        Rect2DImpl rect2D = new Rect2DImpl(nativeMapController, rect2dParameters);
        // check if can be added to the underlying map
        if (rect2D.isRemoved()) {
            return null;
        }

        return rect2D;
    }

    /**
     * Adds a new texture represented as bitmap to the map.
     * 
     * @param textureBitmap
     *            the texture bitmap.
     * @return the new texture, or NULL if the provided bitmap is NULL, is
     *         already recycled or the texture could not be added to the map.
     */
    public Texture addTexture(Bitmap textureBitmap) {
        if (textureBitmap == null || textureBitmap.isRecycled()) {
            return null;
        }

        TextureImpl textureImpl = new TextureImpl(nativeMapController, textureBitmap);
        // check if can be added to the underlying map
        if (textureImpl.isRecycled()) {
            return null;
        }

        return textureImpl;
    }

    /**
     * Performs an animation to the desired camera position with animation type
     * parameter.
     * 
     * @param cameraParameters
     *            the desired map camera position.
     * @param animaitonParameters
     *            an object containing the animation type and duration
     *            parameters.
     */
    public void animateTo(CameraParameters cameraParameters, AnimationParameters animaitonParameters) {
        // true requests an animated move using the duration, acceleration type and id from
        // animaitonParameters. A null argument throws NullPointerException before the native call.
        nativeMapController.setCamera(
                cameraParameters.getPosition().getLatitude(),
                cameraParameters.getPosition().getLongitude(),
                cameraParameters.getZoomLevel(),
                cameraParameters.getHeadingAngle(),
                cameraParameters.getTiltAngle(),
                true,
                animaitonParameters.getDuration(),
                animaitonParameters.getAccelerationType(),
                animaitonParameters.getAnimationId());
    }

    public void beginAtomicUpdate() {
        nativeMapController.beginAtomicUpdate();
    }

    public final void clear() {
        // Pins go through removeAllPins before the native clear. That call also detaches each
        // PinImpl and empties the controller's pin set.
        removeAllPins();
        nativeMapController.clear();
    }

    /**
     * 
     * @return a non-null camera factory
     * 
     */
    public CameraFactory createCameraFactory() {
        return new CameraFactory(nativeMapController);
    }

    /**
     * Enables or disables the debug view for the current map.
     * 
     * @param enabled
     *            true - enables the debug view, false - disables it.
     */
    public void enableDebugView(boolean enabled) {
        nativeMapController.enableDebugView(enabled);
    }

    /**
     * Enables or disables the reference center view for the current map.
     * 
     * @param enabled
     *            - boolean.
     */
    public void enableReferenceCenter(boolean enabled) {
        nativeMapController.setRefreneceCenterEnabled(enabled);
    }

    /**
     * Enablst toast in navigation
     * 
     * @param enabled
     */
    public void enableToast(boolean enabled) {
        nativeMapController.enableToast(enabled);
    }

    /**
     * Sets the labels in vector map should be drawn
     * 
     * @param enabled
     */
    public void enableVectorLabels(boolean enabled) {
        nativeMapController.enableVectorLabels(enabled);
    }

    public void endAtomicUpdate() {
        nativeMapController.endAtomicUpdate();
    }

    public void exitIndoorMap() {
        nativeMapController.exitIndoorMap();
    }

    /**
     * Returns true if the map model autoTilt policy is enabled
     * 
     * @return true - auto tilt policy is enabled, false - it is disabled.
     */
    public boolean getAutoTilt() {
        return nativeMapController.getAutoTilt();
    }

    /*
     * Get the controller holding the avatar.
     */
    public Avatar getAvatar() {
        // The avatar is created on first request and reused afterwards, so every call on one
        // controller returns the same Avatar.
        if (avatar == null) {
            avatar = new AvatarImpl(nativeMapController);
        }
        return avatar;
    }

    /**
     * Returns the zoom scale when doing follow-me-any-heading zoom.
     * 
     * @return float - the zoom scaling value
     */
    public float getFollowMeAnyHeadingZoomScale() {
        return nativeMapController.getFollowMeAnyHeadingZoomScale();
    }

    /**
     * Returns the zoom scale when doing follow-me zoom.
     * 
     * @return float - the zoom scaling value
     */
    public float getFollowMeZoomScale() {
        return nativeMapController.getFollowMeZoomScale();
    }

    /**
     * @return the gesture settings
     */
    public MapGestureSettings getGestureSettings() {
        return nativeMapController.getGestureSettings();
    }

    /**
     * Get GPS mode. Function returns current gps mode.
     * 
     */
    public GPSMode getGpsMode() {
        return nativeMapController.getGpsMode();
    }

    public MapDecoration getMapDecoration() {
        return nativeMapController.getMapDecoration();
    }

    /**
     * 
     * @return all available optional layers.
     */
    public List<OptionalLayer> getOptionalLayers() {
        return nativeMapController.getOptionalLayers();
    }

    /**
     * @return a non-null object capable of converting coordinates from
     *         geographic to map coordinates and vice versa.
     */
    public final Projection getProjection() {
        return projection;
    }

    /**
     * 
     * @return a tile factory that can be used for creating tile layers.
     */
    public TileFactory getTileFactory() {
        // The tile factory is created on first request and reused afterwards, so every call on one
        // controller returns the same factory.
        if (null == tileFactory) {
            tileFactory = new TileFactoryImpl(nativeMapController);
        }
        return tileFactory;
    }

    /**
     * Denotes whether or not night mode is enabled. The method returns the
     * actual state of night mode.
     * 
     * @return true - night mode is enabled; false otherwise.
     */
    public boolean isNightMode() {
        return nativeMapController.isNightMode();
    }

    /**
     * Checks whether the smooth map movement is enabled or not.
     * 
     * @return boolean
     */
    public boolean isSmoothMapMovement() {
        return nativeMapController.isSmoothMapMovement();
    }

    public final boolean lockCameraPosition(boolean locked) {
        return nativeMapController.setPositionLocked(locked);
    }

    public void masterClear() {
        nativeMapController.masterClear();
    }

    public void moveTo(CameraParameters cameraParameters) {
        // This is the same native call as animateTo but with animation off, so duration,
        // acceleration type and animation id are all passed as 0.
        nativeMapController.setCamera(
                cameraParameters.getPosition().getLatitude(),
                cameraParameters.getPosition().getLongitude(),
                cameraParameters.getZoomLevel(),
                cameraParameters.getHeadingAngle(),
                cameraParameters.getTiltAngle(),
                false,
                0,
                0,
                0);
    }

    /**
     * Prefetch the map tiles for a route polyline.
     * 
     * @param polylineParameter
     * @param prefetchParameter
     */
    public void prefetch(
            PolylineParameters polylineParameter,
            PrefetchConfiguration prefetchParameter) {
        // If either argument is null, nothing is prefetched and no error is reported.
        if (polylineParameter == null || prefetchParameter == null) {
            return;
        }

        nativeMapController.prefetch(
                polylineParameter.getPoints(),
                prefetchParameter.getPrefetchExtensionLengthMeters(),
                prefetchParameter.getPrefetchExtensionWidthMeters(),
                prefetchParameter.getZoomLevel());
    }

    /**
     * Prefetch the map tiles for the given camera.
     * 
     * @param cameraParameters
     */
    public void prefetch(CameraParameters cameraParameters) {
        // A null camera is ignored silently.
        if (cameraParameters != null) {
            nativeMapController.prefetch(
                    cameraParameters.getPosition().getLatitude(),
                    cameraParameters.getPosition().getLongitude(),
                    cameraParameters.getZoomLevel(),
                    cameraParameters.getHeadingAngle(),
                    cameraParameters.getTiltAngle());
        }
    }

    public void removeAllCircles() {
        nativeMapController.removeCircles();
    }

    /**
     * Removes all the pins from the map
     */
    public void removeAllPins() {
        // Native pins are removed first. Then every tracked PinImpl is detached and the set is
        // emptied, so no Java pin stays attached after this call. The set is cleared after the
        // loop, not inside it, because a for-each loop may not change the set it iterates.
        nativeMapController.removeAllPins();

        Set<PinImpl> pinSet = nativeMapController.getPinSet();
        for (PinImpl pin : pinSet) {
            pin.detach();
        }
        pinSet.clear();
    }

    /**
     * Remove all created polygon(s).
     */
    public void removeAllPolygons() {
        nativeMapController.removePolygons();
    }

    /**
     * Removes all partially transparent rectanges from the map.
     */
    public void removeAllRectangle2Ds() {
        nativeMapController.removeRectangle2Ds();
    }

    /**
     * Removes all textures from the map.
     */
    public void removeAllTextures() {
        nativeMapController.removeTextures();
    }

    /**
     * removes an external layer from map
     * 
     * @param layer
     *            the layer to be removed
     */
    public void removeLayer(Layer layer) {
        if (layer != null) {
            // Any Layer that is not a LayerImpl throws ClassCastException here.
            LayerImpl internalLayer = (LayerImpl) layer;
            // A layer that is already detached is skipped, so removing the same layer twice
            // reaches the native map only once. The native removal happens before the Java object
            // is marked detached.
            if (!internalLayer.isDetatched()) {
                nativeMapController.removeLayer(internalLayer.getId());
                internalLayer.detach();
            }
        }
    }

    /**
     * Removes a previously added gps mode changed listener.
     * 
     * @param listener
     *            the listener for the GPS mode changes
     */
    public final void removeOnGpsModeChangedListener(
            OnGpsModeChangedListener listener) {
        nativeMapController.removeOnGpsModeChangedListener(listener);
    }

    public final void removeOnUnlockedListener(OnUnlockedListener listener) {
        nativeMapController.removeOnUnlockedListener(listener);
    }

    public void setAutoTilt(boolean enable) {
        nativeMapController.setAutoTilt(enable);
    }

    public void setAvatarClickedListener(
            OnAvatarClickedListener avatarClickedListener) {
        nativeMapController.setAvatarClickedListener(avatarClickedListener);
    }

    public void setCameraUpdateListener(OnCameraUpdateListener l) {
        nativeMapController.setCameraUpdateListener(l);
    }

    public void setCompassPosition(float x, float y) {
        nativeMapController.setCompassPosition(x, y);
    }

    public void setFollowMeAnyHeadingZoomScale(float value) {
        nativeMapController.setFollowMeAnyHeadingZoomScale(value);
    }

    public void setFollowMeZoomScale(float value) {
        nativeMapController.setFollowMeZoomScale(value);
    }

    public void setGestureSettings(MapGestureSettings gestureSettings) {
        nativeMapController.setGestureSettings(gestureSettings);
    }

    /**
     * Set GPS mode.
     * 
     * @param gpsMode
     */
    public void setGpsMode(GPSMode gpsMode) {
        nativeMapController.setGpsMode(gpsMode);
    }

    public void setIndoorMapListener(IndoorMapListener indoorMapListener) {
        nativeMapController.setIndoorMapListener(indoorMapListener);
    }

    public void setMapDecoration(MapDecoration decoration) {
        nativeMapController.setMapDecoration(decoration);
    }

    public void setMarkerClickedListener(
            OnCustomLayerMarkerClickListener markerClickedListener) {
        nativeMapController.setMarkerClickedListener(markerClickedListener);
    }

    /**
     * Toggle the 3d map view as a navigation map view or not.
     * 
     * @param isNav
     */
    public void setNavigationMode(boolean isNav) {
        nativeMapController.setNavigationMode(isNav);
    }

    /**
     * Sets the night mode behavior: NIGHTMODE_AUTO, NIGHTMODE_DAY or
     * NIGHTMODE_NIGHT.
     * 
     * @param nightMode
     *            night mode behavior to set.
     */

    public void setNightMode(NightMode nightMode) {
        nativeMapController.setNightMode(nightMode.value());
    }

    /**
     * Set the registered listener with the MapController listener if passed
     * otherwise release this listener if it was registered.
     * 
     * @param l
     */
    public void setOnCameraAnimationDoneListener(
            OnCameraAnimaionDoneListener l) {
        nativeMapController.setCameraAnimationListener(l);
    }

    /**
     * Set the registered listener with the mapController listener if passed
     * otherwise release this listener(if it was registered).
     * 
     * @param listener
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        nativeMapController.setOnMapClickListener(listener);
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        nativeMapController.setOnMapLongClickListener(listener);
    }

    public void setOnNightModeChangedListener(OnNightModeChangedListener l) {
        nativeMapController.setNightModeChangedListener(l);
    }

    public void setOnOptionalLayersUpdatedListener(OnOptionalLayersUpdatedListener l) {
        nativeMapController.setOnOptionalLayersUpdatedListener(l);
    }

    /**
     * Set the registered listener with the MapController listener if passed
     * otherwise release this listener if it was registered.
     * 
     * @param l
     *            pin click listener
     */
    public final void setOnPinClickListener(OnPinClickListener l) {
        nativeMapController.setOnPinClickListener(l);
    }

    /**
     * Set the registered listener with the MapController listener if passed
     * otherwise release this listener if it was registered.
     * 
     * @param l
     *            polyline click listener
     */
    public final void setOnPolylineClickListener(OnPolylineClickListener l) {
        nativeMapController.setOnPolylineClickListener(l);
    }

    public void setOnStaticPOIClickListener(OnStaticPOIClickListener listener) {
        nativeMapController.setOnStaticPOIClickListener(listener);
    }

    public void setOnToastEnabledListener(OnToastEnabledListener l) {
        nativeMapController.setOnToastEnabledListener(l);
    }

    public void setOnTrafficIncidentClickListener(
            OnTrafficIncidentClickListener listener) {
        nativeMapController.setOnTrafficIncidentClickListener(listener);
    }

    public void setPinBubbleResolver(PinBubbleResolver resolver) {
        // A null resolver is ignored, so the one already set stays in place. This method cannot
        // clear it.
        if (resolver != null) {
            nativeMapController.setPinBubbleResolver(resolver);
        }
    }

    /**
     * Sets the reference center of the map. Ignored if NULL.
     * 
     * @param coordinates
     *            the reference center point.
     */
    public void setReferenceCenter(Point coordinates) {
        if (coordinates != null) {
            nativeMapController.setReferenceCenter(coordinates);
        }
    }

    /**
     * Enables or disables smooth map movement.
     * 
     * @param enabled
     *            true to enable smooth map movement, false to disable it.
     */
    public void setSmoothMapMovement(boolean enabled) {
        nativeMapController.setSmoothMapMovement(enabled);
    }

    public void setStaticPOIBubbleResolver(
            StaticPOIBubbleResolver resolver) {
        // As with the pin resolver, null leaves the current resolver in place.
        if (resolver != null) {
            nativeMapController.setStaticPOIBubbleResolver(resolver);
        }

    }

    public void setTrafficIncidentBubbleResolver(
            TrafficIncidentBubbleResolver resolver) {

        // As with the pin resolver, null leaves the current resolver in place.
        if (resolver != null) {
            nativeMapController.setTrafficIncidentBubbleResolver(resolver);
        }

    }

    public void setTrafficIncidentsEnabled(boolean enable) {
        nativeMapController.setTrafficIncidentsEnabled(enable);
    }

    /**
     * Use this method to enable/disable DopplerView of current map model view
     * 
     * @param enable
     *            true - enables the Doppler view, false - disables it.
     */
    public void showDoppler(boolean enable) {
        nativeMapController.showDoppler(enable);
    }

    public void showIndoorMapLevel(
            String poiId,
            String[] levels,
            String activeLevel) {
        nativeMapController.indoorMapLevelChanged(poiId, levels, activeLevel);
    }

    /**
     * Shows or hides the optional layer with the given style name on the map.
     * 
     * @param styleName
     * @param toShow
     */
    public void showOptionalLayer(String styleName, boolean toShow) {
        try {
            // The style name reaches the native side as UTF-8 bytes. Every Java runtime supports
            // UTF-8, so the catch below is not reached in practice. A null styleName throws
            // NullPointerException before any native call.
            nativeMapController.showOptionalLayer(styleName.getBytes("UTF-8"), toShow);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Show or hide traffic flow on map.
     * 
     * @param enable
     *            true to show traffic, false to hide
     */
    public void showTraffic(boolean enable) {
        nativeMapController.showTraffic(enable);
    }

    /**
     * Processes a snapshot of the current map visualization with the given
     * snapshot listener.
     * 
     * @param snapshotListener
     *            the snapshot listener which will be called after the snapshot
     *            is processed.
     */
    public void snapshot(SnapshotReadyListener snapshotListener) {
        SnapShotWrapper wrapper = new SnapShotWrapper(snapshotListener);
        // The listener is wrapped for the native call. This overload passes 0 for x, y, width and
        // height, while the other overload passes the caller's area.
        nativeMapController.snapShot(wrapper, 0, 0, 0, 0);
    }

    /**
     * Switch to the next GPS mode.
     */
    public void switchGpsMode() {
        nativeMapController.switchGpsMode();
    }

    /**
     * Processes a snapshot of the defined area with the given snapshot
     * listener.
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     * @param snapshotListener
     *            the snapshot listener which will be called after the snapshot
     *            is processed.
     */
    public void snapshot(int x, int y, int width, int height, SnapshotReadyListener snapshotListener) {
        SnapShotWrapper wrapper = new SnapShotWrapper(snapshotListener);
        nativeMapController.snapShot(wrapper, x, y, width, height);
    }

    public CameraParameters getCameraPosition() {
        // These one-element arrays are out-parameters that getCamera fills in.
        double[] lat = new double[1];
        double[] lon = new double[1];

        float[] zoomLevel = new float[1];
        float[] headingAngle = new float[1];
        float[] tiltAngle = new float[1];

        // If the native controller cannot report a camera, the caller gets null, not a default
        // position.
        if (!nativeMapController.getCamera(lat, lon, zoomLevel, headingAngle, tiltAngle)) {
            return null;
        }
        // The values go to the constructor as zoom, tilt, heading, but getCamera fills them as
        // zoom, heading, tilt. Keep each array in its own slot when editing either call.
        return new CameraParameters(new Coordinates(lat[0], lon[0]), zoomLevel[0], tiltAngle[0], headingAngle[0]);
    }
}
