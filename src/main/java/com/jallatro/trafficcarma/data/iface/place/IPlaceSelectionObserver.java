/*
 * Single callback that hands a listener the Place whose selection changed.
 */
package com.jallatro.trafficcarma.data.iface.place;

import com.jallatro.trafficcarma.data.place.Place;

public interface IPlaceSelectionObserver {
    void onPlaceSelectionChanged(Place place);
}
