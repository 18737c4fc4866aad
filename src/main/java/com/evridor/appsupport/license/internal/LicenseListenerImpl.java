/*
 * Bridges the SDK's license callbacks to the application's LicenseListener. LicenseRequest creates
 * one per request and passes it to NavRequest2.create, and the SDK then calls onLicenses with the
 * server's reply or onRequestError on failure. The request and listener given to the constructor
 * are kept by AsyncRequestBase and read back here as mRequest and mListener.
 */
package com.evridor.appsupport.license.internal;

import com.evridor.appsupport.analytics.AnalyticsRequest;
import com.evridor.appsupport.license.LicenseListener;
import com.evridor.appsupport.license.LicenseRequest;
import com.evridor.common.internal.SdkConfig;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.AsyncRequestBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

import evridor.sdk.ServiceResponse;
import evridor.sdk.LicenseListener2;
import evridor.sdk.NavRequest2;

public class LicenseListenerImpl extends AsyncRequestBase implements LicenseListener2 {
    public LicenseListenerImpl(LicenseRequest request, LicenseListener listener) {
        super(request, listener);
    }

    @Override
    public void onLicenses(ServiceResponse licenseInfo, NavRequest2 request) {
        // The ServiceResponse is wrapped without a null check, because LicenseInformationImpl returns
        // null from every getter when it is null.
        if (SdkConfig.traceEnabled) {
            // When tracing is on, event codes 2 and 3 bracket the application's callback in the
            // log.
            NbiEventLogger.logApiCall((byte) 2,
                    "LicenseListenerImpl.onLicenses()", "");
        }
        ((LicenseListener) mListener).onLicenses(new LicenseInformationImpl(licenseInfo),
                (LicenseRequest) mRequest);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3,
                    "LicenseListenerImpl.onLicenses()", "");
        }

    }

    @Override
    public void onRequestError(NBException e, NBRequest requestHandle) {
        // The base class handling runs first, and only afterwards are the error code and message
        // reported to analytics.
        super.onRequestError(e, requestHandle);

        AnalyticsRequest.logAppError(e.getErrorCode(), "license request error, error message:"
                + e.getMessage());
    }
}
