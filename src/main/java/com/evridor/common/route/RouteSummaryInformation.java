package com.evridor.common.route;

import com.evridor.common.LTKInformation;

/** A route's summary: its distance, travel time and the road it goes by. */
public interface RouteSummaryInformation extends LTKInformation {
    double getDistance();

    long getTime();

    String getVia();
}
