/*
 * Drives the key-route map screen. The fragment keeps the selected key route in step with
 * KeyRoutePairService, shows a bottom popup for it and hides the location selector while a route
 * is selected. onMapReady registers the map wrapper, the route-selection observer and the service
 * observer, then restores the service's selected key route; onDestroyView removes both observers.
 * Each service notification re-resolves the current route by name and id, and every selection
 * change is written back to the service.
 */
package com.jallatro.trafficcarma.controller;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.route.KeyRouteDetailsActivity_;
import com.jallatro.trafficcarma.controller.route.RouteAdapter;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.route.KeyRoute;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.RouteInformationViewModelFactory;
import com.jallatro.trafficcarma.ui.bottompopup.KeyRouteBottomPopup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyRouteDriveFragment extends DriveFragment {

    /**
     * Serves as the logger name and as the screen identifier passed to the view model factory and
     * the map wrapper.
     */
    private static final String screenName = KeyRouteDriveFragment.class.getSimpleName();

    private static final Logger log = LoggerFactory.getLogger(screenName);

    protected MarketService marketService;

    protected KeyRoutePairService keyRoutePairService;

    KeyRouteBottomPopup keyRouteBottomPopup;

    private RouteInformationViewModel routeInformationViewModel;

    /**
     * Toasts only while this fragment is resumed and no fragment tagged "ReportActivity" is
     * present. It then re-fetches the current pair by the selected route's name and the key route
     * by its id, clearing the selection if the pair no longer exists.
     */
    private IApplicationServiceObserver keyRoutePairObserver = () -> {
        // No toast while the report screen is on top
        if (isResumed() && getFragmentManager().findFragmentByTag("ReportActivity") == null) {
            toast.info(R.string.toast_routes_updated);
        }
        if (route == null) {
            return;
        }
        KeyRoutePair keyRoutePair = keyRoutePairService.getCurrentByName(route.name);
        if (keyRoutePair == null) {
            setSelectedRoute(null, false);
        } else {
            setSelectedRoute(RouteExtensionsKt.Route(keyRoutePair.getKeyRouteById(route.id)), false);
        }
    };

    private ComtechMapWrapper mapWrapper;


    protected int mapPaddingTopWithSearch;

    @Override
    protected void afterViews() {
        // Fetched before the viewInitialized check so that a recreated fragment still gets the
        // activity-scoped view model; the popup is added only on the first initialization.
        routeInformationViewModel = ViewModelProviders.of(getActivity(), new RouteInformationViewModelFactory(getActivity().getApplication(), screenName)).get(RouteInformationViewModel.class);
        if (viewInitialized) {
            return;
        }
        keyRouteBottomPopup = bottomPopup.addKeyRoutePopup();
        super.afterViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        keyRouteBottomPopup.refreshView();
        // A refresh may notify keyRoutePairObserver, which can reselect or clear the route.
        keyRoutePairService.refresh();
        updateLocationSelectorVisibility();
    }

    @Override
    public void onPause() {
        // Camera parameters are saved only when the map is ready, since mapWrapper stays null
        // until onMapReady.
        if (mapWrapper != null && mapWrapper.isMapReady()) mapWrapper.saveClearCameraParams(true);
        super.onPause();
    }

    @Override
    protected void onMapReady() {
        mapWrapper = ComtechMapWrapper.INSTANCE;
        mapWrapper.register(getContext(), screenName, null, null);
        routeInformationViewModel.setNavigationMode(false);
        mapWrapper.setUpAvatar(true, false, true, null);

        // Both observers are registered here and removed in onDestroyView, keeping the
        // registrations paired with the view's life.
        RouteAdapter.addRouteSelectionObserver(this);
        keyRoutePairService.addObserver(keyRoutePairObserver);
        // Restores a selection kept in the service, which setSelectedRoute writes on every change.
        KeyRoute keyRoute = keyRoutePairService.getSelectedKeyRoute();
        if (keyRoute != null) {
            Route route = RouteExtensionsKt.Route(keyRoute);
            setSelectedRoute(route, true);
        }
        super.onMapReady();
    }

    @Override
    public void onDestroyView() {
        RouteAdapter.removeRouteSelectionObserver(this);
        keyRoutePairService.removeObserver(keyRoutePairObserver);
        super.onDestroyView();
    }

    @Override
    public void onRouteSelected(Route newRoute) {
        // Personal routes are ignored here. Selecting the already-selected key route again, with
        // the same id, deselects it and recenters the map.
        if (newRoute instanceof MyRoute) return;
        if (this.route != null && newRoute != null && this.route.id.equals(newRoute.id)) {
            setSelectedRoute(null, false);
            mapFragment.moveToLastLocation();
        } else {
            super.onRouteSelected(newRoute);
        }
    }

    @Override
    protected void viewRouteDetails(Route selectedRoute) {
        KeyRouteDetailsActivity_.intent(getActivity())
                .keyRouteName(selectedRoute.name)
                .keyRouteId(selectedRoute.id)
                .start();
       getActivity().overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
    }

    @Override
    protected void setSelectedRoute(Route newRoute, boolean myRouteSelected) {
        // The caller's flag is replaced: the parent receives true only when the new route is
        // non-null and its id differs from the current route's id. Because of this, reselecting
        // the same route passes false.
        super.setSelectedRoute(newRoute, newRoute != null && routeUtils.idNotEquals(newRoute, this.route));
        // Clearing the selection restores the search-bar padding and redraws key routes with no
        // highlight.
        if (newRoute == null) {
            mapFragment.setMapPaddingTop(mapPaddingTopWithSearch);
            mapFragment.drawKeyRoutes(newRoute);
        }
        updateLocationSelectorVisibility();
        showSelectedRouteFragment(newRoute != null);
        super.onSelectedRouteChanged(newRoute);
        // Writes the choice back, including null, so the service and the next onMapReady see the
        // same selection.
        keyRoutePairService.setSelectedKeyRoute(newRoute);
    }

    private void updateLocationSelectorVisibility() {
        View v = locationSelectorFragment.getView();
        // The selector's view is null until its own view is created; the call is skipped with a
        // debug log instead of failing.
        if (v == null) {
            log.debug("Trying to update visibility of locationSelectorFragment prior to initialization");
            return;
        }
        if (route == null) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getInteractionName() {
        return "Just Drive Screen";
    }
}
