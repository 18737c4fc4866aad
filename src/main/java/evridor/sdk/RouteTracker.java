/*
 * Drives periodic route and tile refreshes each time a location is processed. process lazily binds
 * a VectorTileRequest, with its session timing and two updaters, from the navigation context, then
 * calls refresh. refresh decides through isRequestDue and nextFireTime whether to render or update
 * and whether to restart the tile request for missing tiles. Optional loaders for GPS tiles and
 * enhanced content run alongside and follow the same lifecycle through setPending, reset and
 * destroy.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.RouteTileLoader;
import com.jalnetec.nb.navigation.internal.AbstractGeoClipper;
import com.jalnetec.nb.navigation.internal.DrawCommand;
import com.jalnetec.nb.navigation.internal.TurnPrefetcher;
import com.jalnetec.nb.navigation.internal.PositionUpdater;
import com.jalnetec.nb.navigation.internal.EnhancedContentPrefetcher;

/**
 * Handles refreshes of a tracked route.
 */
public class RouteTracker extends BaseHandler {

    private VectorTileRequest request;

    private RouteSettings2 timing;

    private TurnPrefetcher navigationUpdater;

    private PositionUpdater positionUpdater;

    private boolean pending; // is pending for tracking start

    private long nextFireTime = 0;

    private NavContext route;

    private RouteTileLoader gpsTracker;

    private EnhancedContentPrefetcher rerouteChecker;

    /**
     * Creates new instance of route tracker.
     * 
     * @param context context to use
     */
    RouteTracker(DrawCommand context) {
        super(context);
        // gpsTracker exists only when this flag holds at construction; setPosition and the
        // flag-guarded branch in process depend on it.
        if (config.isCacheEnabledFlag()) {
            gpsTracker = new RouteTileLoader(context);
        }
    }

    private void refresh() {
        // A pending tracking start forces navigation rendering even when tracking refresh is off
        // in the session timing.
        boolean nav = pending || (config.isCacheEnabled() && timing.isTrackingRefreshEnabled());
        final boolean posAwareRequest = config.isCacheEnabled();
        // The payload flags are updated before either updater runs, so both see the refreshed
        // state.
        if (pending || isRequestDue()) {
            if (nav || posAwareRequest) {
                ((TileCache)request.getPayload()).updateFlags(0, 1);
            }
            if (nav) {
                navigationUpdater.render(route, navContext);
                pending = false;
            }
            if (posAwareRequest) {
                positionUpdater.update(route, navContext);
                // schedule next refresh
                nextFireTime = System.currentTimeMillis() + timing.getEndTime();
            }

        }
        // Missing tiles restart the request with a listener that drops every callback. An
        // IllegalStateException, such as a start while the request cannot start, is swallowed.
        if (config.isLookupEnabled() && ((TileCache)request.getPayload()).hasMissingTiles()) {
            // tiles still missing, fetch them in background
            request.setListener(new NoOpRequestListener());
            try {
                request.startRequest();
            } catch (IllegalStateException e2) {}
        }
    }

    /**
     * Ignores every request callback, so background tile fetches started from refresh report
     * nothing.
     */
    static class NoOpRequestListener implements RequestListener {

        @Override
        public void onResult(TileCache result, NBRequest request) {}

        @Override
        public void onRequestComplete(NBRequest request) {}

        @Override
        public void onRequestError(com.jalnetec.nb.NBException ex, NBRequest request) {}

        @Override
        public void onRequestProgress(int percentage, NBRequest request) {}

        @Override
        public void onRequestCancelled(NBRequest request) {}

        @Override
        public void onRequestStart(NBRequest request) {}

        @Override
        public void onRequestTimedOut(NBRequest request) {}

    }

    private boolean isRequestDue() {
        // The first check only arms the timer and returns false. In legacy mode it waits
        // getStartTime milliseconds; otherwise it is due on the next call.
        if (nextFireTime == 0) {
            nextFireTime = InternalManager.getInstance().isLegacyMode() ? timing.getStartTime()
                    + System.currentTimeMillis() : System.currentTimeMillis(); // refresh
                                                                               // initially
            return false;
        }
        // A refresh is due when the timer has passed or tiles are missing, but only while no
        // request is in flight, the route status state is 5 and a fix has been received.
        return (nextFireTime < System.currentTimeMillis() || ((TileCache)request.getPayload())
                .getMissingCount() > 0) && !request.isRequestInProgress()
        // not while requesting
                && route.getStatus().getState() == 5 && route.getStatus().isFixReceived();
    }

    /**
     * Checks whether the route is pending to be marked as tracked on the next refresh.
     * 
     * @return true if the route is pending
     */
    public boolean isPending() {
        // With the GPS tile loader present, its enabled state replaces the local pending field.
        if (config.isCacheEnabledFlag() && gpsTracker != null) {
            return gpsTracker.isEnabled();
        } else {
            return pending;
        }
    }

    @Override
    public void process(LocationFix loc, NavContext r, ResultCollector resultDispatcher)
            throws NBException {
        super.process(loc, r, resultDispatcher);
        // In this mode the base processing still runs but no refresh, tile loading or
        // enhanced-content prefetch happens.
        if (config.isNavModeThree()) {
            return; // no route refresh in this mode
        }
        if (config.isLookupEnabled()) {
            // Binding happens on the first lookup-enabled call; after destroy, request is null
            // again and the next call rebinds it.
            if (request == null) {
                request = (VectorTileRequest)navContext.getTileManager();
                timing = request.getSession();
                navigationUpdater = new TurnPrefetcher(request, navContext);
                positionUpdater = new PositionUpdater(request, navContext);
            } else {
                // reuse existing buffers
                AbstractGeoClipper.resetBuffers();
            }
            route = r;
            refresh();
        }
        if (config.isCacheEnabledFlag()) {
            gpsTracker.render(r, navContext);
        }
        final PreferenceStoreImpl prefs = r.getRouteRequest().getPreferences();
        // Any one of these four preferences is enough to create the enhanced-content prefetcher
        // once and run it on every later call.
        if (prefs.contains(PreferenceStoreImpl.WANT_CITY_MODELS)
                || prefs.contains(PreferenceStoreImpl.WANT_JUNCTION_MODELS)
                || prefs.contains(PreferenceStoreImpl.WANT_REALISTIC_ROAD_SIGNS)
                || prefs.contains(PreferenceStoreImpl.WANT_SPEED_REGIONS)) {
            if (rerouteChecker == null) {
                rerouteChecker = new EnhancedContentPrefetcher(navContext);
            }
            rerouteChecker.render(r, navContext);
        }
    }

    public void setPending(final boolean status) {
        pending = status;
        // Mirrors the status into the GPS tile loader so isPending answers consistently whichever
        // path it takes.
        if (config.isCacheEnabledFlag() && gpsTracker != null) {
            gpsTracker.setEnabled(status);
        }
    }

    @Override
    public void destroy() {
        // Each helper is destroyed before its reference is cleared, so a second destroy call does
        // nothing.
        timing = null;
        if (positionUpdater != null) {
            positionUpdater.destroy();
            positionUpdater = null;
        }
        route = null;
        if (navigationUpdater != null) {
            navigationUpdater.destroy();
            navigationUpdater = null;
        }

        if (request != null) {
            request.destroy();
            request = null;
        }
        if (rerouteChecker != null) {
            rerouteChecker.destroy();
            rerouteChecker = null;
        }
        if (gpsTracker != null) {
            gpsTracker.destroy();
            gpsTracker = null;
        }
    }

    /**
     * Handles an event; outside legacy mode the next refresh is rescheduled.
     * 
     * @param event the event code
     */
    @Override
    public void onStateEnter(final int event) {
        super.onStateEnter(event);
        // Setting 0 makes the next isRequestDue call re-arm the timer. Outside legacy mode that
        // means a refresh on the call after.
        if (!InternalManager.getInstance().isLegacyMode()) {
            // for these just re-schedule next fire time
            nextFireTime = 0;
        }
    }

    public void setPosition(double lati, double longi) {
        // Needs gpsTracker, which exists only under config.isCacheEnabledFlag() and until destroy.
        gpsTracker.addTileAt(lati, longi);
    }

    @Override
    public void reset() {
        super.reset();
        if (rerouteChecker != null) {
            rerouteChecker.reset();
        }
        if (gpsTracker != null) {
            gpsTracker.reset();
        }
    }
}
