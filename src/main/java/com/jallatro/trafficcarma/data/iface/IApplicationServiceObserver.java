/*
 * Tells an observer that service data changed, without saying what changed.
 */
package com.jallatro.trafficcarma.data.iface;

public interface IApplicationServiceObserver {
    void onServiceDataChanged();
}
