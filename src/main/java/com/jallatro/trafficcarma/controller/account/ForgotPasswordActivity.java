/*
 * Sends a password reset email for the address typed in. Once the email passes validation, the
 * send is recorded in analytics and the request runs behind a spinner that hides on either
 * outcome. Success shows a long toast, opens the login screen and closes this one. Failure shows
 * an error toast and leaves the form open for another try.
 */
package com.jallatro.trafficcarma.controller.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.data.account.PasswordResetParams;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.FormValidator;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends ApplicationActivity {
    /**
     * Shared by all instances and used only to log creation.
     */
    private static Logger log = LoggerFactory.getLogger(ForgotPasswordActivity.class);

    @Bean protected AuthService authService;
    @Bean protected ApplicationToast toast;
    @Bean protected ApplicationFonts applicationFonts;
    @Bean protected FormValidator formValidator;
    @Bean protected AnalyticsWrapper analytics;
    @Bean protected ActivitySpinner activitySpinner;

    @ViewById protected EditText emailEditText;

    @StringRes(R.string.toast_forgotPasswordSuccess) protected String successText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logged before super.onCreate, so it appears before any of the parent's setup runs.
        log.info("Creating forgot password activity.");
        super.onCreate(savedInstanceState);
    }

    @Click()
    protected void sendPasswordButton() {
        // An invalid address stops here, before analytics or the network request.
        if ( ! formValidator.validateEmail(emailEditText)){
            return;
        }

        analytics.recordEvent(R.string.send_forgot_password);

        activitySpinner.show();

        authService.sendForgotPasswordEmail(new PasswordResetParams(emailEditText.getText().toString()))
                .doFinally(() -> {
                    activitySpinner.hide();
                })
                .subscribe(
                message -> {
                    toast.success(successText, ApplicationToast.DURATION.LENGTH_LONG);
                    // The intent is built from the base context, but startActivity is still called
                    // on this activity, so no new-task flag is needed.
                    Intent mainIntent = LoginActivity_.intent(getBaseContext()).get();
                    startActivity(mainIntent);
                    // Finishing removes the reset form, so going back from login does not return
                    // to it.
                    finish();
                },
                e -> {
                    toast.errorOnFail(e);
                });
    }

    @Click
    protected void backButton() {
        finish();
    }
}
