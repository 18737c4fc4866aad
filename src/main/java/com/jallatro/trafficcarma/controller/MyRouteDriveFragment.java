/*
 * Runs the map screen while the user follows a saved route. Once the map is ready, it sets up the
 * shared map wrapper and turns on navigation mode. It then subscribes to the route view model's
 * LiveData for the selected route, per-location refreshes, on/off-route state, completion,
 * upcoming traffic and announcements; onPause removes those subscriptions and clears the map
 * shapes. The observers either pass data to travelModeService or draw coloured route segments on
 * the map. Drive-status changes decide which bottom fragments show, when the bottom sheet
 * collapses and when the arrival dialog opens. Traffic updates feed a delay check that shows at
 * most one delay dialog at a time, waits five minutes between dialogs, and uses a threshold that
 * rises each time the user cancels.
 */
package com.jallatro.trafficcarma.controller;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.comtechmap.drawmap.ShapeHelperKt;
import com.jallatro.mapcommon.common.routes.LocationOnRoute;
import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteStatus;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.mapcommon.common.routes.Segment;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.dialog.ArrivalDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.ArrivalDialogFragment_;
import com.jallatro.trafficcarma.controller.dialog.DelayIncreaseDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.DelayIncreaseDialogFragment_;
import com.jallatro.trafficcarma.controller.route.MyRouteDetailsActivity_;
import com.jallatro.trafficcarma.controller.route.OffRouteFragment;
import com.jallatro.trafficcarma.controller.route.RouteAdapter;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.RouteInformationViewModelFactory;
import com.jallatro.trafficcarma.service.TravelModeService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.ui.map.MapDisplayUtilsKt;
import com.jallatro.trafficcarma.util.MapUtils;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives button clicks from the off-route fragment through onClick; afterViews registers this
 * fragment as that click observer.
 */
public class MyRouteDriveFragment extends DriveFragment implements OffRouteFragment.IClickObserver {

    private static final String screenName = MyRouteDriveFragment.class.getSimpleName();

    private static final Logger log = LoggerFactory.getLogger(screenName);

    /**
     * 300000 ms, the shortest allowed gap after a route selection or a delay-dialog dismissal
     * before another delay dialog may show.
     */
    private static final long FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5);


    /**
     * Starting ratio of travel time to normal travel time. With a normal time of 20, a travel time
     * must exceed 24 to count as increased delay.
     */
    private static final double INCREASED_DELAY_THRESHOLD = 1.2;

    /**
     * Added to the threshold each time the user cancels the delay dialog. After one cancel the
     * ratio is 1.4, so a normal time of 20 then needs more than 28.
     */
    private static final double INCREADED_DEALY_THRESHOLD_INCREMENT = 0.2;

    /**
     * Current delay ratio; setSelectedRoute resets it to INCREASED_DELAY_THRESHOLD whenever the
     * route changes.
     */
    private double inceasedDelayTreshold;

    /**
     * Time in milliseconds of the route change or dialog dismissal that starts the five-minute
     * quiet period.
     */
    private long lastDelayIncreasNotification;


    /**
     * Non-null from the moment an arrival is handled until its dialog is dismissed, so repeated
     * ARRIVED statuses do not stack dialogs.
     */
    private ArrivalDialogFragment arrivalDialogFragment;

    // Dialogs
    DelayIncreaseDialogFragment delayIncreaseDialog;

    /**
     * Becomes true on the first ON_ROUTE status and is reset when a different route is selected.
     */
    private boolean haveBeenOnRoute;

    /**
     * Set when OFF_ROUTE follows time spent on the route; it decides whether the arrival dialog
     * shows its save-route message.
     */
    private boolean deviatedFromRoute;

    protected View bottomSheetSpacerStart;

    protected RouteUtils routeUtils;

    protected MapUtils mapUtils;

    protected AnalyticsWrapper analytics;

    protected AudioPlayerService audioPlayerService;

    /**
     * Scoped to the host activity and created in afterViews, so afterViews must run before
     * onMapReady uses it.
     */
    private RouteInformationViewModel myComtechRoutesModelView;

    private ComtechMapWrapper mapWrapper = ComtechMapWrapper.INSTANCE;

    /**
     * One-shot action for the next onResume. It holds the arrival dialog's show call when arrival
     * happens while the fragment is not resumed.
     */
    private Runnable runOnResume;

    protected void onPostViews() {
        this.mapWrapper = ComtechMapWrapper.INSTANCE;
    }





    /**
     * For each selected route, marks it on the map, draws it, stores it without collapsing the
     * sheet and updates the destination name. An empty Optional does nothing.
     */
    private Observer<Optional<Route>> myRouteObserver = new Observer<Optional<Route>>() {
        @Override
        public void onChanged(Optional<Route> optRoute) {
            optRoute.ifPresent( route -> {
                mapFragment.selectRoute(route);
                mapFragment.drawKeyRoutes(route);
                setSelectedRoute(route, false);
                onSelectedRouteChanged(route);
            });
        }
    };


    /**
     * Only the traffic half of the pair is used; the location half is ignored.
     */
    private Observer<Optional<Pair<RouteTraffic, LocationOnRoute>>> myRouteTrafficObserver = new Observer<Optional<Pair<RouteTraffic, LocationOnRoute>>>() {
        @Override
        public void onChanged(Optional<Pair<RouteTraffic, LocationOnRoute>> optionalPair) {
            optionalPair.ifPresent( locPair-> {
                travelModeService.setCurrentTraffic(locPair.getFirst());
            });
        }
    };

    // Guidance prompts of the tracked route, played as the route details screen plays them.
    private Observer<Optional<Triple<List<Uri>, Function0<Unit>, Function0<Unit>>>> announcementObserver = optional -> optional.ifPresent(a -> {
        // If any URI path ends in "tts", the whole list goes to the TTS player; otherwise it goes
        // to the AAC player. The two callbacks are passed through unchanged.
        if (a.getFirst().stream().anyMatch(url -> url.getPath().endsWith("tts")))
            audioPlayerService.playTTSfiles(a.getFirst(), a.getSecond(), a.getThird());
        else
            audioPlayerService.playAACfiles(a.getFirst(), a.getSecond(), a.getThird());
    });

    private Observer<Optional<LocationOnRoute>> myLocationOnRouteObserver = new Observer<Optional<LocationOnRoute>>() {
        @Override
        public void onChanged(Optional<LocationOnRoute> optionalLocationOnRoute) {
            optionalLocationOnRoute.ifPresent( location -> {});
        }
    };

    private Observer<Optional<Pair<MyRoute, LocationOnRoute>>> trackedRouteObserver = new Observer<Optional<Pair<MyRoute, LocationOnRoute>>>() {
        @Override
        public void onChanged(Optional<Pair<MyRoute, LocationOnRoute>> optionalPair) {
            // Draws the current segment, and the one before it, as filled polygons around the
            // route line.
            optionalPair.ifPresent( locPair -> drawSegmentsAsPolygons(locPair.getFirst(), locPair.getSecond()));
        }
    };

    private Observer<Optional<Pair<MyRoute, LocationOnRoute>>> routeRefreshLocationUpdateObserver = new Observer<Optional<Pair<MyRoute, LocationOnRoute>>>() {
        @Override
        public void onChanged(Optional<Pair<MyRoute, LocationOnRoute>> optionalPair) {
            // Redraws the whole route as a colour-segmented polyline on each location refresh.
            optionalPair.ifPresent( locPair -> drawSegmentsAsPolyline(locPair));
        }
    };

    private Observer<Optional<Boolean>> onOffRouteObserver = new Observer<Optional<Boolean>>() {
        @Override
        public void onChanged(Optional<Boolean> optionalOnOff) {
            optionalOnOff.ifPresent( onOff -> {
                // true maps to ON_ROUTE and false to OFF_ROUTE; an empty Optional leaves the drive
                // status unchanged.
                if(onOff){
                    travelModeService.setCurrentDriveStatus(TravelModeService.RouteDriveStatus.ON_ROUTE);
                }
                else{
                    travelModeService.setCurrentDriveStatus(TravelModeService.RouteDriveStatus.OFF_ROUTE);
                }
            });
        }
    };

    private Observer<Boolean> routeCompletedObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean complete) {
            // Only true counts; false leaves the drive status as it is.
            if(complete) {
                onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus.ARRIVED);
            }
        }
    };


    /**
     * Nothing is drawn when location is null. Each segment is reduced and turned into a convex
     * polygon before it is cached under the "onRoute" key.
     */
    private void drawSegmentsAsPolygons(MyRoute route, LocationOnRoute location){

        if (location != null) {
            // On the first segment this is -1, so only the current segment gets a polygon.
            int previousSegmentIndex = location.segmentIndex -1;
            if(previousSegmentIndex >= 0) {
                // The callback clears the "onRoute" polygons before caching the previous segment's
                // polygon in black with a translucent black fill.
                mapWrapper.hasAPolygon("onRoute", true, (key) -> {
                    // Draw FROM segment in black
                    mapWrapper.ClearPolygons(key,true);
                    List latLngs = ShapeHelperKt.convexPolygonFromPolyline(
                            ShapeHelperKt.reducePolyline(route.segments.get(previousSegmentIndex).points, 1609.0),
                            1000.0f);
                    mapWrapper.CachePolygon("onRoute",  () -> {
                        return ShapeHelperKt.drawPolygon(latLngs, MapDisplayUtilsKt.getBLACK(), MapDisplayUtilsKt.getBLACKTRANS(), 12.0f, -1);
                    });
                    return Unit.INSTANCE;
                });
            }
            Segment segment = route.segments.get(location.segmentIndex);
            List latLngs = ShapeHelperKt.convexPolygonFromPolyline(ShapeHelperKt.reducePolyline(segment.points, 1609.0), 1000.0f);
            // The fill comes from the segment's status colour, converted with 63 as the second
            // argument, compared with 191 for the polyline.
            int segmentColor = mapWrapper.fromAndroidColor(mapUtils.getStatusColor(segment.routeStatus), 63);
            mapWrapper.CachePolygon("onRoute",  () -> {
                return ShapeHelperKt.drawPolygon(latLngs, MapDisplayUtilsKt.getBLACK(), segmentColor, 12.0f, -1);
            });
        }
    }



    private void drawSegmentsAsPolyline(Pair<MyRoute, LocationOnRoute> locPair) {
        LocationOnRoute location = locPair.getSecond();
        MyRoute route = locPair.getFirst();

        if(location != null) {
            // The "segments" polylines are cleared first, so each refresh replaces the old line
            // instead of adding to it.
            mapWrapper.hasAPolyline("segments", true, (String key) -> {
                mapWrapper.ClearPolylines(key, true);
                return Unit.INSTANCE;
            });
            mapWrapper.CachePolyline("segments", () -> {
                // Each part of the line is coloured through a callback that maps its RouteStatus
                // to the status colour from mapUtils.
                return ShapeHelperKt.drawColorSegmentedPolyline(locPair, 50,0, MapDisplayUtilsKt.getBLUETRANS(), 20, 100, (RouteStatus status) -> {
                    log.debug("Get color for status"+status.toValue());
                    int statusColor = mapWrapper.fromAndroidColor(mapUtils.getStatusColor(status), 191);
                    // %05X prints the colour as uppercase hex, padded to at least five digits.
                    log.debug(String.format("Drawing with color %05X", statusColor));
                    return statusColor;
        });});
        }
    }

    @Override
    protected void afterViews() {
        // Guards against a second initialisation when the views are bound again.
        if (this.viewInitialized) {
            return;
        }
        super.afterViews();
        locationSelectorFragment.getView().setVisibility(View.GONE);
        offRouteFragment.setClickObserver(this);

        // Obtained through the activity, so the same view model instance serves every call within
        // that activity.
        myComtechRoutesModelView = ViewModelProviders.of(getActivity(), new RouteInformationViewModelFactory(getActivity().getApplication(),
                getClass().getSimpleName())).get(RouteInformationViewModel.class);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs the pending action after super.onResume and clears it, so it runs only once.
        if (runOnResume != null) {
            runOnResume.run();
            runOnResume = null;
        }
    }


    @Override
    protected void onMapReady() {
        // The wrapper is registered and navigation mode is set before super.onMapReady and before
        // any observer is subscribed.
        mapWrapper.register(getContext(), this.screenName,null, null);
        myComtechRoutesModelView.setNavigationMode(true);
        mapWrapper.setUpAvatar(true, true,true, null);
        super.onMapReady();

        RouteAdapter.addRouteSelectionObserver(this);
        // Subscribe to the route updates
        myComtechRoutesModelView.getSelectedRoute().observe(this, myRouteObserver);
        myComtechRoutesModelView.getRouteRefreshLocationUpdate().observe(this, routeRefreshLocationUpdateObserver);
        myComtechRoutesModelView.getOnOffRoute().observe(this, onOffRouteObserver);
        myComtechRoutesModelView.getRouteCompleted().observe(this, routeCompletedObserver);
        myComtechRoutesModelView.getNextRouteTraffic().observe(this, myRouteTrafficObserver);
        myComtechRoutesModelView.getNextAnnouncement().observe(this, announcementObserver);


        myComtechRoutesModelView.getLastSelectedRoute();

        // Tracking begins and per-location refresh turns on only after all observers are in place,
        // so the first updates reach them.
        myComtechRoutesModelView.trackLastRoute();
        myComtechRoutesModelView.setRouteRefreshOnLocation(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleanup runs only if the map is ready, mirroring the registrations that onMapReady made.
        // Refresh is turned off first, then the observers are removed and the shapes cleared.
        if(mapWrapper.isMapReady()) {
            myComtechRoutesModelView.setRouteRefreshOnLocation(false);
            myComtechRoutesModelView.getSelectedRoute().removeObserver(myRouteObserver);
            myComtechRoutesModelView.getRouteRefreshLocationUpdate().removeObserver(routeRefreshLocationUpdateObserver);
            myComtechRoutesModelView.getOnOffRoute().removeObserver(onOffRouteObserver);
            myComtechRoutesModelView.getRouteCompleted().removeObserver(routeCompletedObserver);
            myComtechRoutesModelView.getNextRouteTraffic().removeObserver(myRouteTrafficObserver);
            myComtechRoutesModelView.getNextAnnouncement().removeObserver(announcementObserver);
            mapWrapper.clearAndDeleteShapes(null);
        };
    }

    @Override
    public void onDestroyView() {
        // Unregisters from route selection before the view is torn down, pairing with the
        // registration in onMapReady.
        RouteAdapter.removeRouteSelectionObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onRouteTrafficChanged(RouteTraffic routeTraffic) {
        // Both travel times must be present; otherwise the update is dropped, even for the
        // superclass.
        if (routeTraffic == null || routeTraffic.travelTime == null || routeTraffic.normalTravelTime == null) {
            return;
        }
        super.onRouteTrafficChanged(routeTraffic);
        // Example: with a normal time of 20, a travel time of 25 and a ratio of 1.2, 25 is greater
        // than 24, so the delay value is checked next.
        if (routeTraffic.travelTime.floatValue() > routeTraffic.normalTravelTime.floatValue() * inceasedDelayTreshold) {
            if (routeTraffic.delay < 2) {
                // Delay too small to notify about
                return;
            }

            notifyDelayIncrease(routeTraffic.delay);
        }
    }

    @Override
    public void onSelectedRouteChanged(Route route) {
        // Only a MyRoute supplies a destination name; other route types leave the off-route
        // fragment's name unchanged.
        if (route instanceof MyRoute) {
            MyRoute myRoute = (MyRoute) route;
            if (myRoute == null) {
                offRouteFragment.setLocationName(null);
            } else {
                offRouteFragment.setLocationName(myRoute.endAddress.getNameOrAddress());
            }
        }
        super.onSelectedRouteChanged(route);
    }

    @Override
    public void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus status) {
        // Fragment visibility is recomputed for every status before the status-specific handling.
        updateRouteFragmentVisibilities();

        switch (status) {
            case OFF_ROUTE:
                if (this.haveBeenOnRoute) {
                    // Going back to OFF_ROUTE after being driving on the route
                    deviatedFromRoute = true;
                }
                break;

            case ON_ROUTE:
                // Only the first ON_ROUTE after a route change collapses the sheet; later returns
                // to the route leave the sheet as it is.
                if (!this.haveBeenOnRoute) {
                    // Just starting out on route so collapse the bottom sheet
                    bottomPopup.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetCollapsedForDrive = true;
                }
                this.haveBeenOnRoute = true;
                break;

            case ARRIVED:
                // The event is recorded on every ARRIVED status, even when the dialog is already
                // pending.
                UAirshipWrapper.recordEvent("arrived");
                if (arrivalDialogFragment != null) {
                    //Already handled
                    return;
                }
                arrivalDialogFragment = new ArrivalDialogFragment_();

                // The dialog takes its width and vertical position from this fragment's parent
                // view.
                View mapView = (View) getView().getParent();

                arrivalDialogFragment.setWidth(mapView.getWidth());
                arrivalDialogFragment.setY(mapView.getTop());

                arrivalDialogFragment.setShowSaveRouteMessage(deviatedFromRoute);

                if (route != null) {
                    arrivalDialogFragment.setPlace(((MyRoute) route).endAddress.getNameOrAddress());
                }

                // On dismissal, the JUST_DRIVE exit switches the home screen. Every exit clears
                // the selected route and releases the dialog so a later arrival can show a new
                // one.
                arrivalDialogFragment.setOnDismissListener(d -> {
                    switch (arrivalDialogFragment.getExitCondition()) {
                        case JUST_DRIVE:
                            gotoJustDrive();
                            break;
                    }
                    setSelectedRoute(null, false);
                    arrivalDialogFragment = null;
                });

                // If the fragment is not resumed, the show call is saved for onResume instead of
                // being made now.
                if (ApplicationFragment.State.RESUMED.equals(getState())) {
                    arrivalDialogFragment.show(getFragmentManager(), "ArrivalDialog");
                } else {
                    runOnResume = () -> arrivalDialogFragment.show(getFragmentManager(), "ArrivalDialog");
                }
                break;
        }
    }

    protected void gotoJustDrive() {
        ((HomeActivity) activity).setContentView(HomeActivity.ContentView.JUST_DRIVE);
    }

    @Override
    protected void viewRouteDetails(Route myRoute) {
        // Does nothing when detached. Otherwise it opens the details screen in monitor mode with a
        // slide-up transition.
        if (getActivity() != null) {
            MyRouteDetailsActivity_.intent(getActivity()).monitor(true).start();
            getActivity().overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
        }
    }

    @Override
    protected void setSelectedRoute(Route route, boolean collapseBottomSheet) {
        // Per-route state resets when either route is null or the ids differ. Reselecting a route
        // with the same id keeps the on-route flags and the raised threshold.
        if (this.route == null || route == null || !route.getId().equals(this.route.getId())) {
            this.haveBeenOnRoute = false;
            deviatedFromRoute = false;
            // Starting the clock here keeps any delay dialog away for five minutes after a new
            // route.
            this.lastDelayIncreasNotification = System.currentTimeMillis();
            this.inceasedDelayTreshold = INCREASED_DELAY_THRESHOLD;
        }
        this.route = route;

        // The route is handed to travelModeService first because updateRouteFragmentVisibilities
        // reads the route from there.
        travelModeService.setSelectedRoute(route);
        MyRoute myRoute = (MyRoute) route;

        updateRouteFragmentVisibilities();
    }

    private void updateRouteFragmentVisibilities() {
        // With no selected route, both fragments are hidden. With a route, the off-route
        // fragment takes the selected route's place while the drive is off it.
        if (travelModeService.getSelectedRoute() == null) {
            showSelectedRouteFragment(false);
            showOffRouteFragment(false);
        } else {
            showSelectedRouteFragment(true);
            showOffRouteFragment(TravelModeService.RouteDriveStatus.OFF_ROUTE.equals(travelModeService.getCurrentDriveStatus()));
        }
    }

    @Override
    protected String getInteractionName() {
        return "Current Route Screen";
    }

    protected void getNewRoutes() {
        // Only shows the spinner here.
        activitySpinner.show(true);
    }

    protected void notifyDelayIncrease(float delayedBy) {
        // Returns early while a delay dialog is open or during the five-minute quiet period.
        if (delayIncreaseDialog != null) {
            return;
        }

        if (System.currentTimeMillis() - lastDelayIncreasNotification < FIVE_MINUTES) {
            return;
        }

        delayIncreaseDialog = new DelayIncreaseDialogFragment_();
        delayIncreaseDialog.setDelayedBy(delayedBy);
        // Dismissal restarts the quiet period. Cancelling raises the threshold by 0.2; any other
        // exit requests new routes. The reference is then cleared so a later dialog can open.
        delayIncreaseDialog.setOnDismissListener(d -> {
            lastDelayIncreasNotification = System.currentTimeMillis();
            if (delayIncreaseDialog.isCanceled()) {
                inceasedDelayTreshold += INCREADED_DEALY_THRESHOLD_INCREMENT;
            } else {
                getNewRoutes();
            }
            delayIncreaseDialog = null;
        });
        delayIncreaseDialog.show(getFragmentManager(), "delayIncreaseDialog");
    }

    @Override
    public void onClick(int button) {
        // Button 3 requests new routes and button 1 opens external directions; other values are
        // ignored.
        if (button == 3) {
            getNewRoutes();
        } else if (button == 1) {
            // Origin and destination are added only when known; if neither is known, the
            // property's URL is used as it stands.
            String url = properties.getProperty("googleDirectionsUrl");
            Location myLocation = locationService.getLastLocation();
            if (myLocation != null) {
                // Locale.US keeps the decimal point a dot, and %f gives six decimals, so 40.5
                // becomes "40.500000".
                url += String.format(Locale.US, "&origin=%f,%f", myLocation.getLatitude(), myLocation.getLongitude());
            }
            if (route != null) {
                MyRoute myRoute = (MyRoute) route;
                url += String.format(Locale.US, "&destination=%f,%f", myRoute.endAddress.latitude, myRoute.endAddress.longitude);
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }
}
