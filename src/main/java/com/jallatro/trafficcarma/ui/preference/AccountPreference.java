/*
 * Settings entry that starts account creation for a temporary user or opens account settings for a
 * registered one. The title is chosen once, at construction. A click asks AuthService again, so
 * the title and the click each follow the user state at their own moment.
 */
package com.jallatro.trafficcarma.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.account.CreateAccountActivity_;
import com.jallatro.trafficcarma.controller.account.UpdateAccountActivity_;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.service.AuthService_;

public class AccountPreference
    extends Preference {
    private AuthService authService;

    public AccountPreference(Context context) {
        super(context);
        onPostConstructor(context);
    }

    public AccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPostConstructor(context);
    }

    public AccountPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onPostConstructor(context);
    }

    public AccountPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onPostConstructor(context);
    }

    /**
     * All four constructors end here, so the service and the title are set no matter how the
     * preference is built.
     */
    private void onPostConstructor(Context context) {
        this.authService = AuthService_.getInstance_(context);

        if (authService.isTempUser())
        {
            setTitle(R.string.settings_create_account);
        }
        else
        {
            setTitle(R.string.settings_account_settings);
        }
    }

    @Override
    protected void onClick()
    {
        Context context = getContext();
        // Checked again at click time; if the user state changed after construction, the screen
        // that opens can differ from what the title says.
        if (authService.isTempUser())
        {
            CreateAccountActivity_.intent(context).update(true).action(Intent.ACTION_VIEW).start();
        }
        else
        {
            UpdateAccountActivity_.intent(context).action(Intent.ACTION_VIEW).start();
        }
    }
}
