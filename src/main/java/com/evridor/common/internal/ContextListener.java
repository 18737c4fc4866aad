package com.evridor.common.internal;

/**
 * Notified of the life-cycle of an LTK context (see NBIContextImpl.addContextListener).
 */
public interface ContextListener {
    void onStartLingerTimer();

    void onCancelLingerTimer();

    void onClearCache();

    void onLowMemory();

    void onContextDestroy();
}
