package com.evridor.navigation.route;

import com.evridor.common.LTKListener;
import com.evridor.common.route.RouteSummaryInformation;

/** Listener of a RouteSummaryRequest: its life cycle and the summary it received. */
public interface RouteSummaryListener extends LTKListener {
    void onRouteSummary(RouteSummaryInformation summary, RouteSummaryRequest request);
}
