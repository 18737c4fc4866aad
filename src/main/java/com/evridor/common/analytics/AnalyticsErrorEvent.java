package com.evridor.common.analytics;

import com.evridor.common.LTKException;
import com.jalnetec.nb.NBException;

import evridor.sdk.ErrorInfo2;

/**
 * class <code>AnalyticsErrorEvent</code> is the provider representing the app error
 * information.
 * 
 */
public class AnalyticsErrorEvent {
    /**
     * Both constructors assign this field, so getAppErrorEvent never returns null on a constructed
     * instance. The setters below change this same object, which logAppError later flushes, so
     * they must run before logging.
     */
    ErrorInfo2 appErrorEvent;

    public ErrorInfo2 getAppErrorEvent() {
        return appErrorEvent;
    }

    /**
     * Creates an error event from an error type and a description.
     * 
     * @param errType
     *            the integer representation of Analytics error type
     * @param description
     *            brief description of the error
     */
    public AnalyticsErrorEvent(final int errType, final String description) {
		// The type and description are wrapped in an NBException, so ErrorInfo2 is built the same
		// way as in the LTKException constructor.
		NBException nbEx = new NBException(errType, description);
        appErrorEvent = new ErrorInfo2(nbEx);
    }

    /**
     * Creates an error event from a LTKException.
     * 
     * @param error
     *            A LTKException
     */
    public AnalyticsErrorEvent(final LTKException error) {
    	if (error == null) {
    		throw new IllegalArgumentException("LTKException is null");
    	}
		// The exception's internal object must be an NBException, otherwise the cast throws
		// ClassCastException.
		appErrorEvent = new ErrorInfo2((NBException)error.getInternalObject());
    }

    /**
     * A string describing where error happened within the library.
     * 
     * @param detailedCode
     *            the <code>String</code> code
     */
    public void setDetailedCode(final String detailedCode) {
        appErrorEvent.setDetailedCode(detailedCode);
    }

    /**
     * Detailed description of the error. For example, detailed description can contain a value of
     * errno.
     * 
     * @param detailedDescription
     *            the <code>String</code> description
     */
    public void setDetailedDescription(final String detailedDescription) {
        appErrorEvent.setDetailedDescription(detailedDescription);
    }

    /**
     * GPS fix type associated with the failure.
     * 
     * Pass one of the predefined constants.
     * 
     * @param gpsFixType
     *            the <code>String</code> fix type
     */
    public void setGpsFixType(final String gpsFixType) {

        // Only the three GPS_FIX_TYPE constants are accepted, and they are compared
        // case-sensitively, so "Fast" is rejected. Because equals is called on the constant, a
        // null argument throws IllegalArgumentException, not NullPointerException.
        if (GPS_FIX_TYPE_FAST.equals(gpsFixType) || GPS_FIX_TYPE_NORMAL.equals(gpsFixType)
                || GPS_FIX_TYPE_ACCURATE.equals(gpsFixType)) {
            appErrorEvent.setGpsFixType(gpsFixType);
        } else {
            throw new IllegalArgumentException("gps fix type is not available");
        }

    }

    /**
     * GPS mode associated with the failure.
     * 
     * Pass one of the predefined constants.
     * 
     * @param gpsMode
     *            the <code>String</code> gps mode
     */
    public void setGpsMode(final String gpsMode) {
        // Same rule for the two GPS_MODE constants: any other value, including null, throws
        // IllegalArgumentException.
        if (GPS_MODE_SINGLE.equals(gpsMode) || GPS_MODE_TRACKING.equals(gpsMode)) {
            appErrorEvent.setGpsMode(gpsMode);
        } else {
            throw new IllegalArgumentException("gps mode is not available");
        }

    }

    /**
     * Name of the host that the request was targeted to when a failure happened.
     * 
     * @param host
     *            the <code>String</code> host
     * 
     */
    public void setHost(final String host) {
        appErrorEvent.setHost(host);
    }

    public static final String GPS_FIX_TYPE_FAST = "fast";
    public static final String GPS_FIX_TYPE_NORMAL = "normal";
    public static final String GPS_FIX_TYPE_ACCURATE = "accurate";
    public static final String GPS_MODE_SINGLE = "single";
    public static final String GPS_MODE_TRACKING = "tracking";
}
