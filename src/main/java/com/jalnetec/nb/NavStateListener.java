package com.jalnetec.nb;

/**
 * The SDK's root node that hears the context's lifecycle events and its errors.
 */
public interface NavStateListener extends LifecycleListener, NbNode {
    void onError(NBException error);
}
