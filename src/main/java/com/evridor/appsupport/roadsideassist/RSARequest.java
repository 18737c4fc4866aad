/*
 * Builds and runs one SDK request that carries a phone number and an optional location fix. The
 * constructor creates the SDK request, bound to the listener and to the context's internal SDK
 * context, and fills a KeyRegistry with the input. start() sends that registry. cancel() and
 * isRequestInProgress() forward to the SDK request.
 */
package com.evridor.appsupport.roadsideassist;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.data.PhoneNumber;

import evridor.sdk.ERSInformationListener;
import evridor.sdk.KeyRegistry;
import evridor.sdk.LocationFix;
import evridor.sdk.NbRequest;

public class RSARequest {

    private NbRequest requestHandler;

    private KeyRegistry inputParams;

    public RSARequest(LTKContext ltkContext, String mdn, LocationFix locInfo,
            ERSInformationListener listener) {

        // A null context throws IllegalStateException, not IllegalArgumentException.
        if (ltkContext == null)
            throw new IllegalStateException("no context");

        // On a new object the field is still null, so this branch runs on every construction. The
        // context's internal object must be an NBIContextImpl or the cast throws.
        if (requestHandler == null)
            requestHandler = NbRequest.create(listener,
                    ((NBIContextImpl) ltkContext.getInternalObject()).getNbContext());

        // The byte argument is passed to the registry unchanged.
        inputParams = new KeyRegistry((byte) 3);

        // Without a location fix, the entry holds only the number. Otherwise the fix is added as
        // an extra argument. The mdn fills the last PhoneNumber field, as in RSAERSListener.
        if (locInfo == null) {
            inputParams.addEntry("", "", new PhoneNumber(0, null, null, mdn));
        } else {
            inputParams.addEntry("", "", new PhoneNumber(0, null, null, mdn),
                    locInfo);
        }

    }

    public void cancel() {
        if (requestHandler != null) {
            requestHandler.cancelRequest();
        }
    }

    /**
     * Reports false whenever no SDK request exists.
     */
    public boolean isRequestInProgress() {
        return requestHandler == null ? false : requestHandler
                .isRequestInProgress();
    }

    /**
     * Throws IllegalStateException if either field is missing. Each call sends the same
     * inputParams object.
     */
    public void start() {
        if (requestHandler == null)
            throw new IllegalStateException("handler is not initiated");
        else if (inputParams == null)
            throw new IllegalStateException("no input parameters for the request");

        requestHandler.process(inputParams);
    }
}
