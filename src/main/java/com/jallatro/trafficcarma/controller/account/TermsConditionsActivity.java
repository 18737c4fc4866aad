/*
 * Shows terms text loaded from termsAndConditionsService and handles agree and disagree. Agreeing
 * takes one of three paths: a logged-in user accepts and the screen closes; with
 * createAccountParams an account is created with the terms marked accepted; otherwise a temporary
 * login is made. The last two paths then refresh and accept through the verification service and
 * open onboarding. Disagreeing returns to the login screen, logging out and clearing the task
 * first when a user is logged in. activitySpinner is shown before each request and hidden in
 * doFinally.
 */
package com.jallatro.trafficcarma.controller.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.onboarding.OnboardingIntroActivity_;
import com.jallatro.trafficcarma.data.account.CreateAccountParams;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.service.TermsAndConditionsService;
import com.jallatro.trafficcarma.service.TermsAndConditionsVerificationService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.util.error.ApplicationException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_terms_conditions)
public class TermsConditionsActivity extends ApplicationActivity {

    private static Logger log = LoggerFactory.getLogger(TermsConditionsActivity.class);

    @Bean protected ActivitySpinner activitySpinner;
    @Bean ApplicationFonts applicationFonts;
    @Bean TermsAndConditionsService termsAndConditionsService;
    @Bean TermsAndConditionsVerificationService termsAndConditionsVerificationService;
    @Bean ApplicationToast toast;
    @Bean AuthService authService;
    /**
     * Null when the screen opens without this extra, as LoginActivity's skip button does. A null
     * value selects the temporary-login branch of agreeButton.
     */
    @Extra CreateAccountParams createAccountParams;

    @ViewById TextView termsConditionsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The log line comes before the parent's onCreate, but the subclass's init_ has already
        // set services and extras by then.
        log.info("Creating terms and conditions activity.");

        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void afterViews() {
        // Runs once the layout is set. The spinner stays up until the request ends, whatever the
        // outcome.
        this.activitySpinner.show();

        termsAndConditionsService.get()
                .doFinally(() -> activitySpinner.hide())
                .subscribe(
                        termsAndConditions -> {
                            this.termsConditionsTextView.setText(termsAndConditions.termsAndConditions);
                        },
                        e -> {
                            // On failure the text view keeps whatever the layout holds, and the
                            // error reaches the user through errorOnFail.
                            this.toast.errorOnFail(e);
                        }
                );
    }

    @Click(R.id.agreeButton)
    void agreeButton() {
        // For a logged-in user the accept request starts but is not awaited. finish runs at once,
        // and a failed accept is only logged at debug level.
        if (authService.isLoggedIn()) {
            termsAndConditionsVerificationService.accept()
                    .subscribe(() -> {}, e -> { log.debug(e.getMessage(), e); });

            finish();
            return;
        }

        if (null != this.createAccountParams) {
            // The flag is set on the params object that createAccount receives, so the new account
            // is created with the terms marked accepted.
            this.createAccountParams.acceptedTermsAndConditions = 1;

            this.activitySpinner.show();
            // After the account is created, refresh (which fills getCurrent) runs first and accept runs only once it
            // completes. These inner chains are subscribed on their own, so the outer success
            // handler does not wait for them and their errors are not reported here.
            authService.createAccount(this.createAccountParams)
                    .doOnComplete(() -> this.termsAndConditionsVerificationService.refresh().toCompletable()
                            .doOnComplete(() -> {
                                this.termsAndConditionsVerificationService.accept()
                                        .subscribe(() -> {}, e -> { log.debug(e.getMessage(), e); });
                            })
                            .subscribe(() -> {}, e -> { log.debug(e.getMessage(), e); })
                    )
                    .doFinally(() -> activitySpinner.hide())
                    .subscribe(
                            () -> {
                                // success - so move on to onboarding workflow
                                startActivity(OnboardingIntroActivity_.intent(getBaseContext()).get());
                                // Finishing after starting onboarding keeps this screen out of the
                                // back stack.
                                finish();
                            },
                            (e) -> {
                                // error - show the user message and finish
                                ApplicationException e1 = new ApplicationException(getBaseContext(), e);
                                this.toast.error(e1.getUserMessage());
                                // Unlike the temporary-login path, a failed account creation also
                                // closes this screen.
                                finish();
                            }
                    );
        } else {
            // no account to create, so log in temporarily
            this.activitySpinner.show();
            // This is the same refresh-then-accept chain as account creation. On failure the
            // screen stays open, so the user can press agree again.
            authService.temporaryLogin()
                    .doOnComplete(() -> this.termsAndConditionsVerificationService.refresh().toCompletable()
                            .doOnComplete(() -> {
                                this.termsAndConditionsVerificationService.accept()
                                        .subscribe(() -> {}, e -> { log.debug(e.getMessage(), e); });
                            })
                            .subscribe(() -> {}, e -> { log.debug(e.getMessage(), e); })
                    )
                    .doFinally(() -> activitySpinner.hide())
                    .subscribe(() -> {
                         // success - we're good so move on to onboarding workflow
                        startActivity(OnboardingIntroActivity_.intent(getBaseContext()).get());
                        finish();
                    }, e -> {
                        // something went wrong - display error to user
                        this.toast.errorOnFail(e);
                    });
        }
    }

    @Click(R.id.disagreeButton)
    void disagreeButton() {
        // For a logged-in user, logout runs first and the new login screen gets autoLogin false.
        // Its onResume then shows the form instead of logging in with any credentials still
        // stored.
        if (authService.isLoggedIn()) {
            authService.logout();

            // clear the app stack and go back to the login screen
            LoginActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .autoLogin(false)
                    .start();
        } else {
            // Without a session the login screen starts normally, and the missing extra leaves
            // autoLogin false there as well.
            startActivity(LoginActivity_.intent(getBaseContext()).get());
        }

        // Both branches close this screen.
        finish();
    }
}
