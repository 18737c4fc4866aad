package com.evridor.common.data;

import evridor.sdk.RouteOptions2;

/**
 * Route options (route type, transportation mode as the vehicle type, avoid features, pronunciation
 * style), the public view of evridor.sdk.RouteOptions2.
 */
public class RouteOptions {
    private final RouteOptions2 options;

    public RouteOptions(int routeType, int transportationMode, int avoid) {
        options = new RouteOptions2(null, routeType, transportationMode, avoid);
    }

    public RouteOptions(RouteOptions2 options) {
        this.options = options;
    }

    public int getTransportationMode() {
        return options.getVehicleType();
    }

    public boolean isPedestrian() {
        return options.isPedestrian();
    }

    public String getPronunStyle() {
        return options.getPronunStyle();
    }

    public void setPronunStyle(String pronunStyle) {
        options.setPronunStyle(pronunStyle);
    }

    public Object getInternalObject() {
        return options;
    }
}
