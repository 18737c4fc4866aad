/*
 * Binds SelectRouteActivity to its resources, services, layout views, click handlers, menu and
 * launch extras, and builds the intents that open it. onCreate installs this activity's
 * OnViewChangedNotifier and runs init_, which loads strings and dimensions, fetches the shared
 * service instances, registers this object as the view listener and reads the Place extras. It
 * then calls the parent's onCreate, puts the previous notifier back and inflates the layout. Every
 * setContentView overload fires the notifier, so onViewChanged binds views and listeners and ends
 * with onPostViews. IntentBuilder_ adds the from/to places as serializable extras and starts the
 * activity from a context, platform fragment or support fragment.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationMapComtechFragment;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.AdService_;
import com.jallatro.trafficcarma.service.IconService_;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.PlaceService_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.FormValidator_;
import com.jallatro.trafficcarma.ui.PageIndicator;
import com.jallatro.trafficcarma.ui.gesture.SwipeRelativeLayout;
import com.jallatro.trafficcarma.ui.map.RouteInfoIconGenerator_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.MapUtils_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectRouteActivity_
    extends SelectRouteActivity
    implements HasViews, OnViewChangedListener
{

    public final static String FROM_PLACE_EXTRA = "fromPlace";
    public final static String TO_PLACE_EXTRA = "toPlace";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the static current one, so the
        // registerOnViewChangedListener call inside init_ attaches to it. The previous notifier is
        // restored afterwards so that later registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the parent's onCreate so that strings, dimensions, services and the
        // Place extras are already set when the parent's setup code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is inflated only after the parent's onCreate. Because this override notifies
        // listeners, view binding and onPostViews follow directly from this call.
        setContentView(R.layout.activity_select_route);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast to whatever type the caller assigns. A view of another type
        // fails with ClassCastException at the caller's assignment, and a missing id yields null.
        return ((T) findViewById(id));
    }

    /**
     * Fills every non-view field the parent uses. Extras are read last, and a missing extra leaves
     * its Place field untouched.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        findingRoutes = resources_.getString(R.string.select_route_finding_routes);
        calculatingFastest = resources_.getString(R.string.select_route_calculating_fastest);
        loadingRoutes = resources_.getString(R.string.select_route_loading_routes);
        staleLocation = resources_.getString(R.string.toast_stale_location);
        eta = resources_.getString(R.string.label_eta);
        selectedDashLength = resources_.getDimensionPixelSize(R.dimen.selected_dash_length);
        selectedGapLength = resources_.getDimensionPixelSize(R.dimen.selected_gap_length);
        unselectedGapLength = resources_.getDimensionPixelSize(R.dimen.unselected_gap_length);
        formValidator = FormValidator_.getInstance_(this);
        placeService = PlaceService_.getInstance_(this);
        iconService = IconService_.getInstance_(this);
        adService = AdService_.getInstance_(this);
        locationService = LocationService_.getInstance_(this);
        properties = ApplicationProperties_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        routeUtils = RouteUtils_.getInstance_(this);
        mapUtils = MapUtils_.getInstance_(this);
        iconGenerator = RouteInfoIconGenerator_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent has inflated means the lookups in onViewChanged see the new
        // hierarchy. Calling any overload again rebinds all view fields, re-attaches the click
        // listeners and runs onPostViews again.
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
     * These are entry points for launching the activity. Each returns a builder whose start method
     * picks the launcher matching the constructor argument.
     */
    public static SelectRouteActivity_.IntentBuilder_ intent(Context context) {
        return new SelectRouteActivity_.IntentBuilder_(context);
    }

    public static SelectRouteActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SelectRouteActivity_.IntentBuilder_(fragment);
    }

    public static SelectRouteActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SelectRouteActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the current layout lacks that id. Only the clickable views
        // below are null-checked before a listener is attached; the other fields are stored as
        // found.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        fromButton = ((TextView) hasViews.internalFindViewById(R.id.fromButton));
        toButton = ((TextView) hasViews.internalFindViewById(R.id.toButton));
        adViewContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.adViewContainer));
        smallAdView = ((PublisherAdView) hasViews.internalFindViewById(R.id.smallAdView));
        nameLabel = ((ApplicationTextView) hasViews.internalFindViewById(R.id.nameLabel));
        incidentText = ((ApplicationTextView) hasViews.internalFindViewById(R.id.incidentText));
        estimatedTime = ((ApplicationTextView) hasViews.internalFindViewById(R.id.estimatedTime));
        delay = ((ApplicationTextView) hasViews.internalFindViewById(R.id.delay));
        mapContainer = ((SwipeRelativeLayout) hasViews.internalFindViewById(R.id.mapContainer));
        pageIndicator = ((PageIndicator) hasViews.internalFindViewById(R.id.page_indicator));
        routeLabel = ((ApplicationTextView) hasViews.internalFindViewById(R.id.routeLabel));
        detailsContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.detailsContainer));
        statusView = ((View) hasViews.internalFindViewById(R.id.statusView));
        travelTimeView = ((TextView) hasViews.internalFindViewById(R.id.travelTimeView));
        leftButton = ((ImageButton) hasViews.internalFindViewById(R.id.leftButton));
        rightButton = ((ImageButton) hasViews.internalFindViewById(R.id.rightButton));
        swipeBar = ((ViewGroup) hasViews.internalFindViewById(R.id.swipeBar));
        // The details and go buttons are not kept in fields. They are looked up only so their
        // clicks can be forwarded to detailsButton() and goButton().
        View view_detailsButton = hasViews.internalFindViewById(R.id.detailsButton);
        View view_goButton = hasViews.internalFindViewById(R.id.goButton);
        if (fromButton!= null) {
            fromButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectRouteActivity_.this.fromButton();
                }

            }
            );
        }
        if (toButton!= null) {
            toButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectRouteActivity_.this.toButton();
                }

            }
            );
        }
        if (view_detailsButton!= null) {
            view_detailsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectRouteActivity_.this.detailsButton();
                }

            }
            );
        }
        if (view_goButton!= null) {
            view_goButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectRouteActivity_.this.goButton();
                }

            }
            );
        }
        if (leftButton!= null) {
            leftButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectRouteActivity_.this.leftButton();
                }

            }
            );
        }
        if (rightButton!= null) {
            rightButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectRouteActivity_.this.rightButton();
                }

            }
            );
        }
        // The map fragment is resolved through the support fragment manager, so it must be
        // declared in the layout as a support fragment. onPostViews is called last, after every
        // view field and the map fragment are assigned.
        mapFragment = ((ApplicationMapComtechFragment) findSupportFragmentById(R.id.mapFragment));
        onPostViews();
    }

    private androidx.fragment.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_select_route, menu);
        // The inflated edit item is kept in the edit field before the parent's onCreateOptionsMenu
        // runs.
        edit = menu.findItem(R.id.edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // The home action returns whatever onHome reports. The edit action is always treated as
        // consumed, and any other item falls through to the parent.
        if (itemId_ == android.R.id.home) {
            return onHome();
        }
        if (itemId_ == R.id.edit) {
            edit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each Place is overwritten only when its key is present. The stored value is cast to
            // Place, so a different Serializable under that key throws ClassCastException.
            if (extras_.containsKey(FROM_PLACE_EXTRA)) {
                fromPlace = ((Place) extras_.getSerializable(FROM_PLACE_EXTRA));
            }
            if (extras_.containsKey(TO_PLACE_EXTRA)) {
                toPlace = ((Place) extras_.getSerializable(TO_PLACE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras here lets a replacement intent update fromPlace and toPlace. Keys
        // absent from the new intent keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reports the result of picking the start place and 2 the destination. Only
        // resultCode is passed on, not the returned data; other codes reach just the parent.
        switch (requestCode) {
            case  1 :
                onFromPlaceSelected(resultCode);
                break;
            case  2 :
                onToPlaceSelected(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SelectRouteActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fragment fields is set, depending on the constructor used.
         * startForResult checks them in order to decide who launches the activity.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectRouteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SelectRouteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SelectRouteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support fragment, then platform fragment, then
            // an Activity context. Any other context falls back to a plain startActivity, which
            // ignores requestCode so no result comes back. The support-fragment branch does not
            // pass lastOptions.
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

        public SelectRouteActivity_.IntentBuilder_ fromPlace(Place fromPlace) {
            // The literal keys match FROM_PLACE_EXTRA and TO_PLACE_EXTRA, which injectExtras_
            // reads back on the receiving side.
            return super.extra("fromPlace", fromPlace);
        }

        public SelectRouteActivity_.IntentBuilder_ toPlace(Place toPlace) {
            return super.extra("toPlace", toPlace);
        }

    }

}
