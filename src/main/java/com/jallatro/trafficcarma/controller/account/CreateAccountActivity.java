/*
 * Collects a username, email and password for either a new account or an update to the current
 * one, chosen by the update extra. The email and password fields are prefilled from extras after
 * views bind. On submit, the fields are checked in order and the first failure stops the handler.
 * A valid form becomes a CreateAccountParams, which is either sent as an update that returns to
 * settings, or passed on to the terms screen for a new account.
 */
package com.jallatro.trafficcarma.controller.account;

import android.content.Intent;
import android.widget.EditText;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.preference.SettingsActivity_;
import com.jallatro.trafficcarma.data.account.CreateAccountParams;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.FormValidator;
import com.jallatro.trafficcarma.util.ApplicationProperties;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_create_account)
public class CreateAccountActivity extends ApplicationActivity {
    @Bean protected ApplicationFonts applicationFonts;
    @Bean protected ApplicationProperties properties;
    @Bean protected FormValidator formValidator;
    @Bean protected AuthService authService;
    @Bean protected ApplicationToast toast;

    @StringRes(R.string.partnerId) protected String partnerId;

    @ViewById protected EditText usernameEditText;
    @ViewById protected EditText emailEditText;
    @ViewById protected EditText passwordEditText;
    @ViewById protected EditText passwordConfirmEditText;

    /**
     * Stays false when the launching intent omits it, which selects the create path.
     */
    @Extra protected boolean update;
    @Extra protected String email;
    @Extra protected String password;

    @AfterViews
    protected void onPostViews() {
        emailEditText.setText(email);
        passwordEditText.setText(password);
    }

    @Click
    protected void createAccountButton() {
        // Each check returns false for a bad field and the handler stops there, so later fields
        // are not checked once one fails.
        if( ! formValidator.validateUsername(usernameEditText)){
            return;
        }
        if( ! formValidator.validateEmail(emailEditText)){
            return;
        }
        if( ! formValidator.validatePassword(passwordEditText)){
            return;
        }
        if( ! formValidator.validatePasswordConfirmation(passwordEditText, passwordConfirmEditText)){
            return;
        }
        CreateAccountParams request = new CreateAccountParams();
        request.email = emailEditText.getText().toString();
        request.username = usernameEditText.getText().toString();
        request.password = passwordEditText.getText().toString();

        if(update){
            authService.updateAccount(request).subscribe(() -> {
                // CLEAR_TOP brings back an existing settings screen in the task and drops the
                // screens above it, this one included.
                SettingsActivity_
                        .intent(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .start();
            }, e -> toast.errorOnFail(e));
        } else {
            // Only new accounts carry the partner id. The string resource must hold a decimal
            // integer, or the Integer constructor throws NumberFormatException.
            request.originPartnerId = new Integer(partnerId);
            startActivity(TermsConditionsActivity_
                    .intent(this)
                    .createAccountParams(request)
                    .get());
            // Finishing here keeps back navigation from the terms screen from returning to this
            // form.
            finish();
        }
    }

    @Click
    protected void backButton() {
        finish();
    }
}
