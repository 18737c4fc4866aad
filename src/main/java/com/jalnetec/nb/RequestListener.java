/*
 * Each callback is handed the request itself, so one listener can tell several requests apart;
 * errors arrive with their NBException.
 */
package com.jalnetec.nb;

/**
 * Life-cycle callbacks of an NBRequest.
 */
public interface RequestListener {
    void onRequestStart(NBRequest request);

    void onRequestProgress(int percentage, NBRequest request);

    void onRequestComplete(NBRequest request);

    void onRequestError(NBException exception, NBRequest request);

    void onRequestCancelled(NBRequest request);

    void onRequestTimedOut(NBRequest request);
}
