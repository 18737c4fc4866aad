package com.evridor.common.geocode;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a GeocodeRequest.
 */
public interface GeocodeListener extends LTKListener {
    void onGeocode(GeocodeInformation information, GeocodeRequest request);
}
