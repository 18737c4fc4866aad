/*
 * Adapts a ServiceResponse from the SDK to the public LicenseInformation interface, so that
 * license results reach callers without exposing the SDK type. Each getter forwards to the wrapped
 * response, and getMessage also converts the response's notice into a ServerMessage.
 */
package com.evridor.appsupport.license.internal;

import com.evridor.appsupport.license.LicenseInformation;
import com.evridor.appsupport.servermessage.ServerMessage;

import java.util.Vector;

import evridor.sdk.ServiceResponse;
import evridor.sdk.AbstractNotice;

/**
 * Wraps a ServiceResponse that may be null. If it is null, every getter returns null rather than
 * throwing.
 */
public class LicenseInformationImpl implements LicenseInformation {
    private ServiceResponse internalInfo;

    public LicenseInformationImpl(Object internalObject) {
        // A null argument is stored as null, but an object of any other type fails here with
        // ClassCastException.
        internalInfo = (ServiceResponse) internalObject;
    }

    @Override
    public String getErrorCode() {
        return (internalInfo != null) ? internalInfo.getErrorCode() : null;
    }

    @Override
    public String getErrorDescription() {
        return (internalInfo != null) ? internalInfo.getErrorDescription() : null;
    }

    /**
     * Returns the wrapped response unchanged, which may be null.
     */
    public Object getInternalObject() {
        return internalInfo;
    }

    @Override
    public Vector getLicenses() {
        return (internalInfo != null) ? internalInfo.getLicenses() : null;
    }

    @Override
    public ServerMessage getMessage() {
        // A new ServerMessage is built on every call, and null is returned when either the
        // response or its notice is absent.
        AbstractNotice notice = (internalInfo != null) ? internalInfo.getLicenseInfo() : null;
        return notice != null ? new ServerMessage(notice) : null;
    }

    @Override
    public String getPromoCode() {
        return (internalInfo != null) ? internalInfo.getPromoCode() : null;
    }

    @Override
    public String getPromoDescription() {
        return (internalInfo != null) ? internalInfo.getPromoDescription() : null;
    }

    @Override
    public String getRequestId() {
        return (internalInfo != null) ? internalInfo.getRequestId() : null;
    }

    @Override
    public String getTransactionId() {
        return (internalInfo != null) ? internalInfo.getTransactionId() : null;
    }

}
