package com.jalnetec.nb;

/**
 * Told of a Throwable that ended a worker thread (ProtectedThread.run).
 */
public interface ErrorListener {
    void onError(Throwable error);
}
