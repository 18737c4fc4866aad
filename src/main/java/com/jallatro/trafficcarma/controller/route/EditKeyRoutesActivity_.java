/*
 * Subclass of EditKeyRoutesActivity that supplies its dependencies and views. init_ resolves the
 * error string, divider drawable and tint color, obtains the spinner, toast, KeyRoutePairService
 * and adapter instances, then calls afterInject. After super.onCreate the activity_edit_routes
 * layout is set, and each setContentView overload fires the notifier. Its onViewChanged looks up
 * the toolbar, title, recycler and add button and runs afterViews. The nested IntentBuilder_
 * starts the screen from a Context or either kind of Fragment.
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
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditKeyRoutesActivity_
    extends EditKeyRoutesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier makes the registration inside init_ target it. The previous
        // one is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so injected fields and afterInject's setup exist
        // before any base-class creation code.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so views are bound only after every
        // injected field is ready.
        setContentView(R.layout.activity_edit_routes);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups by id use the activity's findViewById and give null for ids missing from the
        // layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deleteRouteError = resources_.getString(R.string.toast_failed_route_deletion);
        divider = ContextCompat.getDrawable(this, R.drawable.divider_small);
        actionModeTint = ContextCompat.getColor(this, R.color.actionModeTint);
        // Each getInstance_ call is passed this activity; for the adapter it constructs a new
        // object every time.
        activitySpinner = ActivitySpinner_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        keyRoutePairService = KeyRoutePairService_.getInstance_(this);
        editKeyRoutesAdapter = EditKeyRoutesAdapter_.getInstance_(this);
        // afterInject comes last because EditKeyRoutesActivity.afterInject registers on
        // editKeyRoutesAdapter, which must already be assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the hierarchy exists lets onViewChanged find the views. Any later
        // setContentView call rebinds them and reruns afterViews.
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

    public static EditKeyRoutesActivity_.IntentBuilder_ intent(Context context) {
        return new EditKeyRoutesActivity_.IntentBuilder_(context);
    }

    public static EditKeyRoutesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EditKeyRoutesActivity_.IntentBuilder_(fragment);
    }

    public static EditKeyRoutesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new EditKeyRoutesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts yield null for ids absent from the layout. afterViews in the parent uses
        // title and recycler without null checks, so the layout must contain them.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        title = ((ApplicationTextView) hasViews.internalFindViewById(R.id.title));
        recycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        addRouteButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.addRouteButton));
        // afterViews runs after all four view fields are set.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item goes to homeButton; all other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            homeButton();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditKeyRoutesActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditKeyRoutesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditKeyRoutesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditKeyRoutesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the framework fragment, then an Activity context.
            // With a plain Context no result can come back, so the activity is only started and
            // requestCode is unused.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
