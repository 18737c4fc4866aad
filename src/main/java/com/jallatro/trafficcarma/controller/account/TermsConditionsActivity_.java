/*
 * A subclass of TermsConditionsActivity that supplies its services, the createAccountParams extra
 * and its views, and builds intents to start it. onCreate installs this activity's notifier and
 * runs init_, which registers the activity as its listener, looks up the services and reads
 * extras. It then calls the parent's onCreate, restores the earlier notifier and sets the layout.
 * Setting the layout fires onViewChanged, which binds the text view and both buttons and then
 * calls afterViews, so the terms request starts only once the view exists.
 */
package com.jallatro.trafficcarma.controller.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.account.CreateAccountParams;
import com.jallatro.trafficcarma.service.AuthService_;
import com.jallatro.trafficcarma.service.TermsAndConditionsService_;
import com.jallatro.trafficcarma.service.TermsAndConditionsVerificationService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationFonts_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermsConditionsActivity_ extends TermsConditionsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared with injectExtras_ and IntentBuilder_.createAccountParams. Changing one without
     * the others leaves the field null.
     */
    public static final String CREATE_ACCOUNT_PARAMS_EXTRA = "createAccountParams";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate writes its log line here, after init_, so services and extras are
        // already in place.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout comes last because it triggers onViewChanged and, through it, afterViews.
        setContentView(R.layout.activity_terms_conditions);
    }

    @Override
    public 
    <T extends View>
    T internalFindViewById(int id) {
        // The cast is unchecked. A mismatched view type surfaces as ClassCastException at the
        // assignment in onViewChanged.
        return ((T) findViewById(id));
    }

    /**
     * Extras are read after the services are fetched, and both happen before any parent code runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        activitySpinner = ActivitySpinner_.getInstance_(this);
        applicationFonts = ApplicationFonts_.getInstance_(this);
        termsAndConditionsService = TermsAndConditionsService_.getInstance_(this);
        termsAndConditionsVerificationService = TermsAndConditionsVerificationService_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        authService = AuthService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any layout change notifies again, which rebinds the views and calls afterViews, starting
        // another terms request.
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
     * For example, TermsConditionsActivity_.intent(ctx).createAccountParams(params).start() passes
     * account data. Leaving it out keeps agree on the temporary-login path.
     */
    public static TermsConditionsActivity_.IntentBuilder_ intent(Context context) {
        return new TermsConditionsActivity_.IntentBuilder_(context);
    }

    public static TermsConditionsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new TermsConditionsActivity_.IntentBuilder_(fragment);
    }

    public static TermsConditionsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new TermsConditionsActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives a null field, and a missing button gets no listener.
        termsConditionsTextView = (TextView) hasViews.internalFindViewById(R.id.termsConditionsTextView);
        View view_agreeButton = hasViews.internalFindViewById(R.id.agreeButton);
        View view_disagreeButton = hasViews.internalFindViewById(R.id.disagreeButton);
        if (view_agreeButton!= null) {
            view_agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agreeButton();
                }
            });
        }
        if (view_disagreeButton!= null) {
            view_disagreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disagreeButton();
                }
            });
        }
        // Called last, so termsConditionsTextView is assigned before afterViews sets its text.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // getSerializable expects the params to have been put as a Serializable. An absent key
            // leaves the field unchanged, which is null on first creation.
            if (extras_.containsKey("createAccountParams")) {
                createAccountParams = ((CreateAccountParams) extras_.getSerializable("createAccountParams"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading lets a replacement intent supply or replace the params. An intent without the
        // key keeps the old value.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TermsConditionsActivity_.IntentBuilder_>
    {

        /**
         * Only the constructor matching the caller's type fills one of these, and startForResult
         * checks them in that order.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TermsConditionsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TermsConditionsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TermsConditionsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order is support fragment, then platform fragment, then an Activity context. The
            // support call drops lastOptions.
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
                        // A non-Activity context cannot get a result back, so requestCode is
                        // dropped and the activity simply starts.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public TermsConditionsActivity_.IntentBuilder_ createAccountParams(CreateAccountParams createAccountParams) {
            // Stored as a Serializable extra under the key that injectExtras_ reads.
            return super.extra("createAccountParams", createAccountParams);
        }

    }

}
