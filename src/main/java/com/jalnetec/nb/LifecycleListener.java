package com.jalnetec.nb;

/**
 * Told of NavContext's life: 1 when it is destroyed, 2 on a master clear.
 */
public interface LifecycleListener {
    void onLifecycleEvent(short event);
}
