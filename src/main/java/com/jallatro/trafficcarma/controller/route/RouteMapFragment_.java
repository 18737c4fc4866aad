/*
 * Fills the fields of RouteMapFragment before its own onCreate runs: map padding in pixels from
 * dimension resources, a set of colors, and shared instances of properties, preferences and
 * several services and utilities. init_ then calls initialize, and once the view exists
 * onViewChanged calls setUp. Map location notifications are moved onto the UI thread. The
 * superclass supplies the view itself; this class keeps it only for lookups and forgets it in
 * onDestroyView.
 */
package com.jallatro.trafficcarma.controller.route;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.SignalIntersectionService_;
import com.jallatro.trafficcarma.service.TIMSLocationService_;
import com.jallatro.trafficcarma.service.TravelModeService_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.IncidentUtils_;
import com.jallatro.trafficcarma.util.MapUtils_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteMapFragment_
        extends RouteMapFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment with whichever notifier is current, so this fragment's
        // notifier is made current for that call and restored afterwards; super.onCreate runs
        // after init_, so every field assigned there is already set when it starts.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No inflation fallback here: the view comes entirely from RouteMapFragment.onCreateView,
        // and a null result leaves every lookup returning null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs from onCreate, while the fragment is attached, so getActivity supplies the
        // resources and the context for every lookup below.
        Resources resources_ = this.getActivity().getResources();
        // getDimensionPixelSize converts each dimension to whole pixels for the map padding.
        mapPaddingLeft = resources_.getDimensionPixelSize(R.dimen.map_padding_left);
        mapPaddingTop = resources_.getDimensionPixelSize(R.dimen.map_padding_top);
        mapPaddingRight = resources_.getDimensionPixelSize(R.dimen.map_padding_right);
        mapPaddingBottom = resources_.getDimensionPixelSize(R.dimen.map_padding_bottom);
        blueColor = ContextCompat.getColor(getActivity(), R.color.blue);
        // unselectedColor and darkGrayColor both resolve the same darkGray resource.
        unselectedColor = ContextCompat.getColor(getActivity(), R.color.darkGray);
        selectedColor = ContextCompat.getColor(getActivity(), R.color.selectedBlue);
        whiteColor = ContextCompat.getColor(getActivity(), R.color.white);
        blackColor = ContextCompat.getColor(getActivity(), R.color.black);
        darkGrayColor = ContextCompat.getColor(getActivity(), R.color.darkGray);
        properties = ApplicationProperties_.getInstance_(getActivity());
        preferences = ApplicationPreferences_.getInstance_(getActivity());
        locationService = LocationService_.getInstance_(getActivity());
        travelModeService = TravelModeService_.getInstance_(getActivity());
        incidentService = IncidentService_.getInstance_(getActivity());
        mapUtils = MapUtils_.getInstance_(getActivity());
        routeUtils = RouteUtils_.getInstance_(getActivity());
        incidentUtils = IncidentUtils_.getInstance_(getActivity());
        signalIntersectionService = SignalIntersectionService_.getInstance_(getActivity());
        timsLocationService = TIMSLocationService_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Called last, after every dependency is assigned and the listener is registered, so
        // initialize can use any of them.
        initialize();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setUp runs after super.onViewCreated has finished, once the root view is reachable
        // through internalFindViewById.
        setUp();
    }

    @Override
    protected void notifyMapLocationObservers(final Location coordinates) {
        // Queues the superclass notification on the UI thread with zero delay and an empty id, so
        // observers run on the main thread even when the location is reported from another thread;
        // coordinates is final so the Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RouteMapFragment_.super.notifyMapLocationObservers(coordinates);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, RouteMapFragment> {


        @Override
        public RouteMapFragment build() {
            // Builds this subclass so the field setup and view binding above apply, handing over
            // the arguments collected by the builder.
            RouteMapFragment_ fragment_ = new RouteMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
