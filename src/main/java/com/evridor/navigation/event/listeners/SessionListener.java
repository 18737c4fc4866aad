package com.evridor.navigation.event.listeners;

import com.evridor.common.LTKException;
import com.evridor.common.route.RouteInformation;

/** Told of the session's routes (requested, in progress, received, failed) and of on/off route and arrival. */
public interface SessionListener {
    void routeRequested(int reason);

    void routeProgress(int progress);

    void routeReceived(int reason, RouteInformation[] routes);

    void routeUpdating();

    void routeError(LTKException exception);

    void onroute();

    void offroute();

    void routeFinish();
}
