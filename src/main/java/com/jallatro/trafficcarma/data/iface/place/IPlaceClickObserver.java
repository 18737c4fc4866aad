/*
 * Single callback that hands a listener the Place that was clicked.
 */
package com.jallatro.trafficcarma.data.iface.place;

import com.jallatro.trafficcarma.data.place.Place;

public interface IPlaceClickObserver {
    void onPlaceClick(Place place);
}
