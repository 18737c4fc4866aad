package com.evridor.common.data;

/**
 * A weather search result: the place the weather is for, with its filter for a follow-up search.
 */
public class WeatherPOI extends POI {

    public WeatherPOI(Object placeAtOrigin) {
        super(placeAtOrigin);
    }
}
