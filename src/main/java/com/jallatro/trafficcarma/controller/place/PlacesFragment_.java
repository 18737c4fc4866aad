/*
 * Subclass of PlacesFragment that does its injection and view binding through the
 * AndroidAnnotations API. onCreate fills the resource and service fields, onCreateView inflates
 * the layout, and onViewCreated looks up each view, attaches click listeners and then calls
 * afterViews. onDestroyView sets the view fields to null, so PlacesFragment code that runs after
 * that must tolerate null views. Instances come from builder(), which passes arguments through
 * setArguments.
 */
package com.jallatro.trafficcarma.controller.place;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.tabs.TabLayout;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.help.ToolTipController_;
import com.jallatro.trafficcarma.service.AdService_;
import com.jallatro.trafficcarma.service.PlaceService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationFrameLayout;
import com.jallatro.trafficcarma.ui.ApplicationImageButton;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlacesFragment_
    extends PlacesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view for lookups; while it is null, internalFindViewById returns null for every id.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in so that registerOnViewChangedListener in init_
        // attaches to it. The previous notifier is restored afterwards so this registration does
        // not change the notifier other code is using.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the resource and service fields are already set when the
        // base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; fragment_places is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_places, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Setting the views to null lets them be collected while the fragment lives on; later
        // callbacks such as showAd check for null for this reason.
        super.onDestroyView();
        contentView_ = null;
        tabs = null;
        viewPager = null;
        addPlace = null;
        poweredBy = null;
        adViewContainer = null;
        publisherAdView = null;
        closeButton = null;
        placesContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which a fragment has by the time onCreate runs.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // NOTE: annotatedField is StringRes
        routeTooLong = resources_.getString(R.string.error_route_too_long);
        // NOTE: annotatedField is StringRes
        routeTooShort = resources_.getString(R.string.error_route_too_short);
        // NOTE: annotatedField is ColorRes
        actionModeTint = ContextCompat.getColor(this.getActivity(),(R.color.actionModeTint));
        properties = ApplicationProperties_.getInstance_(getActivity());
        placesAdapter = PlacesAdapter_.getInstance_(getActivity());
        activitySpinner = ActivitySpinner_.getInstance_(getActivity());
        adService = AdService_.getInstance_(getActivity());
        toast = ApplicationToast_.getInstance_(getActivity());
        editPlacesTip = ToolTipController_.getInstance_(getActivity());
        analytics = AnalyticsWrapper_.getInstance_(getActivity());
        placeService = PlaceService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        addPlace = ((ApplicationImageButton) hasViews.internalFindViewById(R.id.addPlace));
        poweredBy = ((View) hasViews.internalFindViewById(R.id.poweredBy));
        adViewContainer = ((View) hasViews.internalFindViewById(R.id.adViewContainer));
        publisherAdView = ((PublisherAdView) hasViews.internalFindViewById(R.id.publisherAdView));
        closeButton = ((ImageButton) hasViews.internalFindViewById(R.id.closeButton));
        placesContainer = ((ApplicationFrameLayout) hasViews.internalFindViewById(R.id.placesContainer));
        // Each click listener is attached only if its view exists in the layout.
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeButton();
                }
            });
        }
        if (addPlace!= null) {
            addPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addPlace();
                }
            });
        }
        // Called last, so every view field is already assigned when afterViews runs.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1 is PlacesFragment.ROUTE_SELECTED, the code that onSelectRoute uses.
            case 1 :
                onRouteSelected(resultCode, data);
                break;
            default:
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PlacesFragment_.FragmentBuilder_, PlacesFragment>
    {


        @Override
        public PlacesFragment build() {
            // Building the subclass rather than PlacesFragment makes the injection and view
            // binding happen; the builder's arguments are attached here.
            PlacesFragment_ fragment_ = new PlacesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
