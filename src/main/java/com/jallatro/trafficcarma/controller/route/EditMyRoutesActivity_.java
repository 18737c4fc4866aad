/*
 * Sets up an activity subclass in a fixed order. onCreate installs this instance's view notifier,
 * fills inherited resource and bean fields, runs afterInject, then restores the previous notifier
 * before setting the layout. Any setContentView call fires the notifier, whose callback
 * onViewChanged looks up the toolbar, title, recycler and add button and then runs afterViews. The
 * toolbar home item is sent to homeButton. The static intent factories return a builder that
 * starts this activity from a Context, a platform Fragment or a support Fragment.
 */
package com.jallatro.trafficcarma.controller.route;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditMyRoutesActivity_
    extends EditMyRoutesActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity. The listener registered in init_ lands here because onCreate makes
     * this the current notifier first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so it can be put back once
        // injection is done. Swapping first is what makes the registration in init_ attach to this
        // instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the injected fields are already set when the parent onCreate code
        // runs.
        super.onCreate(savedInstanceState);
        // Restoring here keeps listeners registered by later objects off this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, so views are bound and afterViews runs at this point.
        setContentView(R.layout.activity_edit_routes);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged through HasViews. An id absent from the layout yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers on whichever notifier is current, which during onCreate is this activity's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        routesTo = resources_.getString(R.string.label_routes_to);
        divider = ContextCompat.getDrawable(this, R.drawable.divider_small);
        actionModeTint = ContextCompat.getColor(this, R.color.actionModeTint);
        activitySpinner = ActivitySpinner_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        // getInstance_ builds a new adapter on each call, so every creation of the activity gets a
        // fresh adapter with an empty route list.
        editMyRoutesAdapter = EditMyRoutesAdapter_.getInstance_(this);
        // Called only after every field above is assigned, so the hook can rely on them.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after super means the new layout's views exist when onViewChanged searches
        // them. The other two variants follow the same order.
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
     * Each factory picks the builder constructor, and that choice decides in startForResult which
     * object starts the activity.
     */
    public static EditMyRoutesActivity_.IntentBuilder_ intent(Context context) {
        return new EditMyRoutesActivity_.IntentBuilder_(context);
    }

    public static EditMyRoutesActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new EditMyRoutesActivity_.IntentBuilder_(fragment);
    }

    public static EditMyRoutesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new EditMyRoutesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (androidx.appcompat.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        title = (ApplicationTextView) hasViews.internalFindViewById(R.id.title);
        recycler = (androidx.recyclerview.widget.RecyclerView) hasViews.internalFindViewById(R.id.recycler);
        addRouteButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.addRouteButton);
        // Runs after all four views are assigned, so it can use them together.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and is consumed here. Any other item falls
        // through to the parent.
        if (item.getItemId() == android.R.id.home) {
            homeButton();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditMyRoutesActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used. Both null means the
         * start goes through the context.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, EditMyRoutesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditMyRoutesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditMyRoutesActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is support fragment, then platform fragment, then the context. When the
         * context is not an Activity, the activity is started without a result and requestCode
         * goes unused, so the caller gets no result callback.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
