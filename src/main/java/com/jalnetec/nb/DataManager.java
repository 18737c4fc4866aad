package com.jalnetec.nb;

/**
 * A data manager the SDK context drives: lifecycle events, the idle signal and releasing downloads.
 */
public interface DataManager extends LifecycleListener {
    void onAppIdle();

    void releaseIdleDownloads();

    void clearOnDemandDownloads();
}
