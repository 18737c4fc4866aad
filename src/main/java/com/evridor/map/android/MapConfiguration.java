package com.evridor.map.android;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.location.Location;

import evridor.sdk.MapManager;

/**
 * This class is used to configure the visual properties of the map, such as zoom, center, view type, etc. The configuration is
 * passed in the MapView constructor to set the initial property values.
 */
public class MapConfiguration {
    private LTKContext nbiContext;

    private int zoom;
    private int minimumZoomLevel;
    private int maximumZoomLevel;
    private int viewType;
    private boolean zoomButtons;
    private boolean trafficButton;
    private boolean showUncertaintyRadius;
    private boolean force256;
    private Coordinates center;
    private Place place;

    /**
     * Construct a MapConfiguration object.
     *
     * @param context
     *            the context used by the currently instantiated map view.
     */
    public MapConfiguration(LTKContext context) {
        // Throws if context is null or its internal object is not an NBIContextImpl.
        MapManager mapManager = MapManager.getInstance();
        nbiContext = context;
        // The shared manager is initialised with this context before the adjusted zoom bounds are
        // read from it below, so keep this call ahead of those reads.
        mapManager.init((NBIContextImpl) context.getInternalObject());
        // Zoom 6 is assigned directly rather than through setZoom, so it is not checked against
        // the bounds read below.
        zoom = 6;
        viewType = 1;
        minimumZoomLevel = mapManager.getAdjustedMinZoom();
        maximumZoomLevel = mapManager.getAdjustedMaxZoom();
        // Zoom buttons and traffic button start hidden, the uncertainty radius starts shown and
        // force256 starts off.
        zoomButtons = false;
        trafficButton = false;
        showUncertaintyRadius = true;
        force256 = false;
    }

    /**
     * Placeholder configuration; not implemented.
     * @param context Application context.
     * @return always null.
     * @suppress
     */
    static MapConfiguration createPlaceholder(LTKContext context) {
        return null;
    }

    /**
     * Fallback configuration; not implemented.
     * @param context Application context.
     * @return always null.
     * @suppress
     */
    static MapConfiguration createFallback(LTKContext context) {
        return null;
    }

    /**
     * Creates a default MapConfiguration from a Location.
     *
     * @param context
     *            the context used by the currently instantiated map view.
     * @param location
     *            the Location object for the map to focus on.
     * @return MapConfiguration object, or null if context is null.
     */
    public static MapConfiguration defaultConfigurationFromLocation(LTKContext context, Location location) {
        // Without a context nothing is built, so null is returned instead of throwing.
        if (context == null) {
            return null;
        }

        MapConfiguration mapConfig = new MapConfiguration(context);

        // With a null location the center stays null.
        if (location != null) {
            // Set location
            mapConfig.setCenter(location.getLatitude(), location.getLongitude());
        }

        return mapConfig;
    }

    /**
     * Creates a default MapConfiguration from a Place object.
     *
     * @param context
     *            the context used by the currently instantiated map view.
     * @param place
     *            a com.evridor.common.data.Place object focused on.
     * @return MapConfiguration object.
     */
    public static MapConfiguration defaultConfigurationFromPlace(LTKContext context, Place place) {
        // A null context is not checked here and fails in the constructor.
        MapConfiguration mapConfig = new MapConfiguration(context);

        // With a null place, both place and center stay null.
        if (place != null) {
            mapConfig.setPlace(place);

            // Set center based on location.
            MapLocation mapLocation = place.getLocation();

            // -999 marks a missing coordinate, and a place without a location is still centred on
            // (-999, -999). MapUtils.navigateTo leaves out lat/lon when it sees this value.
            double lat = -999;
            double lng = -999;

            if (mapLocation != null) {
                lat = mapLocation.getLatitude();
                lng = mapLocation.getLongitude();
            }

            mapConfig.setCenter(lat, lng);
        }

        return mapConfig;
    }

    /**
     * Set the maximum zoom level of the default view <br>
     * If value is set beyond max zoom, it is reset to max zoom
     *
     * @param maxLevel
     *            maximum zoom level allowed
     */
    void setMaximumZoomLevel(int maxLevel) {
        MapManager mapManager = MapManager.getInstance();
        // Only the upper side is capped. A value above the manager's adjusted maximum becomes that
        // maximum, and anything else is stored as given.
        maximumZoomLevel = (maxLevel > mapManager.getAdjustedMaxZoom()) ? mapManager.getAdjustedMaxZoom() : maxLevel;
    }

    /**
     * Get the com.evridor.common.data.Coordinates in a MapConfiguration object.
     *
     * @return the coordinates object.
     */
    public Coordinates getCenter() {
        return center;
    }

    /**
     * Indicates whether force256Enabled is on.
     *
     * @return true if force256Enabled is on, false if force256Enabled is off.
     */
    public boolean getForce256Enabled() {
        return force256;
    }

    /**
     * Get the maximum zoom level for the currently instantiated map view.
     *
     * @return the maximum zoom level.
     */
    public int getMaximumZoomLevel() {
        return maximumZoomLevel;
    }

    /**
     * Get the minimum zoom level for the current configuration.
     *
     * @return the minimum zoom level.
     */
    public int getMinimumZoomLevel() {
        return minimumZoomLevel;
    }

    /**
     * Get the nbiContext object in a MapConfiguration object.
     *
     * @return the nbiContext object.
     */
    public LTKContext getNBIContext() {
        return nbiContext;
    }

    /**
     * Get the com.evridor.common.data.Place in a MapConfiguration
     * object.
     *
     * @return the Place object used.
     */
    public Place getPlace() {
        return place;
    }

    /**
     * Returns true if the traffic button will show by default on all maps, false otherwise.
     *
     * @return Boolean.
     */
    public boolean getTrafficButton() {
        return trafficButton;
    }

    /**
     * Returns true if uncertainty radius is enabled.
     *
     * @return Boolean.
     */
    public boolean getUncertaintyRadiusEnabled() {
        return showUncertaintyRadius;
    }

    /**
     * Get the view type.
     *
     * @return the map view type.
     */
    public int getViewType() {
        return viewType;
    }

    /**
     * Get the zoom level.
     *
     * @return the zoom level.
     */
    public int getZoom() {
        return zoom;
    }

    /**
     * Returns true if the zoom buttons will show by default on all maps, false otherwise.
     *
     * @return Boolean.
     */
    public boolean getZoomButtons() {
        return zoomButtons;
    }

    /**
     * Decide whether to force the Map to display the 256 tiles.
     *
     * @param forceEnabled
     *            the on/off flag.
     */
    public void setForce256(boolean forceEnabled) {
        this.force256 = forceEnabled;
    }

    /**
     * Center the map on the specified latitude/longitude point.
     *
     * @param latitude
     *            the latitude of the point, in degrees.
     * @param longitude
     *            the longitude of the point, in degrees.
     */
    public void setCenter(double latitude, double longitude) {
        // Always wraps the values in a new Coordinates, and latitude and longitude are not
        // range-checked here.
        setCenter(new Coordinates(latitude, longitude));
    }

    /**
     * Center the map on the specified coordinate.
     *
     * @param center
     *            the coordinate to center the map at.
     */
    public void setCenter(Coordinates center) {
        // Accepts null, after which getCenter returns null.
        this.center = center;
    }

    /**
     * Set the Place which modifies the map view to show the address location on the map.
     *
     * @param place
     *            A Place object.
     */
    public void setPlace(Place place) {
        this.place = place;
    }

    /**
     * Turn on/off uncertainty radius.
     *
     * @param state
     *            boolean.
     */
    public void setShowUncertaintyRadius(boolean state) {
        this.showUncertaintyRadius = state;
    }

    /**
     * Automatically show the traffic button on all maps. This does not affect maps with the traffic button visibility set
     * independently.
     *
     * @param on
     *            Whether to show or hide the traffic button.
     */
    public void setTrafficButton(boolean on) {
        this.trafficButton = on;
    }

    /**
     * Set the view type.
     *
     * @param viewType
     *            int, the map view type.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Set the zoom level for the map. The value is clamped to the minimum and maximum zoom levels.
     *
     * @param zoomLevel
     *            int, the zoom level.
     */
    public void setZoom(int zoomLevel) {
        // Clamps to the bounds current at call time. For bounds 2 to 18, setZoom(25) stores 18 and
        // setZoom(0) stores 2. Changing the bounds later does not re-clamp a zoom already stored.
        if (zoomLevel > getMaximumZoomLevel()) {
            zoomLevel = getMaximumZoomLevel();
        } else if (zoomLevel < getMinimumZoomLevel()) {
            zoomLevel = getMinimumZoomLevel();
        }

        this.zoom = zoomLevel;
    }

    /**
     * Automatically show the zoom buttons on all maps. This does not affect maps with the zoom buttons visibility set
     * independently.
     *
     * @param on
     *            Whether to show or hide the zoom buttons.
     */
    public void setZoomButtons(boolean on) {
        this.zoomButtons = on;
    }

    /**
     * Set the minimum zoom level of the default view <br>
     * If value is set beyond min zoom, it is reset to min zoom
     *
     * @param minLevel
     *            minimum zoom level allowed
     */
    void setMinimumZoomLevel(int minLevel) {
        MapManager mapManager = MapManager.getInstance();
        // Only the lower side is raised. A value below the manager's adjusted minimum becomes that
        // minimum, and anything else is stored as given.
        minimumZoomLevel = (minLevel < mapManager.getAdjustedMinZoom()) ? mapManager.getAdjustedMinZoom() : minLevel;
    }
}
