/*
 * Holds LocationService as a single lazily created instance bound to the application context,
 * assigning properties, the maps service and the context before calling init. Each of the four
 * listener notifications is posted to the UI thread with no delay, even when already called there.
 * Listeners therefore always run on the main thread, after the calling method has returned.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.location.Location;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationService_
    extends LocationService
{

    private static LocationService_ instance_;

    private Context context_;

    private LocationService_(Context context) {
        context_ = context;
    }

    public static LocationService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set aside during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        properties = ApplicationProperties_.getInstance_(context_);
        googleMapsService = GoogleMapsService_.getInstance_(context_);
        // The inherited context field receives the application context, not the caller's.
        context = context_;
        init();
    }

    @Override
    protected void notifyLocationChangedListeners(final Location location) {
        // The location is captured as final so the posted task sees the value passed in, after
        // this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocationService_ .super.notifyLocationChangedListeners(location);
            }


        }, 0);
    }

    @Override
    protected void notifyViewLocationChangedListeners(final Location coordinates) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocationService_ .super.notifyViewLocationChangedListeners(coordinates);
            }


        }, 0);
    }

    @Override
    protected void notifyLocationUpdateListeners(final Location location) {
        // Same posting as above, so update listeners run after the call returns, never inside it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocationService_ .super.notifyLocationUpdateListeners(location);
            }


        }, 0);
    }

    @Override
    protected void notifyLocationStatusObservers(final LocationService.LocationStatus locationStatus) {
        // Status changes are also posted, keeping them in order with the location notifications
        // queued on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocationService_ .super.notifyLocationStatusObservers(locationStatus);
            }


        }, 0);
    }

}
