/*
 * Intro screen of onboarding. It shows one of two messages depending on whether the user is
 * temporary, and lets the user go back to login or continue to the home-and-work step.
 */
package com.jallatro.trafficcarma.controller.onboarding;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;
import com.jallatro.trafficcarma.service.AuthService;

public class OnboardingIntroActivity extends ApplicationActivity {

    // region fields and dependencies
    protected AuthService authService;

    protected LinearLayout accountCreatedMessage;
    protected LinearLayout skipCreationMessage;
    // endregion

    // region lifecycle
    protected void init() {
        // Exactly one message stays visible: a temporary user hides the account-created message,
        // and any other user hides the skip-creation message.
        if(authService.isTempUser()) accountCreatedMessage.setVisibility(View.GONE);
        else skipCreationMessage.setVisibility(View.GONE);
    }
    // endregion

    // region events
    protected void goBackButton() {
        final Intent intent = new Intent(this, LoginActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void continueButton() {
        AddHomeAndWorkActivity_.intent(this).start();
        finish();
    }
    // endregion
}
