package com.jallatro.trafficcarma.service;

import io.reactivex.Single;

/**
 * What a Cache asks of the service whose data it holds.
 */
public interface ICachedService {
    Single forceGet();

    void onCacheChanged();

    void onBeforeClear();
}
