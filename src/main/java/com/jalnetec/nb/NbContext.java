package com.jalnetec.nb;

/**
 * The embedding layer's side of NavContext: its components and its error handler. It is also the
 * SDK context (LogBase) that NavContext hands to requests.
 */
public interface NbContext extends LogBase {
    NbComponent[] getComponents();

    void handleError(Throwable error);
}
