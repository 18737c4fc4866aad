/*
 * Exposes a core TransactionReply through the SDK's TransactionInformation interface. Each getter
 * reads one field of the reply and, when tracing is on, logs both the call and the value returned.
 * Coupon and error are converted into SDK data types, and a missing value stays null instead of
 * being wrapped.
 */
package com.evridor.search.transaction;

import com.evridor.common.data.Coupon;
import com.evridor.common.data.TransactionError;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.TransactionReply;

/**
 * Implementation of TransactionInformation backed by the transaction reply of
 * the core library.
 */
public class TransactionInformationImpl implements TransactionInformation {
    private TransactionReply transactionInfo;

    /**
     * The argument is cast to TransactionReply, so any other type throws ClassCastException here.
     */
    public TransactionInformationImpl(Object o) {
        transactionInfo = (TransactionReply) o;
    }

    @Override
    public String getAction() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getAction()", "");
        }
        String action = transactionInfo.getAction();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getAction()", action);
        }
        return action;
    }

    @Override
    public Long getCompletionCode() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getCompletionCode()", "");
        }
        // The code may be null, and string concatenation then logs it as "null".
        Long completionCode = transactionInfo.getCompletionCode();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getCompletionCode()", "" + completionCode);
        }
        return completionCode;
    }

    @Override
    public Coupon getCoupon() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getCoupon()", "");
        }
        // Each call builds a new Coupon around the reply's coupon, or returns null if the reply
        // has none.
        Coupon coupon = null;
        if (transactionInfo.getCoupon() != null) {
            coupon = new Coupon(transactionInfo.getCoupon());
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getCoupon()", coupon != null ? "" + coupon.getId()
                            : "");
        }
        return coupon;
    }

    @Override
    public String getId() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getId()", "");
        }
        String id = transactionInfo.getId();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getId()", id);
        }
        return id;
    }

    /**
     * Returns the wrapped reply itself, for code that needs the core object.
     */
    public Object getInternalObject() {
        return transactionInfo;
    }

    @Override
    public TransactionError getTransactionError() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getTransactionError()", "");
        }
        // The reply's error is converted the same way as the coupon: wrapped when present, null
        // otherwise.
        TransactionError error = null;
        if (transactionInfo.getTransactionError() != null) {
            error = new TransactionError(transactionInfo.getTransactionError());
        }
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getTransactionError()", error != null ? ""
                            + error.getCode() : "");
        }
        return error;

    }

    @Override
    public String getVendorName() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getVendorName()", "");
        }
        String vendorName = transactionInfo.getVendorName();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0,
                    "TransactionInformationImpl.getVendorName()", vendorName);
        }
        return vendorName;
    }
}
