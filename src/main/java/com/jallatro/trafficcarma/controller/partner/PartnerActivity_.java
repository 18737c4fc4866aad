/*
 * Connects PartnerActivity to its layout: it injects the analytics wrapper, binds the toolbar and
 * the Facebook button once content is set, and offers intent builders that launch the screen.
 * Control runs onCreate, then init_ (which registers the listener and injects analytics), then
 * base onCreate, then setContentView, then notifyViewChanged, then onViewChanged and finally
 * onPostViews. Base code therefore finds its fields filled in that order. The builder chooses
 * whether a result returns to a support fragment, a platform fragment or the calling activity.
 */
package com.jallatro.trafficcarma.controller.partner;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PartnerActivity_ extends PartnerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's own notifier makes the registerOnViewChangedListener call
        // inside init_ attach to it; the previous notifier is put back once base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate, because PartnerActivity.onCreate records an event
        // through analytics, which would still be null otherwise.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set last, so the onViewChanged notification, and with it onPostViews, comes
        // after base onCreate has finished.
        setContentView(R.layout.activity_partner);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        analytics = AnalyticsWrapper_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies listeners, so loading any new content binds the
        // views again and runs onPostViews once more.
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

    public static PartnerActivity_.IntentBuilder_ intent(Context context) {
        return new PartnerActivity_.IntentBuilder_(context);
    }

    public static PartnerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PartnerActivity_.IntentBuilder_(fragment);
    }

    public static PartnerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PartnerActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout comes back null; the toolbar is stored as found, while
        // the button only gets a click listener when it exists.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        facebookButton = hasViews.internalFindViewById(R.id.facebookButton);
        if (facebookButton != null) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PartnerActivity_.this.onFacebookButtonClick();
                }
            });
        }
        // This call comes after both fields are assigned, because onPostViews installs the toolbar
        // and may hide the button.
        onPostViews();
    }

    /**
     * Builds an Intent aimed at PartnerActivity_. The fragment constructors use the fragment's
     * host activity as the context and remember the fragment so that a result can be routed back
     * to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<PartnerActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PartnerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PartnerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PartnerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in this order: support fragment, then platform fragment,
            // then an Activity context. A context that is not an Activity can only start the
            // screen, so no result comes back on that path.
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
