/*
 * Binds OnboardingIntroActivity to the AndroidAnnotations runtime: it injects the auth service,
 * inflates the intro layout, binds both message containers and both button handlers, and provides
 * intent builders. onCreate injects while its own notifier is current. setContentView then
 * triggers onViewChanged, which ends by calling init, so the visibility choice runs only once the
 * message views are bound.
 */
package com.jallatro.trafficcarma.controller.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.AuthService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnboardingIntroActivity_
    extends OnboardingIntroActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; this activity registers itself with it in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes init_'s static registration target it. The
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content here, after super.onCreate, is what fires onViewChanged and binds
        // the views.
        setContentView(R.layout.activity_onboarding_intro);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The auth service is assigned before super.onCreate, so it is already set when init later
        // reads it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        authService = AuthService_.getInstance_(this);
    }

    /**
     * Every content change re-notifies, so the views are looked up again and init re-applies the
     * message visibility.
     */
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

    /**
     * Factories for launching this screen from a Context or from either kind of Fragment.
     */
    public static OnboardingIntroActivity_.IntentBuilder_ intent(Context context) {
        return new OnboardingIntroActivity_.IntentBuilder_(context);
    }

    public static OnboardingIntroActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OnboardingIntroActivity_.IntentBuilder_(fragment);
    }

    public static OnboardingIntroActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new OnboardingIntroActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        accountCreatedMessage = (LinearLayout) hasViews.internalFindViewById(R.id.accountCreatedMessage);
        skipCreationMessage = (LinearLayout) hasViews.internalFindViewById(R.id.skipCreationMessage);
        // The buttons are kept as plain Views because only their click listeners are needed.
        View view_goBackButton = hasViews.internalFindViewById(R.id.goBackButton);
        View view_continueButton = hasViews.internalFindViewById(R.id.continueButton);
        // Handlers are attached only when the button is present in the layout, so a missing id is
        // skipped instead of crashing.
        if (view_goBackButton != null) {
            view_goBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnboardingIntroActivity_.this.goBackButton();
                }
            });
        }
        if (view_continueButton != null) {
            view_continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnboardingIntroActivity_.this.continueButton();
                }
            });
        }
        // init runs last because it calls setVisibility on the two message views bound just above.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OnboardingIntroActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OnboardingIntroActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OnboardingIntroActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), OnboardingIntroActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    }

}
