package com.jalnetec.nb;

/**
 * A running SDK request as handed to listeners and the dispatcher (also called Request and
 * NBHandler by older callers).
 */
public interface NBRequest {
    void cancelRequest();

    boolean isRequestInProgress();
}
