package com.evridor.common;

/**
 * Life-cycle callbacks of a public LTK request; each request's listener adds its result callback.
 */
public interface LTKListener {
    void onRequestStart(LTKRequest request);

    void onRequestProgress(int percentage, LTKRequest request);

    void onRequestComplete(LTKRequest request);

    void onRequestError(LTKException exception, LTKRequest request);

    void onRequestCancelled(LTKRequest request);

    void onRequestTimeOut(LTKRequest request);
}
