/*
 * Supplies the single GoogleMapsService. It reads the geocoding key from string resources, injects
 * properties, analytics, the context and a new REST client, then calls afterInject.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoogleMapsService_
    extends GoogleMapsService
{

    private Context context_;
    private static GoogleMapsService_ instance_;

    private GoogleMapsService_(Context context) {
        context_ = context;
    }

    public static GoogleMapsService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GoogleMapsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    /**
     * afterInject runs last because it reads properties, the key and the context to set up the
     * REST client and the Geocoder.
     */
    private void init_() {
        geocodingApiKey = context_.getResources().getString(com.jallatro.trafficcarmalib.R.string.geocoding_api_key);
        properties = ApplicationProperties_.getInstance_(context_);
        analytics = AnalyticsWrapper_.getInstance_(context_);
        context = context_;
        service = new IGoogleMapsService_(context_);
        afterInject();
    }

}
