package com.evridor.map.search.event;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.EventPOI;

/**
 * The result of a venue search: the venues found.
 */
public interface VenueSearchInformation extends LTKInformation {
    EventPOI getPOI(int i) throws IndexOutOfBoundsException;

    int getResultCount();
}
