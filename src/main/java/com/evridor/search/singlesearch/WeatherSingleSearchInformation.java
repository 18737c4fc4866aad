package com.evridor.search.singlesearch;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.WeatherPOI;

/**
 * Indexed weather POI results: valid indexes run from 0 to getResultCount() - 1, so a count of 0
 * leaves no valid index.
 */
public interface WeatherSingleSearchInformation extends LTKInformation {

    /**
     * Returns the number of available WeatherPOI.
     *
     * @return Number of available weather POIs
     */
    int getResultCount();

    /**
     * Returns the weatherPOI contained at the specified <code>index</code>.
     *
     * @param index the index to retrieve a weatherPOI from
     * @return the weatherPOI contained at the given <code>index</code>.
     * @throws IndexOutOfBoundsException if <code>index</code> is out of range
     *                                   (index < 0 || index >= {@link #getResultCount()})
     */
    WeatherPOI getWeatherPOI(int index) throws IndexOutOfBoundsException;

}
