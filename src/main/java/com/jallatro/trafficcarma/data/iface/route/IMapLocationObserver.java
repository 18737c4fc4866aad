/*
 * Single callback that passes a listener the map's new Android Location.
 */
package com.jallatro.trafficcarma.data.iface.route;

import android.location.Location;

public interface IMapLocationObserver {
    void onMapLocationChanged(Location mapLocation);
}
