package com.evridor.common.internal.android;

/**
 * ContextListener under the name the map views implement.
 */
public interface ContextLifecycleListener extends com.evridor.common.internal.ContextListener {
    void onContextRelease(android.content.Context context);
}
