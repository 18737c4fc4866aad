package com.evridor.appsupport.roadsideassist;

/**
 * The app's side of a roadside-assistance request: RSAERSListener passes it the ERS number found and the
 * request's life-cycle.
 */
public interface RSAERSHandler {
    void onERSInformation(String phoneNumber);

    void onRequestStart();

    void onRequestProgress(int percentageCompleted);

    void onRequestComplete();

    void onRequestError();

    void onRequestCancelled();

    void onRequestTimedOut();
}
