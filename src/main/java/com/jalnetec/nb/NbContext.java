package com.jalnetec.nb;

/**
 * The embedding layer's side of NavContext: its components and its error handler.
 */
public interface NbContext {
    NbComponent[] getComponents();

    void handleError(Throwable error);
}
