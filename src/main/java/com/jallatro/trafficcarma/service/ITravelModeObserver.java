package com.jallatro.trafficcarma.service;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;

/**
 * Told by TravelModeService of the selected route, the drive along it, its traffic and where on it
 * the user is.
 */
public interface ITravelModeObserver {
    void onSelectedRouteChanged(Route route);

    void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus status);

    void onRouteTrafficChanged(RouteTraffic traffic);

    void onLocationOnRouteChanged(LocationOnRoute locationOnRoute);
}
