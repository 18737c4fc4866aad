/*
 * Binds the drive screen to KeyRouteDriveFragment through AndroidAnnotations. In onCreate it fills
 * dimension resources and service singletons. When the view exists, it looks up views and child
 * fragments, wires four click handlers, and then calls afterViews. The notifier swap in onCreate
 * makes init_ register this fragment with its own notifier, so the notifyViewChanged call in
 * onViewCreated reaches onViewChanged. Two overridden hooks run the parent's behaviour one second
 * later on the UI thread, and FragmentBuilder_ creates instances that carry arguments.
 */
package com.jallatro.trafficcarma.controller;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.help.ToolTipController_;
import com.jallatro.trafficcarma.controller.route.OffRouteFragment;
import com.jallatro.trafficcarma.controller.route.RouteMapFragment;
import com.jallatro.trafficcarma.controller.route.SelectedRouteFragment;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.service.TravelModeService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationImageButton;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.PlusMinusView;
import com.jallatro.trafficcarma.ui.bottompopup.BottomPopupLayout;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyRouteDriveFragment_
    extends KeyRouteDriveFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that collects the listener registered in init_ and is fired once the
     * view hierarchy exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before that call and after onDestroyView, and in
     * both cases internalFindViewById returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current static notifier so the
        // registerOnViewChangedListener call inside init_ lands on it. The previous notifier is
        // put back after super.onCreate, so later registrations elsewhere go to their own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate, so the parent's onCreate can already use the
        // services and dimensions.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast follows whatever T the caller expects, so a mismatch shows up as a
        // ClassCastException at the call site.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent's onCreateView takes precedence. fragment_drive is
        // inflated only when the parent returns null, with attachToRoot false because the
        // framework adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_drive, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The root and the bound view fields are cleared after the parent tears down, so a
        // fragment that stays alive, for example on the back stack, does not keep the destroyed
        // view hierarchy.
        super.onDestroyView();
        contentView_ = null;
        plusMinusView = null;
        currentLocationButton = null;
        incidentFilterConstructionButton = null;
        bottomPopup = null;
        saveLastRouteButton = null;
        mapContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, since getActivity() is dereferenced for resources and for
        // each singleton lookup below.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The three map top paddings are resolved to pixel sizes for the current display density.
        mapPaddingTop = resources_.getDimensionPixelSize(R.dimen.map_padding_top);
        mapPaddingTopWithRoute = resources_.getDimensionPixelSize(R.dimen.map_padding_top_with_route);
        mapPaddingTopWithSearch = resources_.getDimensionPixelSize(R.dimen.map_padding_top_with_search);
        preferences = ApplicationPreferences_.getInstance_(this.getActivity());
        toast = ApplicationToast_.getInstance_(this.getActivity());
        properties = ApplicationProperties_.getInstance_(this.getActivity());
        routeUtils = RouteUtils_.getInstance_(this.getActivity());
        travelModeService = TravelModeService_.getInstance_(this.getActivity());
        activitySpinner = ActivitySpinner_.getInstance_(this.getActivity());
        incidentService = IncidentService_.getInstance_(this.getActivity());
        locationService = LocationService_.getInstance_(this.getActivity());
        applicationPreferences = ApplicationPreferences_.getInstance_(this.getActivity());
        plusMinusTip = ToolTipController_.getInstance_(this.getActivity());
        placesTip = ToolTipController_.getInstance_(this.getActivity());
        marketService = MarketService_.getInstance_(this.getActivity());
        keyRoutePairService = KeyRoutePairService_.getInstance_(this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the lookups in onViewChanged see the fully
        // inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KeyRouteDriveFragment_.FragmentBuilder_ builder() {
        return new KeyRouteDriveFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup returns null when the layout lacks the id; the listener blocks below check
        // for null before wiring.
        plusMinusView = ((PlusMinusView) hasViews.internalFindViewById(R.id.plusMinusView));
        currentLocationButton = hasViews.internalFindViewById(R.id.currentLocationButton);
        incidentFilterConstructionButton = ((ApplicationImageButton) hasViews.internalFindViewById(R.id.incidentFilterConstructionButton));
        bottomPopup = ((BottomPopupLayout) hasViews.internalFindViewById(R.id.bottomPopup));
        saveLastRouteButton = ((ApplicationImageButton) hasViews.internalFindViewById(R.id.saveLastRouteButton));
        mapContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.mapContainer));
        // These two views are kept only as locals for click wiring, not stored in fields.
        View view_reportIncidentButton = hasViews.internalFindViewById(R.id.reportIncidentButton);
        View view_handle = hasViews.internalFindViewById(R.id.handle);
        if (currentLocationButton!= null) {
            currentLocationButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeyRouteDriveFragment_.this.currentLocationButton();
                }

            }
            );
        }
        if (view_reportIncidentButton!= null) {
            view_reportIncidentButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeyRouteDriveFragment_.this.reportIncidentButton();
                }

            }
            );
        }
        if (saveLastRouteButton!= null) {
            saveLastRouteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeyRouteDriveFragment_.this.saveLastRouteButton();
                }

            }
            );
        }
        if (view_handle!= null) {
            view_handle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeyRouteDriveFragment_.this.handle();
                }

            }
            );
        }
        // Child fragments declared in the layout are resolved through the child fragment manager;
        // each cast assumes the id holds the named fragment type.
        selectedRouteFragment = ((SelectedRouteFragment) getChildFragmentManager().findFragmentById(R.id.selectedRouteFragment));
        offRouteFragment = ((OffRouteFragment) getChildFragmentManager().findFragmentById(R.id.offRouteFragment));
        locationSelectorFragment = ((LocationSelectorFragment) getChildFragmentManager().findFragmentById(R.id.locationSelectorFragment));
        mapFragment = ((RouteMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment));
        // afterViews runs last, so it sees every view, listener and child fragment already in
        // place.
        afterViews();
    }

    @Override
    protected void expandBottomSheetWithDelay() {
        // Posts the parent implementation to the main thread to run after 1000 ms; this call
        // itself returns at once.
        UiThreadExecutor.runTask("",
            new Runnable() {


                @Override
                public void run() {
                    KeyRouteDriveFragment_.super.expandBottomSheetWithDelay();
                }
          
            }
            , 1000L);
    }

    @Override
    protected void showToolTips() {
        // Applies the same one-second UI-thread delay as expandBottomSheetWithDelay to the
        // parent's tooltip display.
        UiThreadExecutor.runTask("",
            new Runnable() {


                @Override
                public void run() {
                    KeyRouteDriveFragment_.super.showToolTips();
                }
          
            }
            , 1000L);
    }

    /**
     * Returned by builder(); callers chain the argument setters inherited from FragmentBuilder and
     * then call build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<KeyRouteDriveFragment_.FragmentBuilder_, KeyRouteDriveFragment>
    {


        @Override
        public KeyRouteDriveFragment build() {
            KeyRouteDriveFragment_ fragment_ = new KeyRouteDriveFragment_();
            // Arguments gathered by the builder become the fragment's arguments, which the
            // framework keeps when it recreates the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
