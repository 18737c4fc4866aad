/*
 * Receives SDK roadside-assistance callbacks and relays each one to an RSAERSHandler. The SDK
 * request and exception arguments are dropped, so the handler sees only plain signals, a progress
 * number and a string.
 */
package com.evridor.appsupport.roadsideassist;

import com.evridor.location.Location;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.data.PhoneNumber;

import evridor.sdk.ERSInformationListener;
import evridor.sdk.ErrorInfo;
import evridor.sdk.LocationConverter;
import evridor.sdk.LocationFix;

public class RSAERSListener implements ERSInformationListener {
    private RSAERSHandler handler;

    public RSAERSListener(RSAERSHandler handler) {
        this.handler = handler;
    }

    /**
     * Converts through LocationConverter and never touches the handler, so it can be used before
     * any request runs.
     */
    public LocationFix locationToGPSPosition(Location location) {
        return LocationConverter.toPosition(location);
    }

    @Override
    public void onERSInformation(ErrorInfo reason, NBRequest req) {

        // Only the last constructor field is filled, with the error source taken from reason. The
        // handler then receives this number's string form rather than the ErrorInfo. A null reason
        // throws NullPointerException.
        PhoneNumber phoneNumber = new PhoneNumber(0, null, null,
                reason.getErrorSource());

        handler.onERSInformation(phoneNumber.toString());
    }

    @Override
    public void onRequestCancelled(NBRequest nbRequest) {
        handler.onRequestCancelled();
    }

    @Override
    public void onRequestComplete(NBRequest nbRequest) {
        handler.onRequestComplete();
    }

    @Override
    public void onRequestError(NBException exception,
            NBRequest nbRequest) {
        // The exception is discarded, so the handler learns only that an error occurred, not its
        // cause.
        handler.onRequestError();
    }

    @Override
    public void onRequestProgress(int percentageCompleted,
            NBRequest nbRequest) {
        // The percentage is forwarded unchanged.
        handler.onRequestProgress(percentageCompleted);
    }

    @Override
    public void onRequestStart(NBRequest nbRequest) {
        handler.onRequestStart();
    }

    @Override
    public void onRequestTimedOut(NBRequest nbRequest) {
        handler.onRequestTimedOut();
    }

}
