/*
 * Lets the user compare and pick one of several candidate routes between a "from" and a "to"
 * place, drawing them on a shared map. Route data lives in a RouteInformationViewModel: its
 * current-routes LiveData triggers selection of the first route, and its selected-route LiveData
 * triggers updateView, which wipes and redraws every map layer and the detail panel. Buttons,
 * swipes and map pin or polyline taps all change the selection through setSelectedRouteIdx and
 * never touch the view directly. onResume re-runs the route search check and the map registration,
 * and the Go button ends the activity with RESULT_OK once a route is selected.
 */
package com.jallatro.trafficcarma.controller.route;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.comtechmap.drawmap.PinsKt;
import com.jallatro.comtechmap.drawmap.ShapeHelperKt;
import com.jallatro.mapcommon.common.LatLngBound;
import com.jallatro.mapcommon.common.routes.LocationOnRoute;
import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteStatus;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.ApplicationMapComtechFragment;
import com.jallatro.trafficcarma.controller.dialog.FindingRoutesDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.FindingRoutesDialogFragment_;
import com.jallatro.trafficcarma.controller.dialog.SlrHintDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.SlrHintDialogFragment_;
import com.jallatro.trafficcarma.controller.picker.PlacePickerActivity_;
import com.jallatro.trafficcarma.data.iface.ISwipeObserver;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.data.place.PlaceExtensionsKt;
import com.jallatro.trafficcarma.service.AdService;
import com.jallatro.trafficcarma.service.IconService;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.PlaceService;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.RouteInformationViewModelFactory;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.FormValidator;
import com.jallatro.trafficcarma.ui.PageIndicator;
import com.jallatro.trafficcarma.ui.gesture.SwipeRelativeLayout;
import com.jallatro.trafficcarma.ui.map.MapDisplayUtilsKt;
import com.jallatro.trafficcarma.ui.map.MapInteractiveViewModel;
import com.jallatro.trafficcarma.ui.map.RouteInfoIconGenerator;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.GraphicsUtils;
import com.jallatro.trafficcarma.util.MapUtils;
import com.jallatro.trafficcarma.util.RouteUtils;

import java.util.List;
import java.util.ListIterator;
import java.util.Optional;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity
@SuppressLint("CheckResult")
public class SelectRouteActivity extends ApplicationActivity implements ISwipeObserver {

    @Bean
    protected ApplicationProperties properties;
    @Bean
    protected PlaceService placeService;

    private static final int ROUTES_PER_PAGE = 3;

    @Bean
    protected LocationService locationService;
    @Bean
    protected IconService iconService;
    @Bean
    protected RouteUtils routeUtils;
    @Bean
    protected MapUtils mapUtils;

    @ViewById(R.id.selectRouteToolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.adView)
    protected PublisherAdView smallAdView;
    @ViewById(R.id.adViewContainer)
    protected FrameLayout adViewContainer;

    @ViewById(R.id.routeLabel)
    protected ApplicationTextView routeLabel;
    @ViewById(R.id.leftButton)
    protected ImageButton leftButton;
    @ViewById(R.id.rightButton)
    protected ImageButton rightButton;

    @ViewById(R.id.detailContainer)
    protected ViewGroup detailsContainer;
    @ViewById(R.id.swipeBar)
    protected ViewGroup swipeBar;

    @ViewById(R.id.fromButton)
    protected TextView fromButton;
    @ViewById(R.id.toButton)
    protected TextView toButton;

    @ViewById(R.id.statusView)
    protected View statusView;
    @ViewById(R.id.timeView)
    protected TextView travelTimeView;
    @ViewById(R.id.nameLabel)
    protected ApplicationTextView nameLabel;
    @ViewById(R.id.incidentText)
    protected ApplicationTextView incidentText;
    @ViewById(R.id.etaText)
    protected ApplicationTextView estimatedTime;
    @ViewById(R.id.delayText)
    protected ApplicationTextView delay;
    @ViewById(R.id.pageIndicator)
    protected PageIndicator pageIndicator;

    @ViewById(R.id.routeContainer)
    protected SwipeRelativeLayout mapContainer;

    @ViewById
    protected ApplicationToast toast;
    @ViewById(R.id.formValidator)
    protected FormValidator formValidator;

    @FragmentById(R.id.map_swipable)
    protected ApplicationMapComtechFragment mapFragment;
    private ComtechMapWrapper mapWrapper;

    @StringRes(R.string.label_findingroutes)
    protected String findingRoutes;
    @StringRes(R.string.label_loadingroutes)
    protected String loadingRoutes;
    @StringRes(R.string.label_eta_prefix)
    protected String eta;
    protected String calculatingFastest;

    @StringRes(R.string.warn_stale_location)
    protected String staleLocation;

    protected MenuItem edit;

    private static final String DLG_TAG = "FindingRoutesDialog";

    /**
     * Held so the "finding routes" dialog can be cancelled when routes arrive, on back or on home;
     * it is set back to null only after this activity cancels it.
     */
    private FindingRoutesDialogFragment findingRoutesDialogFragment;

    @Bean
    protected AdService adService;

    /**
     * Owns the route list and the selected route; both LiveData values are read with
     * getValue().get() or isPresent() throughout, so they are expected to hold a non-null
     * Optional.
     */
    private RouteInformationViewModel myComtechRoutesModelView;
    private MapInteractiveViewModel mapClickViewModel;

    private static final String screenName = SelectRouteActivity.class.getSimpleName();
    private static final Logger log = LoggerFactory.getLogger(screenName);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("Activity created");
    }

    /**
     * Runs once the injected views exist, so the observers are attached and the place buttons
     * filled before the first onResume starts a search.
     */
    @AfterViews
    protected void onPostViews() {
        mapWrapper = ComtechMapWrapper.INSTANCE;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The factory receives this class's simple name along with the application.
        myComtechRoutesModelView = ViewModelProviders.of(this, new RouteInformationViewModelFactory(getApplication(), getClass().getSimpleName()))
                    .get(RouteInformationViewModel.class);
        myComtechRoutesModelView.getCurrentRoutes().observe(this, myRouteObserver);
        myComtechRoutesModelView.getSelectedRoute().observe(this, mySelectedRouteObserver);

        mapClickViewModel = ViewModelProviders.of(this).get(MapInteractiveViewModel.class);
        mapClickViewModel.getPinSelection().observe(this, pinClickedObserver);
        mapClickViewModel.getPolyLineSelections().observe(this, polyLineClickObserver);

        // setFrom and setTo call getNameOrAddress on the place, so both fromPlace and toPlace
        // extras must be supplied or this throws a NullPointerException.
        setFrom(fromPlace);
        setTo(toPlace);
        smallAdView.setAdListener(smallAdListener);

        // Only warns; route search still proceeds with the stale location.
        if (locationService.isLocationStale()) {
            toast.warn(staleLocation, ApplicationToast.DURATION.LENGTH_LONG);
        }

        mapContainer.setSwipeObserver(this);
    }

    /**
     * The ad container stays hidden until an ad has actually loaded.
     */
    private AdListener smallAdListener = new AdListener() {
        public void onAdLoaded() {
            super.onAdLoaded();
            showSmallAd();
        }
    };

    @Extra
    protected Place fromPlace;
    @Extra
    protected Place toPlace;

    @Override
    protected void onPause() {
        // Every map pin and polyline group this screen owns is removed on pause, so another screen
        // sharing the map singleton does not see them; they come back when the selected route is
        // observed again.
        clearAndDeleteRoutes();
        smallAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Map calls wait until the fragment's map is ready; only then is this screen registered
        // and the last requested routes re-fetched so the cleared layers can be redrawn.
        mapFragment.waitForMapReady()
                .doOnComplete(() -> {
                    mapWrapper.register(this, screenName, null, null);
                    mapWrapper.setStandByMode();
                    myComtechRoutesModelView.getLastRequestedRoutes();
                })
                .subscribe();

        // Because Android delivers activity results before onResume, a place just chosen in the
        // picker is already set here and gets searched.
        onPlacesChanged();
        PublisherAdRequest adRequest = adService.getAdRequest();
        // With no ad request available the container is hidden instead of loading.
        if (adRequest != null) {
            smallAdView.resume();
            smallAdView.loadAd(adRequest);
        } else {
            hideSmallAd();
        }
    }

    private boolean hasPreviousRoutes() {
        // Calls isPresent on the LiveData value, so that value must be a non-null Optional.
        return myComtechRoutesModelView.getCurrentRoutes().getValue().isPresent();
    }

    @Override
    protected void onDestroy() {
        smallAdView.destroy();
        super.onDestroy();
        log.info("Activity destroyed");
    }

    /**
     * Finishes without setResult, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        closeFindingRoutesDialog();
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The edit item is toggled only if it has been assigned; invalidateOptionsMenu in
        // clearRouteDetails and showRouteDetails makes this run again.
        if (myComtechRoutesModelView.getCurrentRoutes().getValue().isPresent()) {
            //don't show the edit route unless we have a routes to edit.
            if (edit != null) {
                edit.setVisible(true);
            }
        } else if (edit != null) {
            edit.setVisible(false);
        }

        return true;
    }

    /**
     * Returns false after dismissing the dialog.
     */
    @Click(resName = "localButton")
    protected boolean onHome() {
        closeFindingRoutesDialog();
        return false;
    }

    @Click(resName = "editRoutes")
    protected void edit() {
        EditMyRoutesActivity_.intent(this)
                .start();
    }

    private void showSmallAd() {
        adViewContainer.setVisibility(View.VISIBLE);
    }

    private void hideSmallAd() {
        adViewContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Tells onPlacesChanged which button should carry a validation error; it starts as the "from"
     * button.
     */
    private int lastRequest = REQUEST_SELECT_FROM_PLACE;

    private static final int REQUEST_SELECT_FROM_PLACE = 1;
    private static final int REQUEST_SELECT_TO_PLACE = 2;

    @Click(R.id.fromButton)
    protected void fromButton() {
        lastRequest = REQUEST_SELECT_FROM_PLACE;
        // The picker answers through onFromPlaceSelected, matched by this request code.
        startActivityForResult(PlacePickerActivity_.intent(this).get(), REQUEST_SELECT_FROM_PLACE);
    }

    @Click(R.id.toButton)
    protected void toButton() {
        lastRequest = REQUEST_SELECT_TO_PLACE;
        startActivityForResult(PlacePickerActivity_.intent(this).get(), REQUEST_SELECT_TO_PLACE);
    }

    @Click(R.id.detailButton)
    protected void detailsButton() {
        // Opens details only when a route is selected; the details screen is started with
        // monitoring off and gets no route argument.
        myComtechRoutesModelView.getSelectedRoute().getValue().ifPresent(route -> {
            MyRouteDetailsActivity_.intent(SelectRouteActivity.this)
                    .monitor(false)
                    .start();
            overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
        });
    }

    @Click(R.id.goButton)
    protected void goButton() {
        // Passes the possibly empty selection on, so onRouteSelected decides between hint and
        // finish.
        onRouteSelected(myComtechRoutesModelView.getSelectedRoute().getValue());
    }

    @Click(R.id.leftButton)
    protected void leftButton() {
        previousRoute();
    }

    @Click(R.id.rightButton)
    protected void rightButton() {
        nextRoute();
    }

    private boolean error;

    @OnActivityResult(REQUEST_SELECT_FROM_PLACE)
    protected void onFromPlaceSelected(int resultCode) {
        if (resultCode != RESULT_CANCELED) {
            Place selection = placeService.getCurrent().getById(resultCode - 1);
            if (selection != null) {
                setFrom(selection);
            }
        }
    }

    @OnActivityResult(REQUEST_SELECT_TO_PLACE)
    protected void onToPlaceSelected(int resultCode) {
        if (resultCode != RESULT_CANCELED) {
            Place selection = placeService.getCurrent().getById(resultCode - 1);
            if (selection != null) {
                setTo(selection);
            }
        }
    }

    /**
     * With no selection a cancelable hint dialog is shown and the activity stays open; otherwise
     * it finishes with RESULT_OK and no data, leaving the chosen route in the view model.
     */
    private void onRouteSelected(Optional<Route> route) {

        if (!route.isPresent()) {
            SlrHintDialogFragment noRouteSelectedHintDlgFragment = new SlrHintDialogFragment_();
            noRouteSelectedHintDlgFragment.show(getSupportFragmentManager(), "SLR Hint Dialog");
            noRouteSelectedHintDlgFragment.setCancelable(true);
        } else {
            log.info(String.format("Route selected: %s", route.get().name));
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The label is set at once; the icon arrives asynchronously and falls back to icon_place if
     * loading the bitmap fails.
     */
    private void setFrom(Place place) {
        fromPlace = place;
        String name = place.getNameOrAddress();
        fromButton.setText(name);
        iconService.getBitmapById(place.iconId).subscribe((bitmap) -> {
            Resources resources =  getResources();
            Drawable drawable = new BitmapDrawable(resources, bitmap);
            fromButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null,null);
        }, (error) -> {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_place);
            fromButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null,null);
        });
    }


    /**
     * Mirror of setFrom for the destination button.
     */
    private void setTo(Place place) {
        toPlace = place;
        String name = place.getNameOrAddress();
        toButton.setText(name);

        iconService.getBitmapById(place.iconId).subscribe((bitmap) -> {
            Resources resources =  getResources();
            Drawable drawable = new BitmapDrawable(resources, bitmap);
            toButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null,null);
        }, (error) -> {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_place);
            toButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null,null);
        });
    }

    private static final float widthFactor = 0.6f;

    protected int unselectedGapLength;
    protected int selectedGapLength;
    protected int selectedDashLength;

    /**
     * A search is requested only when both places exist and the validator accepts them; the ||
     * short-circuits, so the validator is never called with a null place, and the error goes on
     * the button named by lastRequest.
     */
    private void onPlacesChanged() {
        if (fromPlace == null || toPlace == null ||
                !formValidator.validateRouteSearch(lastRequest == REQUEST_SELECT_FROM_PLACE ? fromButton : toButton,
                        PlaceExtensionsKt.Place(fromPlace), PlaceExtensionsKt.Place(toPlace))) {
            error = true;
            // On invalid input the view model is told to select index -1, so no route stays
            // selected.
            setSelectedRouteIdx(-1);
        } else {
            com.jallatro.mapcommon.common.routes.Place fromPlace2 = PlaceExtensionsKt.Place(fromPlace);
            com.jallatro.mapcommon.common.routes.Place toPlace2 = PlaceExtensionsKt.Place(toPlace);
            // Skipped when the view model reports routes for this exact pair, so coming back from
            // details or another screen does not search again.
            if (!myComtechRoutesModelView.hasRoute(fromPlace2, toPlace2)) {
                fromButton.setError(null);
                toButton.setError(null);
                error = false;
                // Details are hidden and the menu refreshed before the request, so an earlier
                // route's data is not shown while searching.
                clearRouteDetails();

                myComtechRoutesModelView.getNewRoutes(fromPlace2, toPlace2);

                // Any dialog still open is cancelled first, so only one dialog reference is
                // tracked at a time.
                closeFindingRoutesDialog();
                findingRoutesDialogFragment = new FindingRoutesDialogFragment_();
                findingRoutesDialogFragment.show(getSupportFragmentManager(), DLG_TAG, null);
            }
        }
    }

    private void setSelectedRouteIdx(int idx) {
        myComtechRoutesModelView.setSelectedRoute(idx);
    }

    private LatLngBound routeBounds;

    /**
     * Builds a bound from both bounding corners of every route; with an empty list nothing is
     * included and hasLocation stops the zoom.
     */
    private void zoomToMapBounds() {
        myComtechRoutesModelView.getCurrentRoutes().getValue().ifPresent(routes -> {
            LatLngBound bounds = new LatLngBound();
            routes.forEach(route -> bounds.include(route.boundingCoordinate1).include(route.boundingCoordinate2));
            if (bounds.hasLocation()) {
                mapWrapper.zoomToBounds(bounds, null);
            }
        });
    }

    private void closeFindingRoutesDialog() {
        // A dialog already cancelled elsewhere keeps its reference here, since the field is only
        // nulled in this branch.
        if (findingRoutesDialogFragment != null && !findingRoutesDialogFragment.isCanceled()) {
            findingRoutesDialogFragment.cancel();
            findingRoutesDialogFragment = null;
        }
    }

    private void clearRouteDetails() {
        // Refreshes the menu so onPrepareOptionsMenu re-checks the edit item.
        invalidateOptionsMenu();
        detailsContainer.setVisibility(View.INVISIBLE);
        swipeBar.setVisibility(View.INVISIBLE);
    }

    private void showRouteDetails() {
        invalidateOptionsMenu();
        detailsContainer.setVisibility(View.VISIBLE);
        swipeBar.setVisibility(View.VISIBLE);
    }

    private void updateView(Optional<Route> route) {
        // Every call starts from an empty map, so the selected route's styling never overlaps an
        // older drawing.
        clearAndDeleteRoutes();

        if (!route.isPresent()) {
            // No selection shows the STALE status colour and blanks every text field.
            GraphicsUtils.setBackgroundTint(statusView, routeUtils.getStatusColor(RouteStatus.STALE));
            travelTimeView.setText("");

            nameLabel.setText("");
            incidentText.setText("");
            estimatedTime.setText("");
            delay.setText("");
        } else {
            Route theRoute = route.get();
            int color = routeUtils.getStatusColor(theRoute);
            GraphicsUtils.setBackgroundTint(statusView, color);

            // Moves the minutes onto a second line: a string such as "1H 20M" becomes "1H" over
            // "20M".
            String time = routeUtils.getTravelTimeString(theRoute).replace("H ", "H\n");

            travelTimeView.setText(time);
            nameLabel.setText(theRoute.name);
            // The plural form is chosen by incidentCount, and the same count fills the format,
            // e.g. 1 gives the singular label.
            String incidents = String.format(getResources().getQuantityString(R.plurals.label_incidents, theRoute.incidentCount), theRoute.incidentCount);
            incidentText.setText(incidents);
            estimatedTime.setText(String.format("%s - %s", eta, routeUtils.getEtaString(theRoute)));
            delay.setText(routeUtils.getDelayString(theRoute));

            showRouteDetails();

            // The first and last points of the selected route become the start and end pins, so
            // the route needs at least one point.
            Location startLocation = theRoute.points.get(0);
            Location endLocation = theRoute.points.get(theRoute.points.size() - 1);

            addRouteEndPointPins(startLocation, endLocation);

            // Every current route is drawn, not only the selected one; a fresh start location at
            // segment 0, point 0 makes each polyline begin at its first point.
            myComtechRoutesModelView.getCurrentRoutes().getValue().get().forEach(rt -> {
                LocationOnRoute startLocation2 = new LocationOnRoute();
                startLocation2.segmentIndex = 0;
                startLocation2.pointIndex = 0;

                Pair<MyRoute, LocationOnRoute> arg = new Pair<>(rt, startLocation2);
                int alpha = 255;
                int strokeWidth = 20;
                // The selected route keeps alpha 255; the others get (int)(255 * 0.5) = 127, so
                // they show half transparent under the same 20-pixel stroke.
                if (rt.id == theRoute.id) {
                    MapDisplayUtilsKt.getGREEN();
                    MapDisplayUtilsKt.getRed_dash();
                } else {
                    mapWrapper.fromAndroidColor(Color.BLUE, 31);
                    alpha = (int) (alpha * .5F);
                    MapDisplayUtilsKt.getBead_bitmap();
                }
                int finalAlpha = alpha;

                // The polyline is cached under the "routes" group with id rt.id + 1, and each
                // segment is coloured from its traffic status at the chosen alpha.
                mapWrapper.CachePolylines("routes", l -> {
                    l.add(
                            ShapeHelperKt.drawColorSegmentedPolyline(arg, strokeWidth, 0, 0, 0,
                                    rt.id + 1, status ->
                                            mapWrapper.fromAndroidColor(mapUtils.getStatusColor(status), finalAlpha)
                            )
                    );
                    return Unit.INSTANCE;
                });
            });

            ListIterator<MyRoute> iterator = myComtechRoutesModelView.getCurrentRoutes().getValue().get().listIterator();
            while (iterator.hasNext()) {
                int i = iterator.nextIndex();
                MyRoute route1 = iterator.next();
                // Each label sits at a different fraction of its route: with 200 points, route 0
                // uses point 0, route 1 point 50, route 2 point 100.
                Location iconLocation = route1.points.get(route1.points.size() * i / 4);
                addRouteInfoPins(iconLocation, i, theRoute, route1);
            }

            // The route's id is used as its page position, matching how nextRoute and
            // previousRoute index the list.
            pageIndicator.setPageCount(myComtechRoutesModelView.getCurrentRoutes().getValue().get().size());
            myComtechRoutesModelView.getSelectedRoute().getValue()
                    .ifPresent(sel -> pageIndicator.setSelectedIdx(sel.id));

            routeLabel.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private Location makeLocation(Double lat, Double lng) {
        Location loc = new Location(""); //provider name is unecessary
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        return loc;
    }

    private static final int unselectedZ = 11;
    private static final int selectedZ = 12;
    private static final int flowZ = 10;

    /**
     * The map display helpers get this context before the start and end icons are read; pin ids 0
     * and 1 are used within the "routeEndPointPins" group.
     */
    private void addRouteEndPointPins(Location startLocation, Location endLocation) {
        MapDisplayUtilsKt.setContext(this);
        mapWrapper.CachePins("routeEndPointPins", l -> {
            l.add(PinsKt.addPin(0, startLocation.getLatitude(), startLocation.getLongitude(), MapDisplayUtilsKt.getRoute_start()));
            l.add(PinsKt.addPin(1, endLocation.getLatitude(), endLocation.getLongitude(), MapDisplayUtilsKt.getRoute_end()));
            return Unit.INSTANCE;
        });
    }

    private void clearRouteEndPointPins() {
        ComtechMapWrapper.INSTANCE.ClearPins("routeEndPointPins", true);
    }

    @Bean
    RouteInfoIconGenerator iconGenerator;

    /**
     * The icon is built from both the selected and the displayed route; the pin id is the route's
     * list index, which pinClickedObserver passes back to setSelectedRouteIdx.
     */
    private void addRouteInfoPins(Location location, int index, Route selectedRoute, Route displayRoute) {
        Bitmap bitmap = iconGenerator.makeIcon(selectedRoute, displayRoute);

        mapWrapper.CachePin("infoPins", () ->
                    PinsKt.addPin(index, location.getLatitude(), location.getLongitude(), bitmap));
    }

    /**
     * The group names must match those used by the Cache calls in updateView and the pin helpers,
     * or the layers would pile up across redraws.
     */
    private void clearAndDeleteRoutes() {
        mapWrapper.ClearPins("infoPins", true);
        mapWrapper.ClearPins("routeEndPointPins", true);
        mapWrapper.ClearPolylines("routes", true);
    }

    private void nextRoute() {
        // Optional.get throws NoSuchElementException when no route list is present, so this runs
        // only once routes have been observed.
        List<MyRoute> routes = myComtechRoutesModelView.getCurrentRoutes().getValue().get();
        int count = routes.size();
        if ( count > 0) {
            int id = -1;
            if (myComtechRoutesModelView.getSelectedRoute().getValue().isPresent()) {
                id = myComtechRoutesModelView.getSelectedRoute().getValue().get().id;
            }
            // Wraps forward: with 3 routes and id 2 selected, 3 % 3 gives 0; with nothing
            // selected, -1 + 1 gives 0.
            id++;
            setSelectedRouteIdx(id % count);
        }
    }

    private void previousRoute() {
        List<MyRoute> routes = myComtechRoutesModelView.getCurrentRoutes().getValue().get();
        int count = routes.size();
        if ( count > 0) {
            int id = -1;
            if (myComtechRoutesModelView.getSelectedRoute().getValue().isPresent()) {
                id = myComtechRoutesModelView.getSelectedRoute().getValue().get().id;
            }
            // Adding count before subtracting keeps the modulo non-negative: with 3 routes and id
            // 0 selected, (0 + 3 - 1) % 3 gives 2; with nothing selected, (-1 + 3 - 1) % 3 gives
            // 1.
            id += count;
            id--;
            setSelectedRouteIdx(id % count);
        }
    }

    @Override
    public void onSwipeRight() {
        previousRoute();
    }

    @Override
    public void onSwipeLeft() {
        nextRoute();
    }

    @Override
    public void onSwipeDown() {
    }

    @Override
    public void onSwipeUp() {
    }

    /* Observers of Live Data and events*/
    Observer<Optional<List<MyRoute>>> myRouteObserver = new Observer<Optional<List<MyRoute>>>() {
        @Override
        public void onChanged(Optional<List<MyRoute>> routes) {
            // A new list re-fits the map to all routes, closes the search dialog and selects the
            // first route; an empty Optional clears the selection with -1.
            if (routes.isPresent()) {
                zoomToMapBounds();
                closeFindingRoutesDialog();
                setSelectedRouteIdx(0);
            } else {
                setSelectedRouteIdx(-1);
            }
        }
    };

    Observer<Optional<Route>> mySelectedRouteObserver = new Observer<Optional<Route>>() {

        @Override
        public void onChanged(Optional<Route> route) {
            // Every selection change, including -1, redraws the whole map and the detail panel.
            updateView(route);
        }
    };

    /**
     * The triple holds the pin id, its group name and a coordinate pair; only "infoPins" taps
     * change the selection, using the pin id as the route index, and other groups have no effect.
     */
    private Observer<Optional<Triple<Integer, String, Pair<Double, Double>>>> pinClickedObserver = (tuple) -> tuple.ifPresent(now -> {
        switch (now.getSecond()) {
            case "infoPins":
                setSelectedRouteIdx(now.getFirst());
            case "route":

            default:
        }
    });

    private Observer<Optional<List<Pair<Integer, String>>>> polyLineClickObserver = selections -> selections.ifPresent(now -> {
        // Only the first selection in the list counts, so the list must be non-empty; within the
        // "routes" group the route whose id equals that selection's id is selected, and an id with
        // no match changes nothing.
        String topPick = now.get(0).getSecond();
        Integer topId = now.get(0).getFirst();
        switch (topPick) {
            case "routes":
                myComtechRoutesModelView.getCurrentRoutes().getValue().get().stream()
                        .filter(route -> route.id == topId)
                        .findFirst()
                        .ifPresent(route -> setSelectedRouteIdx(route.id));
            default:
        }
    });
}
