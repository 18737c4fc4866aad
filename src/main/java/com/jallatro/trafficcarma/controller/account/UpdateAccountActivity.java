/*
 * Once views are bound, afterViews fills the form from the stored credentials. saveButton
 * validates the form, then builds an UpdateAccount holding only the changed values. It sends that
 * update, then logs in with the resulting credentials. The spinner covers the whole chain, and the
 * screen finishes on success or shows the error as a toast.
 */
package com.jallatro.trafficcarma.controller.account;

import android.text.TextUtils;
import android.widget.EditText;

import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.data.account.Credentials;
import com.jallatro.trafficcarma.data.account.UpdateAccount;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.service.TrafficCarmaService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.FormValidator;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Account settings of a registered user: user name, email and, when typed, a new password. Only
 * changed values are sent; the stored credentials are then renewed by logging in with them.
 */
public class UpdateAccountActivity extends ApplicationActivity {
    protected AuthService authService;
    protected TrafficCarmaService service;
    protected FormValidator formValidator;
    protected ActivitySpinner activitySpinner;
    protected ApplicationToast toast;

    protected EditText usernameEditText;
    protected EditText emailEditText;
    protected EditText passwordEditText;
    protected EditText passwordConfirmEditText;

    protected void afterViews() {
        Credentials credentials = authService.getCredentials();
        // With no stored credentials the fields stay empty.
        if (credentials != null) {
            usernameEditText.setText(credentials.username);
            emailEditText.setText(credentials.email);
        }
    }

    protected void saveButton() {
        if (!formValidator.validateUsername(usernameEditText) || !formValidator.validateEmail(emailEditText))
            return;
        // An empty password field keeps the old password, so the confirmation check is skipped.
        boolean newPassword = passwordEditText.getText().length() > 0;
        if (newPassword && !formValidator.validatePasswordConfirmation(passwordEditText, passwordConfirmEditText))
            return;

        Credentials current = authService.getCredentials();
        UpdateAccount account = new UpdateAccount();
        String username = usernameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        // With no stored credentials every field is sent. Example: stored "ann" and typed "ann"
        // leaves username unset, while typed "ann2" sends it.
        if (current == null || !TextUtils.equals(username, current.username)) account.username = username;
        if (current == null || !TextUtils.equals(email, current.email)) account.email = email;
        if (newPassword) account.password = passwordEditText.getText().toString();

        // Login uses the typed password if there is one, otherwise the stored password. With no
        // stored credentials it uses account.password, which is set only when a password was
        // typed.
        Credentials updated = new Credentials(email, newPassword || current == null ? account.password : current.password);
        updated.username = username;
        activitySpinner.show();
        // Login starts only after the update completes. An error in either step skips finish and
        // reaches the toast, and the spinner hides in both cases.
        service.updateAccount(account)
                .andThen(authService.login(updated))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> activitySpinner.hide())
                .subscribe(this::finish, e -> toast.errorOnFail(e));
    }
}
