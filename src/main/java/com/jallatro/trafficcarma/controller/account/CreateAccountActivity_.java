/*
 * Subclass that fills CreateAccountActivity's beans, partner id string and intent extras, binds
 * its four text fields and two buttons, and provides an intent builder with typed setters for the
 * extras. onCreate injects resources, beans and extras before the parent onCreate, then sets the
 * layout, which triggers onViewChanged. That method looks up the views and attaches click
 * listeners that call createAccountButton and backButton. It calls onPostViews last, so the
 * prefill sees both the bound fields and the injected extras.
 */
package com.jallatro.trafficcarma.controller.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.AuthService_;
import com.jallatro.trafficcarma.ui.ApplicationFonts_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.FormValidator_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateAccountActivity_
    extends CreateAccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by injectExtras_ and the builder setters; changing one string breaks the round
     * trip between the launcher and this screen.
     */
    public static final String EMAIL_EXTRA = "email";
    public static final String PASSWORD_EXTRA = "password";
    public static final String UPDATE_EXTRA = "update";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Bean setup runs under this activity's own notifier so its listener registration attaches
        // here; the earlier notifier comes back once the parent onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what binds the views and runs onPostViews.
        setContentView(R.layout.activity_create_account);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resolved once at creation, so it holds the value for the configuration active at that
        // moment.
        partnerId = ((String) resources_.getString(R.string.partnerId));
        applicationFonts = ApplicationFonts_.getInstance_(this);
        properties = ApplicationProperties_.getInstance_(this);
        authService = AuthService_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        formValidator = FormValidator_.getInstance_(this);
        // Extras are read before views are bound, so onPostViews can already use email and
        // password.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CreateAccountActivity_.IntentBuilder_ intent(Context context) {
        return new CreateAccountActivity_.IntentBuilder_(context);
    }

    public static CreateAccountActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CreateAccountActivity_.IntentBuilder_(fragment);
    }

    public static CreateAccountActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CreateAccountActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        usernameEditText = ((EditText) hasViews.internalFindViewById(R.id.usernameEditText));
        emailEditText = ((EditText) hasViews.internalFindViewById(R.id.emailEditText));
        passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordEditText));
        passwordConfirmEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordConfirmEditText));
        View view_createAccountButton = hasViews.internalFindViewById(R.id.createAccountButton);
        View view_backButton = hasViews.internalFindViewById(R.id.backButton);
        // Listeners are attached only when the button id exists in the layout; a missing id leaves
        // that action unwired.
        if (view_createAccountButton!= null) {
            view_createAccountButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateAccountActivity_.this.createAccountButton();
                }

            });
        }
        if (view_backButton!= null) {
            view_backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CreateAccountActivity_.this.backButton();
                }

            });
        }
        // Runs last so the text fields it fills are already assigned.
        onPostViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // A missing bundle or missing key leaves the field as it was: false for update and null
        // for the strings on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(EMAIL_EXTRA)) {
                email = ((String) extras_.getString(EMAIL_EXTRA));
            }
            if (extras_.containsKey(PASSWORD_EXTRA)) {
                password = ((String) extras_.getString(PASSWORD_EXTRA));
            }
            if (extras_.containsKey(UPDATE_EXTRA)) {
                update = extras_.getBoolean(UPDATE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras when a new intent replaces the current one. Fields already on screen are
        // not refilled, since onPostViews is not called here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateAccountActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateAccountActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CreateAccountActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The context comes from the fragment's activity, which is null before the fragment is
            // attached.
            super(fragment.getActivity(), CreateAccountActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, platform fragment, Activity, then a plain start
            // that can deliver no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Chainable setters for the extras injectExtras_ reads. For example,
         * intent(context).email(value).update(true).start() opens the update form with the email
         * prefilled.
         */
        public CreateAccountActivity_.IntentBuilder_ email(String email) {
            return super.extra(EMAIL_EXTRA, email);
        }

        public CreateAccountActivity_.IntentBuilder_ password(String password) {
            return super.extra(PASSWORD_EXTRA, password);
        }

        public CreateAccountActivity_.IntentBuilder_ update(boolean update) {
            return super.extra(UPDATE_EXTRA, update);
        }

    }

}
