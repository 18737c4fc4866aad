/*
 * Runs the driving map screen: it shows the map, the selected route and popups for incidents,
 * signal lanes and TIMS messages in the bottom sheet. afterViews registers the fragment as an
 * observer with the travel mode service and the map fragment, wires the buttons and hides both
 * route panels. onDestroyView removes those same observers. Each onResume waits for the map to be
 * ready, then hides the spinner, opens the sheet, turns on the map markers and handles any
 * deep-linked incident. Camera moves and user scrolls go to the location service as the view
 * location. Subclasses decide what viewRouteDetails shows.
 */
package com.jallatro.trafficcarma.controller;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.dialog.MessageDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.MessageDialogFragment_;
import com.jallatro.trafficcarma.controller.dialog.SaveLastRouteDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.SaveLastRouteDialogFragment_;
import com.jallatro.trafficcarma.controller.help.ToolTipController;
import com.jallatro.trafficcarma.controller.incident.IncidentMenuFragment;
import com.jallatro.trafficcarma.controller.incident.IncidentMenuFragment_;
import com.jallatro.trafficcarma.controller.route.OffRouteFragment;
import com.jallatro.trafficcarma.controller.route.RouteMapFragment;
import com.jallatro.trafficcarma.controller.route.SelectedRouteFragment;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.tims.TIMSMessage;
import com.jallatro.trafficcarma.data.iface.IDrivingObserver;
import com.jallatro.trafficcarma.data.iface.IInRangeIncidentObserver;
import com.jallatro.trafficcarma.data.iface.dsrc.IApproachingIntersectionObserver;
import com.jallatro.trafficcarma.data.iface.dsrc.IApproachingTIMSLocationObserver;
import com.jallatro.trafficcarma.data.iface.route.IMapLocationObserver;
import com.jallatro.trafficcarma.data.iface.route.IRouteSelectionObserver;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.data.route.SaveLastRouteResponse;
import com.jallatro.trafficcarma.service.HelpService;
import com.jallatro.trafficcarma.service.ITravelModeObserver;
import com.jallatro.trafficcarma.service.IncidentService;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.RouteInformationViewModelFactory;
import com.jallatro.trafficcarma.service.TravelModeService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationImageButton;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.PlusMinusView;
import com.jallatro.trafficcarma.ui.bottompopup.BottomPopupLayout;
import com.jallatro.trafficcarma.ui.bottompopup.TIMSDisplayMessageKt;
import com.jallatro.trafficcarma.ui.map.MapInteractiveViewModel;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.DeepLinkUtilsKt;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.error.ApplicationException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public abstract class DriveFragment extends ApplicationFragment implements
        IRouteSelectionObserver, IInRangeIncidentObserver, ITravelModeObserver, IDrivingObserver,
        IMapLocationObserver, PlusMinusView.PlusMinusListener, IApproachingIntersectionObserver,
        IApproachingTIMSLocationObserver {
    private static String screenName = DriveFragment.class.getSimpleName();
    /**
     * Package-visible so UserScrollBoundaryObserver can log through the same logger.
     */
    static Logger log = LoggerFactory.getLogger( screenName);

    /**
     * Tag given to the incident menu dialog; reportIncidentButton looks it up to avoid opening a
     * second copy.
     */
    public static final String REPORT_ACTIVITY_FRAGMENT   = "ReportActivity";

    private static final long BOTTOM_SHEET_DELAY = 1000;
    /**
     * Fraction of the bottom popup's top edge used as the location indicator height; a popup top
     * of 1200 px gives 0.85 × 1200 = 1020.
     */
    private static final double LOCATION_INDICATOR_POS_FACTOR = .85;

    @ViewById(R.id.marketView)
    protected View currentLocationButton;
    @ViewById(R.id.btnReportConstructionFilter)
    protected ApplicationImageButton incidentFilterConstructionButton;
    @ViewById(R.id.btnReportLastRoute)
    protected ApplicationImageButton saveLastRouteButton;
    @ViewById(R.id.mapFragment)
    protected RouteMapFragment mapFragment;
    @ViewById(R.id.mapContainer)
    protected FrameLayout mapContainer;

    @ViewById(R.id.plusMinusView)
    protected PlusMinusView plusMinusView;

    @ViewById(R.id.selectedRouteFragment)
    protected SelectedRouteFragment selectedRouteFragment;

    @ViewById(R.id.offRouteFragment)
    protected OffRouteFragment offRouteFragment;
    @ViewById(R.id.locationSelectorFragment)
    protected LocationSelectorFragment locationSelectorFragment;
    @ViewById(R.id.activity_spinner)
    protected ActivitySpinner activitySpinner;

    @ViewById(R.id.drivingPopupLayout)
    protected BottomPopupLayout bottomPopup;

    @ViewById(R.id.placesTap)
    protected ToolTipController placesTip;

    @ViewById(R.id.plusMinusTap)
    protected ToolTipController plusMinusTip;

    @Bean
    protected ApplicationPreferences preferences;

    @Bean
    protected ApplicationProperties properties;

    @Bean
    protected ApplicationPreferences applicationPreferences;

    @Bean
    protected RouteUtils routeUtils;
    @Bean
    protected ApplicationToast toast;

    @Bean
    protected IncidentService incidentService;

    @Bean
    protected TravelModeService travelModeService;

    @Bean
    protected LocationService locationService;

    /**
     * Null until onMapReady assigns it, which is why currentLocationButton checks for null;
     * package-visible because UserScrollLocationObserver calls it directly.
     */
    MapInteractiveViewModel mapInteractiveViewModel;

    private ComtechMapWrapper mapWrapper;
    private RouteInformationViewModel routeInformationViewModel;

    /**
     * Currently selected route, or null when none; selectedRouteClicked passes it unchanged to
     * viewRouteDetails.
     */
    protected Route route;

    /**
     * setSelectedRoute applies mapPaddingTop when there is no route and mapPaddingTopWithRoute
     * when there is one.
     */
    protected int mapPaddingTop;
    protected int mapPaddingTopWithRoute;

    /**
     * True from afterViews until onDestroyView clears it.
     */
    protected boolean viewInitialized;
    /**
     * When true, the next expandBottomSheetWithDelay call leaves the sheet as it is; that call
     * also resets the flag, so it suppresses only one expansion.
     */
    protected boolean bottomSheetCollapsedForDrive;

    /**
     * Reused on each bottom sheet state change so getHitRect writes into it instead of allocating
     * a new Rect.
     */
    private Rect bottomPopupRect = new Rect();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.info("Creating DriveFragment");
        super.onCreate( savedInstanceState);
    }

    @AfterViews
    protected void afterViews() {
        viewInitialized = true;

        // Stays visible until startMapReady hides it once the map is ready; if waitForMapReady
        // fails, only a log entry is written.
        activitySpinner.show();

        mapWrapper = ComtechMapWrapper.INSTANCE;

        // Listen to incident changes while navigating
        travelModeService.addInRangeIncidentObserver(this);
        // Each registration here has a matching removal in onDestroyView; adding one without the
        // other keeps this fragment registered after its view is gone.
        travelModeService.addTravelModeObserver(this);
        // Listen to DSRC state changes while navigating
        travelModeService.addApproachingIntersectionObserver(this);
        travelModeService.addApproachingTIMSLocationObserver(this);
        mapFragment.addDrivingObserver(this);
        mapFragment.addMapLocationObserver(this);

        // The button's activated state mirrors the stored construction filter. The click handler
        // flips the preference and then reads it back, so the button always matches what was
        // saved.
        incidentFilterConstructionButton.setActivated(preferences.getIncidentConstructionFilter());
        incidentFilterConstructionButton.setOnClickListener(v-> {
            ApplicationImageButton button = (ApplicationImageButton) v;
            preferences.setIncidentConstructionFilter(!preferences.getIncidentConstructionFilter());
            button.setActivated(preferences.getIncidentConstructionFilter());
        });

        // Any state change of the sheet moves the map's location indicator; see
        // updateLocationIndicatorPos.
        bottomPopup.addBottomSheetCallback(bottomSheetCallback);

        // Both route panels start hidden.
        showOffRouteFragment(false);
        showSelectedRouteFragment(false);

        selectedRouteFragment.setOnClickListener(v -> selectedRouteClicked());
        plusMinusView.addPlusMinusListener(this);

        // Replays the lanes the service already knows, so a signal popup appears even if the
        // vehicle was approaching before this view existed; null means nothing to show.
        List<SignalLane> approachingLanes = travelModeService.getApproachingLanes();
        if (approachingLanes != null) {
            onApproachingIntersectionChange(approachingLanes);
        }

        // Scoped to the activity, with a factory keyed by this class name; currentLocationButton
        // reads its navigation mode, so a click before this runs would fail.
        routeInformationViewModel = ViewModelProviders.of(
               getActivity(), new RouteInformationViewModelFactory(getActivity().getApplication(), DriveFragment.class.getName())
        ).get(RouteInformationViewModel.class);

        log.debug("DriveFragment: AfterViews");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log.debug("DriveFragment: onActivityCreated");
    }

    @Override
    public void onDestroyView() {
        log.info("Destroying DriveFragment");
        // Cleared first so code that checks the flag treats the view as gone during teardown.
        viewInitialized = false;
        travelModeService.removeInRangeIncidentObserver(this);
        travelModeService.removeTravelModeObserver(this);
        travelModeService.removeApproachingIntersectionObserver(this);
        travelModeService.removeApproachingTIMSLocationObserver(this);
        // Switches off the markers and travel mode that onMapReady turned on, so the shared map
        // fragment does not keep them for another screen.
        mapFragment.showIncidents(false);
        mapFragment.showSignals(false);
        mapFragment.showTIMSMarkers(false);
        mapFragment.setUseTravelMode(false);
        mapFragment.removeDrivingObserver(this);
        mapFragment.removeMapLocationObserver(this);
        plusMinusView.removePlusMinusListener(this);

        // The base class is called last, after the map fragment and plus/minus view have dropped
        // their references to this fragment.
        super.onDestroyView();

        log.debug("DriveFragment: onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume Map Fragment
        mapFragment.onResume();
        // Hide the location selector when resuming
        locationSelectorFragment.getView().setVisibility(View.GONE);
        log.debug("DriveFragment: onResume");
        // Set Any Behavior after the map is ready
        mapFragment.waitForMapReady().doOnComplete(() -> {
                    // Must run before the observer lines below: onMapReady is what assigns
                    // mapInteractiveViewModel, so it is null until then.
                    startMapReady(null);
                    mapFragment.onPostMapReady();
                    // onResume runs on every return to the screen; removing old observers first
                    // keeps a second pair from being added each time.
                    mapInteractiveViewModel.getUserScrolledLocation().removeObservers(this);
                    mapInteractiveViewModel.getUserScrollBoundaryExceeded().removeObservers(this);
                    mapInteractiveViewModel.getUserScrolledLocation().observe(
                            this, new UserScrollLocationObserver(this));
                    mapInteractiveViewModel.getUserScrollBoundaryExceeded().observe(
                            this, new UserScrollBoundaryObserver(this));

                }
        ).doOnError( t-> log.debug("waitForMapReady ERROR", t)).subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The embedded map has to get pause and resume from this fragment as well.
        mapFragment.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injected views may not exist yet at attach time, so only whether mapFragment is set gets
        // logged.
        log.debug(String.format("DriveFragment: onAttach, mapFragment avail: %b", (mapFragment != null)));
    }
    @Override
    public void onDetach() {
        super.onDetach();
        log.debug("DriveFragment: onDetach");
    }


    protected void onMapReady() {
        log.debug("DriveFragment: onMapReady");
        // Taken from the activity so it shares the same view model instance with other fragments
        // of that activity.
        mapInteractiveViewModel = ViewModelProviders.of(this.getActivity()).get(MapInteractiveViewModel.class);
        // Start the map with incident, signal and TIMS markers displaying
        mapFragment.showIncidents(true);
        mapFragment.showSignals(true);
        mapFragment.showTIMSMarkers(true);
        mapFragment.setUseTravelMode(true);
        // ensure bottom sheet is closed
        mapFragment.getBottomPopupLayout().closeAll();

        // Yields an Optional incident. On an error, market popups and travel mode are turned off
        // and an alert is shown; its action clicks the current location button to recenter and
        // reset deep-link state. The error is then logged again by the subscribe error handler.
        incidentService.getDeepLinkedIncident().doOnError( e-> {
            log.debug(  "DriveFragment: onMapReady, ERROR");
            enableMarketPopupNotifications( false);
            mapFragment.setUseTravelMode(false);
            new ApplicationException( getContext(), e);
            // show the alert message
            DeepLinkUtilsKt.showAlertMessage(
                    getActivity(),
                    getString(R.string.incident_dlg_title),
                    getString(R.string.expired_incident_msg),
                    ()->{
                        // Runs currentLocationButton, which turns market notifications back on,
                        // clears the deep-link location and incident ID and recenters the map.
                        currentLocationButton.callOnClick();
                        return Unit.INSTANCE;
                    },
                    getResources().getDrawable(R.drawable.ic_launcher, null)
            ) ; }
        ).subscribe( optional-> {
            log.debug( "DriveFragment: onMapReady, Optional Returned");
            // An empty Optional does nothing, so the map keeps its usual travel-mode behaviour.
            optional.ifPresent(incident -> {
                // The view location is moved to the incident start and travel mode is turned off
                // before the camera moves, so the camera stays on the incident. The completion
                // callback then reports the resulting camera position as the view location.
                locationService.setViewLocation( incident.startPoint.Location());
                mapFragment.setUseTravelMode(false);
                mapFragment.moveToCurrentLocation(it ->{
                    onMapLocationChanged(mapWrapper.getCurrentCameraLocationParams().getFirst() );
                    return Unit.INSTANCE;
                }).subscribe();
                optional.get().setAutoPlayAudio(true);
                mapFragment.getBottomPopupLayout().addClickedIncident( RouteExtensionsKt.Incident( incident)); // add it to the bottom popup - signals that it was user selected...
            });
        }, e -> log.debug( "DriveFragment: onMapReady, deep linked incident unavailable", e));
    }

    private void clearRoute()
    {
        this.route = null;
    }

    private void enableMarketPopupNotifications( boolean enable)
    {
        // Null is checked because the instance lookup may return nothing; in that case the
        // notification setting is left unchanged.
        MarketService marketService = MarketService_.getInstance_( getContext());
        if (marketService != null)
            marketService.setNotificationsEnabled( enable);
    }

    @Click(R.id.marketView)
    protected void currentLocationButton() {

        // Resets the camera out-of-range check before recentering.
        mapWrapper.INSTANCE.resetCameraOutOfRangeCheck();
        // set deep linked location to nothing
        enableMarketPopupNotifications( true);
        locationService.setDeepLinkLocation(Optional.empty());
        incidentService.setDeepLinkedIncidentID( -1);
        //  Close the bottom popup when the market button is clicked
        mapFragment.getBottomPopupLayout().closeAll();
        // Draw the key routes
        mapFragment.drawKeyRoutes( null);
        // reset the user scroll location
        if (mapInteractiveViewModel != null)
            mapInteractiveViewModel.getUserScrolledLocation().postValue(Optional.empty());
        // set the map to the requested mode

        mapWrapper.setNavigationMode( routeInformationViewModel.getNavigationMode().getValue());
        // Both the device location (when it arrives) and the current camera position are reported,
        // so the view location ends up as whichever is reported last.
        locationService.getCurrentLocation().doOnSuccess(location -> {
            onMapLocationChanged(location);
        }).subscribe();
        onMapLocationChanged(mapWrapper.getCurrentCameraLocationParams().getFirst());
    }

    @Click(R.id.btnReportIncident)
    protected void reportIncidentButton() {
        // Just return if a current report activity foreground fragment is found. This use case can occur if
        // user clicks the report incident button rapidly, 2x
        if ( getActivity().getSupportFragmentManager().findFragmentByTag( REPORT_ACTIVITY_FRAGMENT) != null)
            return;

        IncidentMenuFragment incidentMenuFragment = new IncidentMenuFragment_( );
        // Shown under REPORT_ACTIVITY_FRAGMENT so the check above can find it on the next tap.
        incidentMenuFragment.show(getActivity().getSupportFragmentManager().beginTransaction(),  REPORT_ACTIVITY_FRAGMENT);
    }

    private void showMessage( String message) {
        MessageDialogFragment messageFragment = new MessageDialogFragment_( );
        messageFragment.setMessage( message);
        messageFragment.show(getFragmentManager(), "MessageDialog");
    }

    private void showSaveLastRouteMessage( SaveLastRouteResponse response, boolean switchToPlaces) {
        SaveLastRouteDialogFragment fragment = new SaveLastRouteDialogFragment_();
        fragment.setStartAddress( response.startAddress.name);
        fragment.setEndAdress( response.endAddress.name);
        fragment.setShowNewPlaceMessage( response.hasNewAddress());
        if (switchToPlaces)
            fragment.setOnDismissListener( dialog -> {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.setContentView( HomeActivity.ContentView.PLACES);
            });
        fragment.show(getFragmentManager(), "SaveLastRouteDialog");
    }


    /**
     * Called with the current route, which may be null if no route is selected.
     */
    protected abstract void viewRouteDetails( Route route);

    @Override
    public void onRouteSelected(Route route) {
        // Passing true makes setSelectedRoute move the camera onto the route instead of
        // recentering on the current location.
        setSelectedRoute( route, true);
    }

    @Override
    public void onLocationOnRouteChanged(LocationOnRoute locationOnRoute){}

    @Override
    public void onSelectedRouteChanged(@Nullable Route route) {
        // Forwarded also while the panel is hidden (off route), so that it shows the route once shown.
        if (selectedRouteFragment.getView() != null)
            selectedRouteFragment.onSelectedRouteChanged(route);
    }

    @Override
    public void onRouteTrafficChanged(RouteTraffic routeTraffic) {
        // Unlike selected-route changes, traffic updates are dropped while the panel is not
        // visible.
        if (selectedRouteFragment.isVisible())
            selectedRouteFragment.onRouteTrafficChanged(routeTraffic);
    }

    @Override
    public void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus routeDriveStatus) {

    }

    @Click(R.id.btnReportLastRoute)
    protected void saveLastRouteButton() {
    }

    protected void handle() {
        // Opens the sheet if it is closed and closes it if it is open.
        bottomPopup.toggle();
    }

    protected void expandBottomSheetWithDelay() {
        // Expands only if the sheet exists and was not marked collapsed for driving. With the flag
        // set, one call leaves the sheet as it is and clears the flag, so the next call expands
        // it.
        if (bottomPopup != null && !bottomSheetCollapsedForDrive)
            bottomPopup.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetCollapsedForDrive = false;
    }

    private void updateLocationIndicatorPos(){
        // Exits if the sheet view was never injected.
        if (bottomPopup == null)
            return;
        // The hit rect is in the parent's coordinates, so its top is the sheet's current upper
        // edge over the map.
        bottomPopup.getHitRect(bottomPopupRect);
        // offset the location indicator to appear in the top portion of the map
        mapFragment.setLocationIndicatorHeight( LOCATION_INDICATOR_POS_FACTOR * (bottomPopupRect.top));
    }

    @Override
    public void onIncidentsInRange(Collection<Incident> incidents) {
        // Incidents the travel mode service reports in range are added to the bottom popup;
        // out-of-range ones are removed.
        bottomPopup.addInRangeIncidents(incidents);
    }

    @Override
    public void onIncidentsOutOfRange(Collection<Incident> incidents) {
        bottomPopup.removeOutOfRangeIncidents(incidents);
    }

    @Override
    public void onDrivingChange(boolean driving) {
        // When driving starts, the view location is cleared; a change to not driving leaves it as
        // it is.
        if (driving)
            locationService.setViewLocation(null);
    }

    @Override
    public void onMapLocationChanged( Location mapCameraLocation) {
        // Every camera location reported here becomes the location service's view location.
        locationService.setViewLocation(mapCameraLocation);
    }

    @Override
    public void onPlus() {
        // The plus/minus buttons zoom the map one step in or out.
        mapFragment.zoomIn();

    }

    @Override
    public void onMinus() {
        mapFragment.zoomOut();
    }

    @Override
    public void onApproachingIntersectionChange(List<SignalLane> approachingLanes) {
        // Guards against calls made before the views are injected.
        if (bottomPopup == null) {
            log.debug( "Unexpected state");
            return;
        }
        // A null list removes the signal popup; any non-null list, even an empty one, replaces it.
        if (approachingLanes == null)
            bottomPopup.removeDSRCPopup();
        else
           bottomPopup.addDSRCPopup(approachingLanes);
    }

    @Override
    public void onApproachingTIMSLocation(Optional<TIMSMessage> approachingTIMSLocation) {
        if (bottomPopup == null) {
            log.debug( "Unexpected state");
            return;
        }

        // A present message is turned into a display message before it is added; an empty Optional
        // removes the TIMS popup.
        if (approachingTIMSLocation.isPresent())
            bottomPopup.addTIMSPopup(TIMSDisplayMessageKt.TIMSDisplayMessageFactory( approachingTIMSLocation.get()));
        else
            bottomPopup.removeTIMSPopup(true);
    }

    /**
     * Only state changes matter here; slide offsets are ignored.
     */
    private final BottomSheetBehavior.BottomSheetCallback
            bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int state) {
            updateLocationIndicatorPos();
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
        }
    };

    protected void setSelectedRoute( Route route, boolean showRouteSummary) {
        // A null route is logged as id 0 and travel time 0.
        log.debug( String.format("Current route set %d %f",
                route != null ? route.id : 0, route != null ? route.travelTime.floatValue() : 0f));
        this.route = route;

        // Update the map bounds to bring route into view
        if ( route == null)
            mapFragment.setMapPaddingTop( mapPaddingTop);
        else
            mapFragment.setMapPaddingTop( mapPaddingTopWithRoute);
        // set the selected route in the travel mode obj
        travelModeService.setSelectedRoute( route);
        // delegate to the provider to select/draw the route inot the map
        mapFragment.selectRoute( route);

        // With false, the code clicks the current location button, which also clears any deep-link
        // state and recenters the map.
        if ( showRouteSummary)
            mapFragment.moveToSelectedRoute();
        else
            currentLocationButton.callOnClick();
    }

    protected void selectedRouteClicked() {
        viewRouteDetails( this.route);
    }

    @Override
    protected void showToolTips() {
        // With no activity, the places button cannot be found, so no tips are shown.
        if( this.activity == null)
            return;

        // Show places tips
        placesTip.setTip( HelpService.Tips.MY_PLACES);
        // The places tip points at the activity's places button; the zoom tip sits at two o'clock
        // on the plus/minus view, 20 px higher.
        placesTip.showIfNeeded(this.activity.findViewById(R.id.places), ToolTipController.Placement.ELEVEN_OCLOCK, 0,0);

        // Show plus minus tip
        plusMinusTip.setTip( HelpService.Tips.DRIVING_ZOOM);
        plusMinusTip.showIfNeeded(this.plusMinusView, ToolTipController.Placement.TWO_OCLOCK, 0,-20);
    }
    @Override
    protected void hideToolTips() {
        placesTip.hide();
        plusMinusTip.hide();
    }
    protected void showSelectedRouteFragment (boolean show) {
        // Does nothing before the panel's view exists.
        if ( selectedRouteFragment.getView() == null)
            return;
        
        // Showing the route panel hides the off-route panel, so these two methods never leave both
        // visible.
        if (show) {
            if (offRouteFragment.getView().getVisibility() == View.VISIBLE)
                offRouteFragment.getView().setVisibility(View.GONE);
            if (selectedRouteFragment.getView().getVisibility() != View.VISIBLE)
                selectedRouteFragment.getView().setVisibility(View.VISIBLE);
        } else
            selectedRouteFragment.getView().setVisibility(View.GONE);
    }

    protected void showOffRouteFragment(boolean show) {
        if ( offRouteFragment.getView() == null)
            return;

        // Showing the off-route panel hides the selected-route panel.
        if(show){
            selectedRouteFragment.getView().setVisibility(View.GONE);
            offRouteFragment.getView().setVisibility(View.VISIBLE);
        }
        else
            offRouteFragment.getView().setVisibility(View.GONE);
    }

    @Override
    public void onDestroy(){
        // Tips are released here, when the fragment itself is destroyed, not when its view is.
        placesTip.release();
        plusMinusTip.release();
        super.onDestroy();
    }

    /**
     * Hides the spinner and opens the sheet before onMapReady turns on markers and looks for a
     * deep-linked incident.
     */
    private void startMapReady( Location location) {
        activitySpinner.hide();
        expandBottomSheetWithDelay();
        onMapReady();
    }
}
