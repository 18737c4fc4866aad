package com.evridor.appsupport.license;

import com.evridor.appsupport.license.internal.LicenseListenerImpl;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.SdkConfig;
import com.evridor.common.internal.NbiEventLogger;

import java.util.Vector;

import evridor.sdk.NavRequest2;
import evridor.sdk.LicenseRequest2;
import evridor.sdk.LicenseResponse;

/**
 * This class processes <code>LicenseRequest</code> when it is used by
 * {@link #startRequest()}.
 * <code>LicenseRequest</code> does not support cancellation of a request in progress.
 */
public class LicenseRequest implements LTKObject, LTKRequest {

    public static final String ACTION_CREATE = "Create";
    public static final String ACTION_DELETE = "Delete";
    public static final String ACTION_LIST = "List";
    public static final String ACTION_UPDATE = "Update";
    public static final String ACTION_VALIDATE = "Validate";

    private LTKContext context;
    private LicenseRequest2 licenseRequestData;
    private LicenseListenerImpl listenerImpl;

    /**
     * Constructs a License request object.
     * 
     * @param ltkContext
     *            The object used for initializing LTK.
     * @param listener
     *            The object that receives events from the request object reply
     *            handling.
     * @param action
     *            The action type, one of {@link #ACTION_CREATE},
     *            {@link #ACTION_UPDATE}, {@link #ACTION_DELETE},
     *            {@link #ACTION_VALIDATE} or {@link #ACTION_LIST}.
     * @param privateKey
     *            The primary identifier of the license.
     * @param productId
     *            The product ID of the license.
     * @param licRequestId
     *            The ID of the licensing request.
     * @param transactionId
     *            The ID of the transaction associated with the request.
     * @param userId
     *            The user name of the account.
     * @param appVersion
     *            The version of the app.
     * @param promoCode
     *            The promotion code; may be null.
     * @param licenses
     *            The list of licenses.
     * 
     * @exception IllegalArgumentException
     *                If either context or listener is null.
     */
    public LicenseRequest(LTKContext ltkContext, LicenseListener listener, String action, String privateKey,
            String productId, String licRequestId, String transactionId, String userId, String appVersion,
            String promoCode, Vector licenses) {
        if (ltkContext == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        context = ltkContext;
        licenseRequestData = new LicenseRequest2(licRequestId, transactionId, context.getCarrier(), context.getCountryCode(),
                userId, privateKey, action);
        // Language and country code are joined by a hyphen, so language "en" with country "US"
        // gives "en-US".
        licenseRequestData.setLanguage(context.getLanguage() + "-" + context.getCountryCode());
        // With a null promo code, no promo code is set on the request data.
        if (promoCode != null) {
            licenseRequestData.setPromoCode(promoCode);
        }
        // The licenses Vector must not be null. Each element must be a License wrapping a
        // LicenseResponse, or the casts throw ClassCastException. An empty Vector adds no
        // licenses.
        for (int i = 0; i < licenses.size(); i++) {
            licenseRequestData.addLicense((LicenseResponse) ((License) licenses.elementAt(i)).getInternalObject());
        }
        // The listener bridge is created last, after the request data is fully built. Both are
        // reused by every startRequest call.
        listenerImpl = new LicenseListenerImpl(this, listener);
    }

    /**
     * Does nothing; <code>LicenseRequest</code> does not support canceling a request.
     */
    @Override
    public void cancelRequest() {

    }

    /**
     * Gets the associated internal object.
     * 
     * @return Always null. 
     */
    @Override
    public Object getInternalObject() {
        return null;
    }

    /**
     * Indicates whether the request is still in progress.
     * 
     * @return Always false.
     */
    @Override
    public boolean isRequestInProgress() {
        return false;
    }

    /**
     * Sends the request to the server asynchronously. 
     * 
     * Once the response is received from the server
     * one of the <code>LicenseListener</code> handler methods will be called.
     */
    @Override
    public void startRequest() {
        // When tracing is enabled, the call is logged once before the request is handed off and
        // once after.
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "App2appHandler.startRequest()", "");
        }
        // A new SDK request is created on every call and is not stored. That is why cancelRequest
        // cannot stop it and isRequestInProgress always reports false.
        NavRequest2.create(listenerImpl, ((NBIContextImpl) context.getInternalObject()).getNbContext())
                .handle(licenseRequestData);

        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "App2appHandler.startRequest()", "");
        }
    }
}
