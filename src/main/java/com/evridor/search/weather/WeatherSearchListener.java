package com.evridor.search.weather;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a WeatherSearchRequest.
 */
public interface WeatherSearchListener extends LTKListener {
    void onWeatherSearch(WeatherSearchInformation information, WeatherSearchRequest request);
}
