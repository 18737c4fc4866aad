package com.evridor.common.data;

/**
 * The transaction cookie of a coupon offer: the provider id and the cookie's value.
 */
public class TransactionCookie {
    private String providerId;
    private String value;

    public TransactionCookie(String providerId, String value) {
        this.providerId = providerId;
        this.value = value;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getValue() {
        return value;
    }
}
