package com.jalnetec.nb.search.weather.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

import evridor.sdk.WeatherSearch2;

/**
 * The filter of a weather search: the searched text as its name and the time range as the
 * weather-type pair (0 current, 1 forecast, 2 all).
 */
public class WeatherSearchFilter extends SearchFilter {
    private static final String[] TYPES = {WeatherSearch2.TYPE_CURRENT, WeatherSearch2.TYPE_FORECAST, WeatherSearch2.TYPE_ALL};

    public void setSearchText(String text) {
        setName(text);
    }

    public void setTimeRange(int range) {
        if (range < 0 || range >= TYPES.length) {
            throw new IllegalArgumentException("invalid time range " + range);
        }
        setFilter(new Pair("weather-type", TYPES[range]));
    }
}
