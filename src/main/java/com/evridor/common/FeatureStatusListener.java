package com.evridor.common;

import com.evridor.common.FeatureManager.FeatureCode;

import java.util.List;

/**
 * Notified on the main loop each time the list of available features is updated.
 */
public interface FeatureStatusListener {
    void onFeaturesUpdated(List<FeatureCode> features);
}
