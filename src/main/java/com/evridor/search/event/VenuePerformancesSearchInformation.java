package com.evridor.search.event;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.EventPOI;

/**
 * The result of a venue performances search: the venue with its performances.
 */
public interface VenuePerformancesSearchInformation extends LTKInformation {
    EventPOI getPOI();
}
