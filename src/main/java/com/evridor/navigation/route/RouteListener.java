package com.evridor.navigation.route;

import com.evridor.common.LTKListener;
import com.evridor.common.route.RouteInformation;

/** Listener of a RouteRequest: its life cycle and the routes it received. */
public interface RouteListener extends LTKListener {
    void onRoute(RouteInformation[] routes, RouteRequest request);
}
