/*
 * Handles "user scrolled past the boundary" events from the map view model: the new location goes
 * to the fragment as the view location and is logged. Empty values are ignored.
 */
package com.jallatro.trafficcarma.controller;

import android.location.Location;

import androidx.lifecycle.Observer;

import java.util.Optional;

class UserScrollBoundaryObserver implements Observer<Optional<Location>> {
    final DriveFragment fragment;

    UserScrollBoundaryObserver(DriveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Optional<Location> locationOptional) {
        locationOptional.ifPresent( location -> {
                    fragment.onMapLocationChanged( location);
                    DriveFragment.log.debug(String.format("User scroll boundary in range exceeded: %2.6f,%2.6f", location.getLatitude(), location.getLongitude()));
        });
    }
}
