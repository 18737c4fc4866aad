/*
 * Shows the user's places in the tabbed pages of a ViewPager and lets the user add, edit, delete
 * or reorder them through a contextual action mode. Tapping a place starts a route from the
 * current location to that place. The PlacesFragment_ subclass assigns the views and services
 * before afterViews links the adapter, pager and tabs. Adapter callbacks drive the action mode: a
 * non-null selection starts it, a null one finishes it, and finishing it saves any reordering.
 * Location updates and the ad view follow resume and pause, and an ad is requested only on some
 * resumes.
 */
package com.jallatro.trafficcarma.controller.place;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.view.ActionMode;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.tabs.TabLayout;
import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationFragment;
import com.jallatro.trafficcarma.controller.HomeActivity;
import com.jallatro.trafficcarma.controller.help.ToolTipController;
import com.jallatro.trafficcarma.controller.route.SelectRouteActivity_;
import com.jallatro.trafficcarma.data.iface.place.IPlaceClickObserver;
import com.jallatro.trafficcarma.data.iface.place.IPlaceSelectionObserver;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.AdService;
import com.jallatro.trafficcarma.service.HelpService;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.PlaceService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationFrameLayout;
import com.jallatro.trafficcarma.ui.ApplicationImageButton;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.GraphicsUtils;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.disposables.Disposable;

public class PlacesFragment extends ApplicationFragment implements
        IPlaceClickObserver, IPlaceSelectionObserver, ViewPager.OnPageChangeListener {

    /**
     * Serves as both the logger name and the key this screen registers under with the map wrapper.
     */
    private static final String screenName = PlacesFragment.class.getSimpleName();
    private static final Logger log = LoggerFactory.getLogger(screenName);

    /**
     * Request code for startActivityForResult; PlacesFragment_.onActivityResult matches code 1 and
     * sends that result to onRouteSelected.
     */
    private static final int ROUTE_SELECTED = 1;

    String routeTooLong;
    String routeTooShort;

    /**
     * Colour applied to every contextual menu icon in onPrepareActionMode.
     */
    protected int actionModeTint;

    protected TabLayout tabs;
    protected ViewPager viewPager;
    protected ApplicationImageButton addPlace;
    protected View poweredBy;
    protected View adViewContainer;
    protected PublisherAdView publisherAdView;
    protected ImageButton closeButton;
    protected ApplicationFrameLayout placesContainer;

    protected AnalyticsWrapper analytics;
    protected ApplicationProperties properties;
    protected PlacesAdapter placesAdapter;
    protected ActivitySpinner activitySpinner;
    protected AdService adService;
    protected ApplicationToast toast;
    protected ToolTipController editPlacesTip;
    protected PlaceService placeService;

    /**
     * Counts resumes over the life of this fragment instance; together with placesPageAdFrequency
     * it decides which resumes request an ad.
     */
    private int placesPageAdCount;
    private int placesPageAdFrequency;

    /**
     * Non-null only while the contextual action mode is shown: it is set in onCreateActionMode and
     * cleared in onDestroyActionMode. startActionMode and stopActionMode test it so they never
     * start a second mode or finish one that is absent.
     */
    private ActionMode actionMode;

    /**
     * Blocks a second tap from starting another route lookup while one is running; doFinally in
     * onSelectRoute clears it.
     */
    private boolean selectingPlace;

    /**
     * The "route from here" lookup; disposed at destroy, so a late result opens nothing from a
     * detached fragment.
     */
    private Disposable routeLookup;

    /**
     * The ad container stays hidden until an ad has actually loaded.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            showAd();
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            actionMode.setTitle("1");
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.fragment_my_places_cab, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            Drawable icon;
            for (int i = 0; i < menu.size(); i++) {
                icon = menu.getItem(i).getIcon();
                if (icon == null) {
                    continue;
                }
                // Mutating first keeps the tint on this icon instance rather than on drawable
                // state that other users of the same resource share.
                icon.mutate();
                GraphicsUtils.setTint(icon, actionModeTint);
            }
            return false;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Both actions work on the adapter's current selection, which made the mode start in
            // the first place.
            Place place = placesAdapter.getSelection();
            switch (item.getItemId()) {
                case R.id.edit:
                    onEditPlace(place);
                    return true;
                case R.id.delete:
                    onDeletePlace(place);
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reordering is saved once, when the mode ends, rather than on each move; the bare
            // subscribe() ignores the outcome.
            if (placesAdapter.orderChanged()) {
                placeService.updateOrder(placesAdapter.getPlaces()).subscribe();
            }
            // actionMode is cleared before the selection, so if clearing the selection calls back
            // into onPlaceSelectionChanged, stopActionMode finds no mode to finish.
            actionMode = null;
            placesAdapter.setSelection(null);
        }
    };

    /**
     * Runs once the views are bound. It registers this fragment for the adapter's click and
     * selection callbacks and shares one pager between the adapter, the tabs and this page
     * listener.
     */
    protected void afterViews() {
        ComtechMapWrapper.INSTANCE.register(getContext(), screenName, null, null);

        // Read again each time the views are bound; onResume uses it as the divisor that spaces
        // out ad requests.
        placesPageAdFrequency = properties.getIntegerProperty("placesPageAdFrequency");

        placesAdapter.addPlaceClickObserver(this);
        placesAdapter.addPlaceSelectionObserver(this);

        placesAdapter.setupWithViewPager(viewPager);
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        publisherAdView.setAdListener(adListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocationService_.getInstance_(getContext()).startUpdates();

        PublisherAdRequest adRequest = null;
        // With a frequency of 3, resumes 1 and 2 hide the ad, resume 3 requests one, and so does
        // resume 6.
        placesPageAdCount += 1;
        if (placesPageAdCount % placesPageAdFrequency == 0) {
            adRequest = adService.getAdRequest();
        }

        // The ad service may still return no request; in that case the container is hidden, as on
        // the resumes in between.
        if (adRequest != null) {
            publisherAdView.resume();
            publisherAdView.loadAd(adRequest);
        }
        else {
            hideAd();
        }
    }

    @Override
    public void onPause() {
        // Stops the location updates started in onResume and hides tooltips so they do not stay on
        // screen over another one.
        LocationService_.getInstance_(getContext()).stopUpdates();
        hideToolTips();

        publisherAdView.pause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (routeLookup != null) routeLookup.dispose();
        editPlacesTip.release();
        super.onDestroy();
    }

    private void showAd() {
        // The subclass sets the view fields to null in onDestroyView, so an ad callback that
        // arrives after that does nothing.
        if (adViewContainer == null) {
            return;
        }

        adViewContainer.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    private void hideAd() {
        if (adViewContainer == null) {
            return;
        }

        adViewContainer.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    protected void closeButton() {
        hideAd();
    }

    private void onEditPlace(Place place) {
        // The action mode is finished before the editor opens so the contextual bar does not stay
        // over the list.
        stopActionMode();
        EditPlaceDetailsActivity_.intent(this).place(place).start();
    }

    private void onDeletePlace(Place place) {
        stopActionMode();
        placeService.delete(place).subscribe();
    }

    @Override
    public void onPlaceClick(Place place) {
        // A null place opens the editor with no place, the same as the add button.
        if (place != null) {
            if (selectingPlace) {
                log.warn("Trying to select place twice");
                return;
            }
            selectingPlace = true;

            onSelectRoute(place);
        }
        else {
            EditPlaceDetailsActivity_.intent(this).start();
        }
    }

    @Override
    public void onPlaceSelectionChanged(Place place) {
        if (place == null) {
            stopActionMode();
            return;
        }

        startActionMode();
    }

    /**
     * Takes one location fix, resolves it to a place through getHere, and opens route selection
     * from that place to toPlace with request code ROUTE_SELECTED. doFinally clears the busy flag
     * and the spinner after success, after an error, or when the lookup is disposed. Errors are
     * shown as a toast.
     */
    private void onSelectRoute(final Place toPlace) {
        analytics.recordEvent(R.string.route_to_place);
        activitySpinner.show(true);

        routeLookup = LocationService_.getInstance_(getContext()).getLocationNow()
                .flatMap(currentLocation -> placeService.getHere(currentLocation.getLatitude(), currentLocation.getLongitude()))
                .doFinally(() -> {
                    selectingPlace = false;
                    activitySpinner.hide();
                }).subscribe(
                        fromPlace -> startActivityForResult(SelectRouteActivity_.intent(getActivity())
                                .fromPlace(fromPlace)
                                .toPlace(toPlace).get(), ROUTE_SELECTED),
                        error -> toast.errorOnFail(error));
    }

    protected void onRouteSelected(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK switches the home screen to the current trip; any other result leaves
            // the places list showing.
            getHomeActivity().setContentView(HomeActivity.ContentView.CURRENT_TRIP);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Changing page ends any selection mode, and the add button is shown only on the first
        // page.
        stopActionMode();
        if (position == 0) {
            addPlace.setVisibility(View.VISIBLE);
        }
        else {
            addPlace.setVisibility(View.GONE);
        }
    }

    protected void addPlace() {
        EditPlaceDetailsActivity_.intent(this).start();
    }

    @Override public void onPageScrollStateChanged(int state) {}
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    private void startActionMode() {
        // startSupportActionMode calls onCreateActionMode, which sets actionMode.
        if (actionMode == null) getHomeActivity().startSupportActionMode(actionModeCallback);
    }

    private void stopActionMode() {
        if (actionMode != null) actionMode.finish();
    }

    private HomeActivity getHomeActivity() {
        // The cast assumes the host is a HomeActivity; any other host throws ClassCastException.
        return (HomeActivity)getActivity();
    }

    @Override
    protected void showToolTips() {
        // Shows nothing while no activity is attached.
        if (activity == null) {
            return;
        }

        editPlacesTip.setTip(HelpService.Tips.EDIT_PLACES);
        editPlacesTip.showIfNeeded(activity.findViewById(R.id.placesContainer), ToolTipController.Placement.TWELVE_OCLOCK, 0, 0);
    }

    @Override
    protected void hideToolTips() {
        editPlacesTip.hide();
    }

    @Override
    protected String getInteractionName() {
        return "Places Home Screen";
    }
}
