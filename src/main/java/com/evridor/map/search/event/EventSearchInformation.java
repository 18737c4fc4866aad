package com.evridor.map.search.event;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.EventContent;
import com.evridor.common.data.EventPOI;

/**
 * The result of an event search: events and the venues (POIs) they are at.
 */
public interface EventSearchInformation extends LTKInformation {
    EventContent getEventContent(int index) throws IndexOutOfBoundsException;

    int getEventContentCount();

    EventPOI getPOI(int index) throws IndexOutOfBoundsException;

    int getPOICount();

    int getResultCount();
}
