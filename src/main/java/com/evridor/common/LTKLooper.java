package com.evridor.common;

/**
 * The thread on which LTK delivers its callbacks, when the client supplies one to LTKContext.
 */
public interface LTKLooper {
    void post(Runnable runnable);
}
