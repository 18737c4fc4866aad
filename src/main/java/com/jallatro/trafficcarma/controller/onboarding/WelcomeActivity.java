/*
 * Welcome screen whose start button opens the login screen, forwarding the incident and partner
 * ids this screen was launched with.
 */
package com.jallatro.trafficcarma.controller.onboarding;

import android.content.Intent;

import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;

public class WelcomeActivity extends ApplicationActivity {

    // region fields and dependencies
    protected int incidentID;
    protected int partnerID;
    // endregion

    // region events
    protected void startButton() {
        // Auto-login is turned off, and any id not supplied to this screen is forwarded as 0.
        LoginActivity_
            .intent(WelcomeActivity.this)
            .autoLogin(false)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .extra("incidentID", incidentID)
            .extra("partnerID", partnerID)
            .start();
    }
    // endregion
}
