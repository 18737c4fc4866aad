package com.evridor.search.weather;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.WeatherPOI;

/**
 * The weather found for the place asked for.
 */
public interface WeatherSearchInformation extends LTKInformation {
    WeatherPOI getWeatherPOI();
}
