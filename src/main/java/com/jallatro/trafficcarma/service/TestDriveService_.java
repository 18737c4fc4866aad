/*
 * Provides the single TestDriveService instance, built on the first request with the application
 * context. Its location, auth, server and preference services are assigned before setUp runs.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestDriveService_ extends TestDriveService {


    private Context context_;

    private TestDriveService_(Context context) {
        context_ = context;
    }

    public static TestDriveService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TestDriveService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        locationService = LocationService_.getInstance_(context_);
        trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
        authService = AuthService_.getInstance_(context_);
        preferences = ApplicationPreferences_.getInstance_(context_);
        // setUp casts context and registers with preferences, so both must be assigned before it
        // runs; context is the application context, which must implement ITrafficCarmaApplication.
        context = context_;
        setUp();
    }

    private static TestDriveService_ instance_;

}
