package com.evridor.common;

import com.evridor.common.FeatureManager.FeatureCode;

import java.util.List;

/**
 * The client's subscriptions: told the available features, it tells its listener when the
 * subscriptions change, so that the features are asked for again.
 */
public interface SubscriptionProvider {
    void updateFeatureList(List<FeatureCode> features);

    void setSubscriptionListener(SubscriptionListener listener);

    /** Notified when the client's subscriptions change. */
    interface SubscriptionListener {
        void onSubscriptionUpdate();
    }
}
