/*
 * Receives the new view location as a platform Location.
 */
package com.jallatro.trafficcarma.data.iface;

import android.location.Location;

public interface IViewLocationChangedObserver {
    void onViewLocationChanged(Location viewLocation);
}
