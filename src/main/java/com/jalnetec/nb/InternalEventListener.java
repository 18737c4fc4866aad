package com.jalnetec.nb;

/**
 * Notified of the SDK's internal events (event 2: clear the stored data).
 */
public interface InternalEventListener {
    void onInternalEvent(short event);
}
