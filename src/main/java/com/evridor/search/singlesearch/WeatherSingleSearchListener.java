package com.evridor.search.singlesearch;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a WeatherSingleSearchRequest.
 */
public interface WeatherSingleSearchListener extends LTKListener {
    void onWeatherSingleSearch(WeatherSingleSearchInformation information, WeatherSingleSearchRequest request);
}
