/*
 * Shows the sign-in form and logs in either with credentials stored by authService or with what
 * the user types, then opens the home screen on success. onResume uses the stored credentials and
 * the autoLogin extra to decide whether to hide the form and log in at once. login shows the
 * spinner and hands the result to onLoginSuccess or onLoginFailure. The visibility of content is
 * shared state: only an automatic attempt hides it, which is how onLoginFailure tells an automatic
 * failure from a manual one. Separately, afterViews stores a default market if none is set.
 */
package com.jallatro.trafficcarma.controller.account;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.data.account.Credentials;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.service.IncidentService;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.PartnerService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.FormValidator;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.StringUtils;
import com.jallatro.trafficcarma.util.error.ApplicationException;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_login)
public class LoginActivity extends ApplicationActivity {

    Logger log = LoggerFactory.getLogger(LoginActivity.class);

    @Bean protected ActivitySpinner activitySpinner;
    @Bean protected ApplicationPreferences preferences;
    @Bean protected ApplicationFonts applicationFonts;
    @Bean protected AuthService authService;
    @Bean protected ApplicationToast toast;
    @Bean protected IncidentService incidentService;
    @Bean protected LocationService locationService;
    @Bean protected FormValidator formValidator;
    @Bean protected PartnerService partnerService;
    @Bean protected AnalyticsWrapper analytics;

    @ViewById protected EditText emailTextField;
    @ViewById protected EditText passwordTextField;
    @ViewById protected ViewGroup content;

    @Extra protected boolean autoLogin;

    private Credentials getCredentials() {
        Credentials credentials = authService.getCredentials();

        if (null != credentials && (StringUtils.isNullOrEmpty(credentials.password) || StringUtils.isNullOrEmpty(credentials.email))) {
            credentials = null;
        }

        return credentials;
    }

    @AfterViews
    protected void afterViews() {
        // no default market yet: take the first market of the partner
        if (preferences.getDefaultMarketId() == -1) {
            // A default market id of -1 means none is set. The spinner covers the partner request,
            // and doFinally hides it on success and on error alike.
            activitySpinner.show();
            partnerService.get()
                    .doFinally(() -> activitySpinner.hide())
                    .subscribe(partner -> {
                        // An empty market list leaves the id at -1, so the next afterViews call
                        // asks again. A failed request is only logged and the screen stays usable.
                        if (!partner.markets.isEmpty()) {
                            preferences.setDefaultMarketId(partner.markets.get(0).id);
                        }
                    }, e -> log.error("LoginActivity: could not load partner markets", e));
        }
    }

    private void login(Credentials credentials) {
        activitySpinner.show();

        LoginActivity that = this;

        // doFinally runs after either callback, so both success and failure leave the spinner
        // hidden.
        authService.login(credentials)
                .doFinally(() -> activitySpinner.hide())
                .subscribe(() -> that.onLoginSuccess(), e -> onLoginFailure(e));
    }

    private void onLoginSuccess() {
        log.debug("LoginActivity: onLoginSuccess");

        // The intent is built from the base context with FLAG_ACTIVITY_NEW_TASK, and this activity
        // is not finished here.
        HomeActivity_.intent(getBaseContext())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .start();
    }

    private void onLoginFailure(Throwable e) {
        log.debug("LoginActivity: onLoginFailure");

        // Only the automatic branch of onResume hides content, so a hidden form here means the
        // stored-credentials attempt failed. Manual attempts from saveButton leave it visible and
        // are not recorded.
        if (content.getVisibility() != View.VISIBLE) {
            this.analytics.recordEvent(R.string.auto_login_failed);
        }

        // Showing the form lets the user retry by hand after an automatic attempt fails.
        content.setVisibility(View.VISIBLE);

        ApplicationException e1 = new ApplicationException(getBaseContext(), e);
        this.toast.error(e1.getUserMessage());
    }

    @Click(R.id.saveButton)
    protected void saveButton() {

        // Field text is sent as typed, empty strings included, with no check in this class.
        Credentials credentials = new Credentials(emailTextField.getText().toString(), passwordTextField.getText().toString());

        login(credentials);
    }

    @Click(R.id.forgotPasswordButton)
    protected void forgotPasswordButton() {
        startActivity(ForgotPasswordActivity_.intent(getBaseContext()).get());
    }

    @Click(R.id.createAccountButton)
    protected void createAccountButton() {
        CharSequence email = emailTextField.getText();
        CharSequence password = passwordTextField.getText();

        // Whatever has been typed so far goes to the account screen. A null getText becomes a null
        // extra rather than the text "null".
        CreateAccountActivity_.intent(this)
                .email(email != null ? email.toString() : null)
                .password(password != null ? password.toString() : null)
                .start();
    }

    @Click(R.id.skipButton)
    protected void skipButton() {
        this.analytics.recordEvent(R.string.skip_create_account);
        // No createAccountParams extra is added, so on the terms screen agreeing takes the
        // temporary-login branch when no user is logged in.
        startActivity(TermsConditionsActivity_.intent(getBaseContext()).get());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fields are cleared on every resume, so text typed before leaving the screen is gone
        // on return.
        emailTextField.setText(null);
        passwordTextField.setText(null);

        Credentials credentials = getCredentials();

        // With no usable stored credentials the form is shown. autoLogin is false when the extra
        // is absent, and that case shows the form too.
        if (null == credentials) {
            content.setVisibility(View.VISIBLE);
        } else if (autoLogin) {
            // INVISIBLE hides the form during the automatic attempt while keeping its layout
            // space, and onLoginFailure reads this state.
            content.setVisibility(View.INVISIBLE);

            login(credentials);
        } else {
            content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.debug("LoginActivity: onDestroy");
    }
}
