/*
 * Wires AddHomeAndWorkActivity into the AndroidAnnotations runtime: it fills the service fields,
 * inflates the layout, binds the views and the continue handler, and offers intent builders for
 * launching the screen. Dependencies are assigned in init_ during onCreate. Each setContentView
 * call then fires the view-changed notifier, whose onViewChanged looks up the views, attaches the
 * click handler and finally calls onPostViews. Because the parent touches views only from
 * onPostViews and the click handler, that code runs after both injection and binding.
 */
package com.jallatro.trafficcarma.controller.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.IconService_;
import com.jallatro.trafficcarma.service.PlaceService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationButton;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.FormValidator_;
import com.jallatro.trafficcarma.ui.LocationSelector;
import com.jallatro.trafficcarma.util.RouteUtils_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddHomeAndWorkActivity_
    extends AddHomeAndWorkActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it calls onViewChanged only on listeners registered with it, which
     * here is this activity, registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the static current one and returns the
        // previous one, so the registration inside init_ lands here. The previous notifier is put
        // back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, and the overridden setContentView then triggers
        // onViewChanged, so the views and click handler are bound only from this point on.
        setContentView(R.layout.activity_add_home_and_work);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Must run while onViewChangedNotifier_ is the current notifier so the static register call
     * attaches this activity to it. It also assigns all seven dependency fields before
     * super.onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        activitySpinner = ActivitySpinner_.getInstance_(this);
        validator = FormValidator_.getInstance_(this);
        iconService = IconService_.getInstance_(this);
        placeService = PlaceService_.getInstance_(this);
        routeUtils = RouteUtils_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        analytics = AnalyticsWrapper_.getInstance_(this);
    }

    /**
     * Each setContentView variant notifies after the content is set, so replacing the content
     * rebinds the views and runs onPostViews again.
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
     * Entry points for launching this screen from a Context, a platform Fragment or an AndroidX
     * Fragment; the one chosen decides who receives a result.
     */
    public static AddHomeAndWorkActivity_.IntentBuilder_ intent(Context context) {
        return new AddHomeAndWorkActivity_.IntentBuilder_(context);
    }

    public static AddHomeAndWorkActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddHomeAndWorkActivity_.IntentBuilder_(fragment);
    }

    public static AddHomeAndWorkActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AddHomeAndWorkActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id, and a missing id yields null here rather than failing.
        homeLabel = (TextView) hasViews.internalFindViewById(R.id.homeLabel);
        workLabel = (TextView) hasViews.internalFindViewById(R.id.workLabel);
        homeSelector = (LocationSelector) hasViews.internalFindViewById(R.id.homeSelector);
        workSelector = (LocationSelector) hasViews.internalFindViewById(R.id.workSelector);
        continueButton = (ApplicationButton) hasViews.internalFindViewById(R.id.continueButton);
        // The click handler is attached only when the button exists, so a layout without it leaves
        // the action unreachable instead of crashing.
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddHomeAndWorkActivity_.this.continueButton();
                }
            });
        }
        // Runs last so that onPostViews sees every view field already bound.
        onPostViews();
    }

    /**
     * Builds the launch intent for AddHomeAndWorkActivity_ and remembers which fragment, if any,
     * started it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddHomeAndWorkActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddHomeAndWorkActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity supplies the context, and the fragment itself is kept
            // so startForResult can route the result back to it.
            super(fragment.getActivity(), AddHomeAndWorkActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AddHomeAndWorkActivity_.class);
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
