/*
 * A subclass of LoginActivity that fills in its injected services, the autoLogin extra and its
 * views, and offers an intent builder for starting it. In onCreate, init_ registers the activity
 * on its own OnViewChangedNotifier, looks up each service and reads extras, all before
 * super.onCreate. setContentView then fires the notifier, and onViewChanged binds the views,
 * attaches click listeners and finally calls afterViews. So services and extras are ready before
 * the parent's onCreate, and views exist before afterViews and onResume run.
 */
package com.jallatro.trafficcarma.controller.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.AuthService_;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.PartnerService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationFonts_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.FormValidator_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Public name of the extra. The same literal is read in injectExtras_ and written by
     * IntentBuilder_.autoLogin, so all three must stay equal.
     */
    public static final String AUTO_LOGIN_EXTRA = "autoLogin";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is installed at the time. This
        // activity's notifier is therefore swapped in before init_, and the previous one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers onViewChanged, which is when the view
        // fields are assigned and afterViews runs.
        setContentView(R.layout.activity_login);
    }

    @Override
    public 
    <T extends View>
    T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong type fails with ClassCastException where the
        // result is assigned, as in onViewChanged.
        return ((T) findViewById(id));
    }

    /**
     * Each service comes from getInstance_ with this activity as context. Extras are read last, so
     * autoLogin is set before any lifecycle method of the parent uses it.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        activitySpinner = ActivitySpinner_.getInstance_(this);
        preferences = ApplicationPreferences_.getInstance_(this);
        applicationFonts = ApplicationFonts_.getInstance_(this);
        authService = AuthService_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        incidentService = IncidentService_.getInstance_(this);
        locationService = LocationService_.getInstance_(this);
        formValidator = FormValidator_.getInstance_(this);
        partnerService = PartnerService_.getInstance_(this);
        analytics = AnalyticsWrapper_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies listeners. Replacing the layout therefore rebinds
        // the view fields and runs afterViews again, which repeats the default-market check.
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

    /**
     * Entry point for callers, for example LoginActivity_.intent(ctx).autoLogin(true).start().
     */
    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null rather than throwing.
        emailTextField = (EditText) hasViews.internalFindViewById(R.id.emailTextField);
        passwordTextField = (EditText) hasViews.internalFindViewById(R.id.passwordTextField);
        content = (ViewGroup) hasViews.internalFindViewById(R.id.content);
        View view_saveButton = hasViews.internalFindViewById(R.id.saveButton);
        View view_forgotPasswordButton = hasViews.internalFindViewById(R.id.forgotPasswordButton);
        View view_createAccountButton = hasViews.internalFindViewById(R.id.createAccountButton);
        View view_skipButton = hasViews.internalFindViewById(R.id.skipButton);
        // Buttons missing from the layout are skipped. Only those present get a listener that
        // forwards to the parent's click method.
        if (view_saveButton!= null) {
            view_saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveButton();
                }
            });
        }
        if (view_forgotPasswordButton!= null) {
            view_forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forgotPasswordButton();
                }
            });
        }
        if (view_createAccountButton!= null) {
            view_createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAccountButton();
                }
            });
        }
        if (view_skipButton!= null) {
            view_skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skipButton();
                }
            });
        }
        // Called last, so afterViews sees every view field already assigned.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no autoLogin key, the field keeps its current value, which is false
        // on first creation.
        if (extras_!= null) {
            if (extras_.containsKey("autoLogin")) {
                autoLogin = ((boolean) extras_.getBoolean("autoLogin"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading here lets a replacement intent change autoLogin before the next onResume. An
        // intent without the key leaves the old value.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, by the matching constructor.
         * startForResult uses it to route the result back to that fragment.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for building the intent.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order of preference is support fragment, then platform fragment, then an
            // Activity context. The support-fragment call passes no launch options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // activity starts without one and requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public LoginActivity_.IntentBuilder_ autoLogin(boolean autoLogin) {
            // Stored under the same "autoLogin" key that injectExtras_ reads.
            return super.extra("autoLogin", autoLogin);
        }

    }

}
