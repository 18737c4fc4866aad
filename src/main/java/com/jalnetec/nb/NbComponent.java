package com.jalnetec.nb;

/**
 * A part of the embedding layer that NavContext keeps informed: network start/stop, session
 * events, errors and log lines.
 */
public interface NbComponent {
    void start();

    void stop();

    void onNotification(NavEvent event);

    void onError(Throwable error);

    void logMessage(String message);
}
