package com.evridor.search.reversegeocode;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a ReverseGeocodeRequest.
 */
public interface ReverseGeocodeListener extends LTKListener {
    void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeRequest request);
}
