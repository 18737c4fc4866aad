package com.evridor.common.geocode;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.ResultSlice;
import com.jalnetec.nb.data.GeoPoint;

/**
 * The locations a geocode request found, the slice of all results they are, and the location asked for.
 */
public interface GeocodeInformation extends LTKInformation {
    GeoPoint getJccLocation();

    MapLocation getMapLocation(int index);

    int getResultCount();

    ResultSlice getResultSlice();
}
