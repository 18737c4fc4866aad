/*
 * Binds LocationSelectorFragment through AndroidAnnotations. onCreate fills the error strings and
 * service singletons, and onViewCreated finds the LocationSelector and calls afterViews.
 * onActivityResult routes activity results to the parent's handlers, and the notifier swap around
 * init_ ties the listener registration to this fragment's own notifier. FragmentBuilder_ creates
 * instances with arguments.
 */
package com.jallatro.trafficcarma.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.PlaceService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.LocationSelector;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationSelectorFragment_
    extends LocationSelectorFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key under which the details screen's result carries the chosen place.
     */
    public static final String PLACE_EXTRA = "place";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment on whichever notifier is current, so this one is installed
        // first and the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // fragment_location_selector is inflated only when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_location_selector, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root and the selector after teardown lets the destroyed view be released.
        // onViewChanged must bind the selector again before it is used.
        super.onDestroyView();
        contentView_ = null;
        locationSelector = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Route-length error texts that validateRouteSearch shows on the selector.
        routeTooLong = resources_.getString(R.string.error_route_too_long);
        routeTooShort = resources_.getString(R.string.error_route_too_short);
        activitySpinner = ActivitySpinner_.getInstance_(this.getActivity());
        properties = ApplicationProperties_.getInstance_(this.getActivity());
        placeService = PlaceService_.getInstance_(this.getActivity());
        locationService = LocationService_.getInstance_(this.getActivity());
        toast = ApplicationToast_.getInstance_(this.getActivity());
        analytics = AnalyticsWrapper_.getInstance_(this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the selector and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocationSelectorFragment_.FragmentBuilder_ builder() {
        return new LocationSelectorFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews dereferences this field at once, so the layout must contain this id.
        locationSelector = ((LocationSelector) hasViews.internalFindViewById(R.id.locationSelector));
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The literal cases 1 and 2 match the parent's ROUTE_SELECTED and GOTO_PLACE constants.
        switch (requestCode) {
            // route selected
            case 1:
                this.onRouteSelected(resultCode);
                break;
            // go to place
            case 2:
                // A missing intent or missing extras yields an empty bundle. Place then becomes
                // null, and onGotoPlace records analytics, switches views if the result was
                // cancelled, and returns without a route lookup.
                Bundle extras = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
                Place place = ((Place) extras.getSerializable(PLACE_EXTRA));
                this.onGotoPlace(resultCode, place);
                break;
            // Other request codes are ignored once the parent implementation has seen them.
            default:
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LocationSelectorFragment_.FragmentBuilder_, LocationSelectorFragment>
    {


        @Override
        public LocationSelectorFragment build() {
            LocationSelectorFragment_ fragment_ = new LocationSelectorFragment_();
            // Arguments gathered by the builder are set before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
