package com.jallatro.trafficcarma.service;

/**
 * Told by LocationService whether a location is available.
 */
public interface ILocationStatusObserver {
    void onStatusChanged(LocationService.LocationStatus status);
}
