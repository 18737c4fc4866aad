/*
 * Signals a location change; the new location is not passed.
 */
package com.jallatro.trafficcarma.data.iface;

public interface ILocationChangedObserver {
    void onLocationChanged();
}
