/*
 * Receives the new driving state, which is true while driving.
 */
package com.jallatro.trafficcarma.data.iface;

public interface IDrivingObserver {
    void onDrivingChange(boolean driving);
}
