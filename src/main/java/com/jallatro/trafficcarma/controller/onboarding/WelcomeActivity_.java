/*
 * Binds WelcomeActivity to the AndroidAnnotations runtime: it reads the incident and partner ids
 * from the launching intent, inflates the welcome layout, binds the start button, and provides
 * intent builders that can set both ids. Extras are read in init_ during onCreate and again
 * whenever setIntent replaces the intent, so the fields follow the latest intent. setContentView
 * then triggers onViewChanged, which attaches the click handler.
 */
package com.jallatro.trafficcarma.controller.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WelcomeActivity_
    extends WelcomeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Extra keys shared by injectExtras_ and by the builder's incidentID and partnerID methods.
     * They equal the literal keys WelcomeActivity passes on to the login screen.
     */
    public static final String INCIDENT_ID_EXTRA = "incidentID";

    public static final String PARTNER_ID_EXTRA = "partnerID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier becomes current so init_ registers the activity with it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which attaches the start button handler.
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the id fields are filled from the intent before the rest
        // of creation.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static WelcomeActivity_.IntentBuilder_ intent(Context context) {
        return new WelcomeActivity_.IntentBuilder_(context);
    }

    public static WelcomeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new WelcomeActivity_.IntentBuilder_(fragment);
    }

    public static WelcomeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new WelcomeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only a click listener is needed, so the button is kept as a plain View and skipped if
        // absent.
        View view_startButton = hasViews.internalFindViewById(R.id.startButton);
        if (view_startButton != null) {
            view_startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeActivity_.this.startButton();
                }
            });
        }
    }

    private void injectExtras_() {
        // getExtras returns null for an intent that carries no extras, hence the guard.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each id is read only when its key is present; otherwise the field keeps its current
            // value, which is 0 on first creation. For example, an intent carrying only incidentID
            // 7 sets incidentID to 7 and leaves partnerID unchanged.
            if (extras_.containsKey(INCIDENT_ID_EXTRA)) {
                incidentID = extras_.getInt(INCIDENT_ID_EXTRA);
            }
            if (extras_.containsKey(PARTNER_ID_EXTRA)) {
                partnerID = extras_.getInt(PARTNER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so a replacement intent updates the ids; a key absent from the new
        // intent keeps the old value rather than resetting it.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WelcomeActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WelcomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WelcomeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), WelcomeActivity_.class);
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

        /**
         * Typed setters that store the id as an int extra under the same key injectExtras_ reads,
         * so incidentID(5) arrives on the screen as incidentID = 5.
         */
        public IntentBuilder_ incidentID(int incidentID) {
            return super.extra(INCIDENT_ID_EXTRA, incidentID);
        }

        public IntentBuilder_ partnerID(int partnerID) {
            return super.extra(PARTNER_ID_EXTRA, partnerID);
        }

    }

}
