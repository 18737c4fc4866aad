package com.evridor.common;

/**
 * Notified of errors of an LTKContext.
 */
public interface LTKContextListener {
    void onError(LTKException e);
}
