package com.evridor.navigation.internal;

import com.evridor.navigation.data.SpecialRegionInformation;
import com.jalnetec.nb.data.RouteRegion;

/** The public view of one special region of the route. */
public class SpecialRegionInformationImpl implements SpecialRegionInformation {
    private final RouteRegion region;

    public SpecialRegionInformationImpl(RouteRegion region) {
        this.region = region;
    }

    public Object getInternalObject() {
        return region;
    }
}
