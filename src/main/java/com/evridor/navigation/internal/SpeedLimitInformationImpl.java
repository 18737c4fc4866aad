package com.evridor.navigation.internal;

import com.evridor.navigation.data.SpeedLimitInformation;

import evridor.sdk.RouteInfo;

/** The public view of the speed limit the route info carries; getSource is the limit's own record. */
public class SpeedLimitInformationImpl implements SpeedLimitInformation {
    private final Object source;

    public SpeedLimitInformationImpl(RouteInfo info) {
        source = info.getWaypoint();
    }

    public Object getSource() {
        return source;
    }
}
