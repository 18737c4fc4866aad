package com.jalnetec.nb.navigation.internal;

import evridor.sdk.AsyncRequest;
import evridor.sdk.LocationDataStore;
import evridor.sdk.NavigationConfig;
import evridor.sdk.RouteTracker;
import evridor.sdk.TileCallback;

/**
 * The navigation controller as the engine's processors and tile loaders see it (NavController).
 */
public interface DrawCommand {
    void stop();

    RouteTracker getLocationProcessor();

    TileCallback getTrafficProvider();

    void cancelRouteOptionsRequest();

    AsyncRequest getTileManager();

    NavigationConfig getSettings();

    NavStateHolder getNavState();

    evridor.sdk.NavigationSegmentProvider getState();

    LocationDataStore getNavListener();
}
