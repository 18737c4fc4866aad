package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Builds the requests of the app's ad views; null means no ad is shown.
 */
public class AdService {

    protected Context context;

    public PublisherAdRequest getAdRequest() {
        return new PublisherAdRequest.Builder().build();
    }
}
