/*
 * Subclass that wires CarmaActivity at run time: it supplies its bean fields, binds its views once
 * a layout is set, routes the home menu item, and offers an intent builder for launching the
 * screen. onCreate fills the beans first, then runs the parent's onCreate, then sets the layout.
 * Setting the layout fires onViewChanged, which looks up the toolbar and score views and then
 * calls init. Any later setContentView call repeats that lookup and calls init again.
 */
package com.jallatro.trafficcarma.controller.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.UserInformationService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CarmaActivity_
    extends CarmaActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while bean setup and the parent onCreate run, so
        // listeners registered in that span attach to it, including this activity in init_; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored. It triggers onViewChanged, so init
        // first runs here, with the views already found.
        setContentView(R.layout.activity_carma);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById returns null when the id is not in the current layout, so a missing id
        // leaves the matching field null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userInformationService = UserInformationService_.getInstance_(this);
        analytics = AnalyticsWrapper_.getInstance_(this);
        spinner = ActivitySpinner_.getInstance_(this);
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

    public static CarmaActivity_.IntentBuilder_ intent(Context context) {
        return new CarmaActivity_.IntentBuilder_(context);
    }

    public static CarmaActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CarmaActivity_.IntentBuilder_(fragment);
    }

    public static CarmaActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CarmaActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        carmaScoreTextView = ((TextView) hasViews.internalFindViewById(R.id.carmaScoreTextView));
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the toolbar up arrow; other items fall through to the parent.
        if (item.getItemId() == android.R.id.home) {
            backButton();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CarmaActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, CarmaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's getActivity supplies the context; it is null when the fragment is not
            // attached.
            super(fragment.getActivity(), CarmaActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CarmaActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, so the result returns to
            // whichever fragment launched. Without a fragment, an Activity context goes through
            // ActivityCompat. Any other context just starts the screen and the request code is
            // unused.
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
