/*
 * Holds one trip's request, settings, route and state objects, all but the data cache built with
 * this context. The two constructors differ only in what NavRoute is given: local data files or a
 * segment provider. The session is made on first use; the factory and the store service stay null
 * until their setters run, and destroy only raises a flag.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataCache;
import com.jalnetec.nb.data.DataFile;

import evridor.sdk.Announcer;
import evridor.sdk.ConnectionHolder;
import evridor.sdk.GeometryAccessor;
import evridor.sdk.ItemList4;
import evridor.sdk.LocationFix2;
import evridor.sdk.NavigationConfig;
import evridor.sdk.NavigationSegmentProvider;
import evridor.sdk.NavigationState;
import evridor.sdk.RequestFactory4;
import evridor.sdk.RouteInfo;
import evridor.sdk.RouteInfo2;
import evridor.sdk.RouteRequest2;
import evridor.sdk.RouteSegmentList;
import evridor.sdk.ServiceRegistry;

/**
 * One trip: the route made from a route request and the trip's state objects. The engine reads it
 * under its own names (getRoute, getAnnouncer, ...); the public side reads the same objects through
 * ServiceRegistry, whose getters are matched to these by return type.
 */
public class NavContext implements ServiceRegistry {
    private final RouteRequest2 request;
    private final NavigationConfig config;
    private final NavRoute route;
    /**
     * Field initializers run before the constructor body, so these objects are built while
     * request, config and route are still null; a getRoute or getSettings call from their
     * constructors would return null.
     */
    private final Announcer announcer = new Announcer(this);
    private final NavigationState navigationState = new NavigationState(this);
    private final LocationFix2 alertTracker = new LocationFix2(this);
    private final ItemList4 geocoder = new ItemList4(this);
    private final TrafficContext trafficInfo = new TrafficContext(this);
    private final NavigationStatus status = new NavigationStatus(this);
    private final DataCache dataCache = new DataCache();
    private final ConnectionHolder connectionHolder = new ConnectionHolder(this);
    /**
     * Made lazily by getSession and then reused, so every caller after the first gets the same
     * DataSourceImpl.
     */
    private NavigationSession session;
    /**
     * Null until setLocalSearchResult runs; getStoreService returns it as is.
     */
    private RouteSegmentList storeService;
    /**
     * Null until setFactory runs, so getLocationProvider can return null.
     */
    private RequestFactory4 factory;
    private boolean avoidTolls;
    private boolean active;
    private boolean destroyed;

    public NavContext(RouteRequest2 request, NavigationConfig config, DataFile[] dataFiles) {
        this.request = request;
        this.config = config;
        this.route = new NavRoute(this, dataFiles);
    }

    public NavContext(RouteRequest2 request, NavigationConfig config, NavigationSegmentProvider segments) {
        this.request = request;
        this.config = config;
        this.route = new NavRoute(this, segments);
    }

    public RouteInfo2 getRoute() { return route; }
    public NavigationConfig getSettings() { return config; }
    public RouteRequest2 getRouteRequest() { return request; }
    public NavigationSession getSession() {
        if (session == null)
            session = new DataSourceImpl(this);
        return session;
    }
    public Announcer getAnnouncer() { return announcer; }
    public NavigationState getNavigationState() { return navigationState; }
    public LocationFix2 getAlertTracker() { return alertTracker; }
    public GeometryAccessor getTrafficInfo() { return trafficInfo; }
    public NavigationStatus getStatus() { return status; }
    public ConnectionHolder getConnectionHolder() { return connectionHolder; }
    /**
     * Inverse of the status's on-route flag, which starts false, so a new trip counts as off route
     * until something sets it.
     */
    public boolean isOffRoute() { return !status.isOnRoute(); }
    public boolean isAvoidTolls() { return avoidTolls; }
    public void setAvoidTolls(boolean avoidTolls) { this.avoidTolls = avoidTolls; }
    public void setFactory(RequestFactory4 factory) { this.factory = factory; }

    // ServiceRegistry: the same objects under the public side's names.
    public ItemList4 getGeocoder() { return geocoder; }
    public RouteRequest2 getRoutePlanner() { return request; }
    public void setActive(boolean active) { this.active = active; }
    public NavigationState getSearchService() { return navigationState; }
    /**
     * The status itself is the RouteInfo, so the public side reads the same object the engine
     * updates.
     */
    public RouteInfo getMapService() { return status; }
    /**
     * The route doubles as the traffic service.
     */
    public RouteInfo2 getTrafficService() { return route; }
    public GeometryAccessor getPoiService() { return trafficInfo; }
    public DataCache getDataCache() { return dataCache; }
    public LocationFix2 getRouteGuidance() { return alertTracker; }
    public RequestFactory4 getLocationProvider() { return factory; }
    public Announcer getTileService() { return announcer; }
    public RouteSegmentList getStoreService() { return storeService; }
    /** The controller's latest POI search results along the route. */
    public void setLocalSearchResult(RouteSegmentList results) { storeService = results; }
    /**
     * Only flags the trip; nothing here releases the route or state objects, so readers learn of
     * it through isDestroyed.
     */
    public void destroy() { destroyed = true; }
    public boolean isDestroyed() { return destroyed; }
}
