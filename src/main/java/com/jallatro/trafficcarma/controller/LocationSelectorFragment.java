/*
 * Lets the user pick a destination and turns it into a route. When the LocationSelector reports a
 * change, the distance from the last known location is checked against configured bounds, a place
 * is looked up for the coordinates, and its details screen opens. That screen's result comes back
 * to onGotoPlace, which fetches the current location, resolves it to a starting place and opens
 * route selection. A confirmed route then switches the host HomeActivity to the current-trip view,
 * and both lookups show the spinner while running and report failures as a toast.
 */
package com.jallatro.trafficcarma.controller;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.place.EditPlaceDetailsActivity_;
import com.jallatro.trafficcarma.controller.route.SelectRouteActivity_;
import com.jallatro.trafficcarma.data.iface.ILocationChangedObserver;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.data.place.google.Address;
import com.jallatro.trafficcarma.data.route.Point;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.PlaceService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.LocationSelector;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.error.ApplicationException;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

import io.reactivex.disposables.Disposable;

public class LocationSelectorFragment
    extends ApplicationFragment
    implements ILocationChangedObserver
{
    /**
     * Error texts shown on the selector when a destination is too far or too near; the subclass
     * fills them from string resources.
     */
    String routeTooLong;
    
    String routeTooShort;

    protected LocationSelector locationSelector;

    protected ActivitySpinner activitySpinner;

    protected ApplicationProperties properties;

    protected PlaceService placeService;

    protected LocationService locationService;

    protected ApplicationToast toast;

    protected AnalyticsWrapper analytics;

    /**
     * The route-from-here lookup; disposed at destroy, so a late result opens nothing from a
     * detached fragment.
     */
    private Disposable routeLookup;
 
    /**
     * Registers for selection changes, so locationSelector must already be bound when this runs.
     */
    protected void afterViews() {
        this.locationSelector.addLocationChangedObserver(this);
    }

    @Override
    public void onDestroy() {
        // Disposing also fires the doFinally in onGotoPlace, so the spinner is hidden even when
        // the lookup is cut short.
        if (routeLookup != null) routeLookup.dispose();
        super.onDestroy();
    }

    private HomeActivity getHomeActivity() {
      // These callbacks assume the host activity is a HomeActivity.
      return (HomeActivity) this.getActivity();
    }

    protected void onRouteSelected(int resultCode) {
        // Only a confirmed route switches to the current-trip view; any other result leaves the
        // screen unchanged.
        if(resultCode == Activity.RESULT_OK) {
            getHomeActivity().setContentView(HomeActivity.ContentView.CURRENT_TRIP);
        }
    }

    protected void onGotoPlace(int resultCode, Place place) {
        this.analytics.recordEvent(R.string.route_to_place);
        // A cancelled details screen returns to the just-drive view, but a non-null place still
        // goes on to the route lookup below.
        if( resultCode == Activity.RESULT_CANCELED) {
            HomeActivity homeActivity = getHomeActivity();
            homeActivity.setContentView(HomeActivity.ContentView.JUST_DRIVE);
        }
        if(place == null) {
            return;
        }

        // route from the current location to the chosen place
        this.activitySpinner.show(true);
        // flatMap chains the two lookups: first a fresh device location, then the place at those
        // coordinates, which becomes the route start.
        routeLookup = this.locationService.getLocationNow().flatMap((currentLocation) ->
            this.placeService.getHere(currentLocation.getLatitude(), currentLocation.getLongitude())
        ).doFinally(() -> {
            this.activitySpinner.hide();
        }).subscribe((fromPlace) -> {
            // The route screen's result returns with ROUTE_SELECTED and reaches onRouteSelected.
            Intent intent = SelectRouteActivity_.intent(this.getActivity()).fromPlace(fromPlace).toPlace(place).get();
            this.startActivityForResult(intent, ROUTE_SELECTED);
        }, (error) -> {
            ApplicationException applicationException = new ApplicationException(this.getActivity(), error);
            this.toast.error(applicationException.getUserMessage());
        });
    }

    /**
     * For example, with minRouteLength 1 and maxRouteLength 100, a distance of 0.5 sets
     * routeTooShort and returns false, 150 sets routeTooLong, and 20 clears the error and returns
     * true. Both bounds are read on every call.
     */
    public boolean validateRouteSearch(double latitude, double longitude) {
        // Uses the last cached location, not the fresh fix that onGotoPlace requests.
        Location currentLocation = this.locationService.getLastLocation();
        Point p1 = new Point(currentLocation.getLatitude(), currentLocation.getLongitude());
        Point p2 = new Point(latitude, longitude);
        Double distance = p1.distanceTo(p2);
        if(distance < this.properties.getFloatProperty("minRouteLength")) {
            this.locationSelector.setError(this.routeTooShort);
            return false;
        }
        if(distance > this.properties.getFloatProperty("maxRouteLength")) {
            this.locationSelector.setError(this.routeTooLong);
            return false;
        }
        this.locationSelector.setError(null);
        return true;
    }

    // if the selected destination is within the allowed route length, open its place details
    @Override
    public void onLocationChanged() {
        Address address = this.locationSelector.getAddress();
        // A null address opens nothing, and neither does one that fails validation, which has
        // already shown its error.
        if(address != null && this.validateRouteSearch(address.latitude, address.longitude)) {
            // get the place for the lat/long and pass it along to the place details view
            this.activitySpinner.show();
            // doFinally hides the spinner and clears the selector on both success and failure,
            // leaving it ready for the next search.
            this.placeService.getHere(address.latitude, address.longitude).doFinally(() -> {
                this.activitySpinner.hide();
                this.locationSelector.clear();
            }).subscribe((place) -> {
                // The details screen gets saveOption(true), and its result comes back with
                // GOTO_PLACE.
                Intent intent = EditPlaceDetailsActivity_.intent(this).saveOption(true).place(place).get();
                this.startActivityForResult(intent, GOTO_PLACE);
            }, (error) -> {
                ApplicationException applicationException = new ApplicationException(this.getActivity(), error);
                this.toast.error(applicationException.getUserMessage());
            });
        }
    }

    // request codes for the activities started from this fragment
    private static final int ROUTE_SELECTED = 1;
    /**
     * The subclass's onActivityResult matches both codes by their literal values 1 and 2, so a
     * change here needs the same change there.
     */
    private static final int GOTO_PLACE = 2;

}
