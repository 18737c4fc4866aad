/*
 * Shows the current location button while the view model holds a user scroll location and hides it
 * when the value is empty.
 */
package com.jallatro.trafficcarma.controller;

import android.location.Location;
import android.view.View;

import androidx.lifecycle.Observer;

import java.util.Optional;

import kotlin.Pair;
import kotlin.Triple;

class UserScrollLocationObserver  implements Observer<Optional<Pair<Location, Triple<Float,Float,Float>>>> {
    final DriveFragment fragment;

    UserScrollLocationObserver(DriveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Optional<Pair<Location, Triple<Float, Float, Float>>> locationOptional) {
        // Passing the location starts scroll tracking from that point, while null stops it; only
        // the Pair's first element is used.
        if( locationOptional.isPresent()) {
            fragment.currentLocationButton.setVisibility(View.VISIBLE);
            fragment.mapInteractiveViewModel.listenForUserScrollUpdates( locationOptional.get().getFirst());
        }
        else{
            fragment.currentLocationButton.setVisibility(View.INVISIBLE);
            fragment.mapInteractiveViewModel.listenForUserScrollUpdates( null);
        }

    }
}
