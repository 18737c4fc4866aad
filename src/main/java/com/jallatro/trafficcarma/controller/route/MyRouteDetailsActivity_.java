/*
 * Supplies the wiring that MyRouteDetailsActivity relies on. During onCreate it reads string
 * templates from resources, gets helper services and a new segment adapter, reads the monitor
 * extra, and calls onPostInject. Setting the content view triggers onViewChanged, which finds the
 * text views, the RecyclerView and the toolbar, attaches click handlers to the radio button,
 * installs the toolbar and calls onPostViews. It also routes the home and edit menu items, and
 * IntentBuilder_ starts the screen from a context or either kind of fragment with an optional
 * monitor flag.
 */
package com.jallatro.trafficcarma.controller.route;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyRouteDetailsActivity_ extends MyRouteDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which monitor is carried in the launching intent's extras.
     */
    public static final String MONITOR_EXTRA = "monitor";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs with this activity's notifier installed, so its listener registration lands
        // here, and it runs before super.onCreate so that injected fields exist early; the
        // previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content is set after super.onCreate, so onViewChanged and onPostViews run at the
        // very end of onCreate.
        setContentView(R.layout.activity_myroute_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a caller asking for the wrong view type fails where the result is
        // used.
        return ((T) findViewById(id));
    }

    /**
     * All injected fields are set before onPostInject, which depends on segmentAdapter being
     * non-null.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        via = resources_.getString(R.string.label_via);
        delayDefault = resources_.getString(R.string.my_route_details_delay_default);
        delayTemplate = resources_.getString(R.string.my_route_details_delay);
        descriptionTemplate = resources_.getString(R.string.my_route_details_description);
        etaTemplate = resources_.getString(R.string.my_route_details_eta);
        travelTimeTemplate = resources_.getString(R.string.my_route_details_travel_time);
        activitySpinner = ActivitySpinner_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        audioPlayerService = AudioPlayerService_.getInstance_(this);
        routeUtils = RouteUtils_.getInstance_(this);
        locationService = LocationService_.getInstance_(this);
        // Each activity instance gets its own new adapter.
        segmentAdapter = MyRouteSegmentAdapter_.getInstance_(this);
        injectExtras_();
        onPostInject();
    }

    /**
     * Each setContentView overload notifies the listener, so the views are bound again whichever
     * overload is called.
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
     * Entry points for building the launch intent from an activity or application context, a
     * platform fragment or a support fragment.
     */
    public static MyRouteDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new MyRouteDetailsActivity_.IntentBuilder_(context);
    }

    public static MyRouteDetailsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MyRouteDetailsActivity_.IntentBuilder_(fragment);
    }

    public static MyRouteDetailsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MyRouteDetailsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * The radio button is optional in the layout. When present, a click calls the parent's
     * no-argument onPlayAudio and a long click calls SaveRoute. Toolbar setup and onPostViews come
     * last so that every view is bound before the view model observers start.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        delayView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.delayView));
        descriptionView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.descriptionView));
        etaView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.etaView));
        travelTimeView = ((ApplicationTextView) hasViews.internalFindViewById(R.id.travelTimeView));
        segmentRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.segmentRecyclerView));
        Toolbar toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        View view_radioButton = hasViews.internalFindViewById(R.id.radioButton);
        if (view_radioButton!= null) {
            view_radioButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyRouteDetailsActivity_.this.onPlayAudio();
                }

            }
            );
            view_radioButton.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    MyRouteDetailsActivity_.this.SaveRoute();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }

            }
            );

        }
        setToolbar(toolbar);
        onPostViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the edit item that onOptionsItemSelected maps to onEdit.
        getMenuInflater().inflate(R.menu.activity_my_route_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home maps to onCancel and edit maps to onEdit; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onCancel();
                return true;
            case R.id.edit:
                onEdit();
                return true;
            default: 
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * monitor keeps its current value, null if never set, when there are no extras or no monitor
     * key; a present value must be a Boolean or the cast throws.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MONITOR_EXTRA)) {
                monitor = ((Boolean) extras_.getSerializable(MONITOR_EXTRA));
            }
        }
    }

    /**
     * The extras are read again, so a replacement intent updates monitor.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builds the intent for this subclass; the fragment fields decide which object starts it for a
     * result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyRouteDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyRouteDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MyRouteDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MyRouteDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The support fragment is tried first, then the platform fragment, then an Activity
         * context. The support fragment path passes no options bundle, and a context that is not
         * an Activity starts without a result, so the request code is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under MONITOR_EXTRA, where injectExtras_ reads it back.
         */
        public MyRouteDetailsActivity_.IntentBuilder_ monitor(Boolean monitor) {
            return super.extra(MONITOR_EXTRA, monitor);
        }

    }

}
