package com.evridor.common.geocode;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.MapLocation;

/**
 * The location found at the position asked for.
 */
public interface ReverseGeocodeInformation extends LTKInformation {
    MapLocation getMapLocation();

    int getResultCount();
}
