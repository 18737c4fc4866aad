package com.evridor.search.transaction;

import com.evridor.common.data.Coupon;
import com.evridor.common.data.TransactionError;

/**
 * The outcome of a transaction (deal or ticket): its id, action, vendor, completion code, the coupon
 * it produced and any error.
 */
public interface TransactionInformation {
    String getAction();

    Long getCompletionCode();

    Coupon getCoupon();

    String getId();

    TransactionError getTransactionError();

    String getVendorName();
}
