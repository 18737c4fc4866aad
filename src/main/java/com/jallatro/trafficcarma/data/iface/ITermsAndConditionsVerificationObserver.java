/*
 * Signals that the terms and conditions need verification.
 */
package com.jallatro.trafficcarma.data.iface;

public interface ITermsAndConditionsVerificationObserver {
    void onVerificationRequired();
}
