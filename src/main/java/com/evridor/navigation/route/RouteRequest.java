/*
 * Builds and runs an asynchronous route computation from an origin and a destination, given as
 * places or POIs, with optional intermediate way points. Constructors and the builder only copy
 * inputs and register the first listener. The native request objects are built later, inside the
 * runnable that startRequest posts to the context's task executor. Listener-list changes also go
 * through that executor. Every native callback is fanned out as one runnable per registered
 * listener, posted to the context's looper or, when there is none, to MainLoopPosting.
 * internalRequest and nbRouteRequest stay null until that start runnable has run
 * prepareNativeRequest.
 */
package com.evridor.navigation.route;

import com.evridor.common.DevToolsOptions;
import com.evridor.common.InvocationContext;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKException;
import com.evridor.common.LTKLooper;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.POI;
import com.evridor.common.data.Place;
import com.evridor.common.data.RouteOptions;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.common.route.RouteInformation;
import com.evridor.connector.dispatch.MainLoopPosting;
import com.evridor.navigation.Preferences;
import com.evridor.navigation.data.WayPoint;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.SearchResult;

import java.util.ArrayList;
import java.util.List;

import evridor.sdk.DebugLog2;
import evridor.sdk.GeoPoint;
import evridor.sdk.InvocationContext2;
import evridor.sdk.NavigationConfig;
import evridor.sdk.PreferenceStoreImpl;
import evridor.sdk.ResourceLoader;
import evridor.sdk.ResultForwarder;
import evridor.sdk.RouteListenerImpl;
import evridor.sdk.RouteOptions2;
import evridor.sdk.RouteRequest2;
import evridor.sdk.RouteRequest4;
import evridor.sdk.SearchRequestFactory;

/**
 * Request that computes a route between an origin and a destination, optionally
 * through way points. The request runs asynchronously; results or errors are
 * delivered to the registered <code>RouteListener</code> instances.
 */
public class RouteRequest implements LTKObject, LTKRequest {

    /**
     * Supplies the NBIContextImpl that every method casts from its internal object to reach the
     * task executor, looper, locales and locale; a context whose internal object is not an
     * NBIContextImpl fails with ClassCastException.
     */
    private LTKContext context = null;

    /**
     * Private copy of the caller's origin, made with Place.copy, so later changes to the caller's
     * Place do not reach this request; prepareNativeRequest uses it only when originPoi is null.
     */
    private Place origin = null;

    private Place destination = null;

    /**
     * When non-null, its place replaces origin as the route start, and its internal object is
     * attached as the origin location.
     */
    private POI originPoi = null;

    private POI destinationPoi = null;

    /**
     * Intermediate points only, without origin or destination; null makes prepareNativeRequest
     * build a plain two-point request.
     */
    private List<WayPoint> wayPoints = null;

    /**
     * In the way-point constructor this is taken from the way point chosen as destination, not
     * from the caller directly.
     */
    private RouteOptions routeOptions = null;

    /**
     * prepareNativeRequest writes setDownloadableAudioEnabled(true) into this object before it
     * reads the flags.
     */
    private Preferences preferences = null;

    /**
     * Created in prepareNativeRequest; cancelRequest and isRequestInProgress treat null as "not
     * started yet".
     */
    private RouteRequest4 internalRequest = null;

    /**
     * Assembled in prepareNativeRequest and handed to internalRequest.setListener in the start
     * runnable.
     */
    private RouteRequest2 nbRouteRequest = null;
    private LogBase taskExecutor = null;

    /**
     * Read when callbacks fan out and changed only by the runnables of addRouteListener and
     * removeRouteListener; entries are unique by contains.
     */
    private List<RouteListener> listeners = new ArrayList<RouteListener>();


    /**
     * Package-private entry used by RouteRequestBuilder, which does the null checks; here any of
     * the four locations may be null, and the builder guarantees at least one origin and one
     * destination.
     */
    RouteRequest(LTKContext nbiContext, Place origin, Place destination, POI originPoi,
                 POI destinationPoi, RouteOptions _routeOptions, RouteListener listener, Preferences preferences) {
        this.context = nbiContext;

        if (origin != null) {
            this.origin = new Place();
            this.origin.copy(origin);
        }

        if (destination != null) {
            this.destination = new Place();
            this.destination.copy(destination);
        }

        if (originPoi != null) {
            // The POI is rewrapped around the caller's internal object rather than copied field by
            // field like the places above.
            this.originPoi = new POI(originPoi.getInternalObject());
        }

        if (destinationPoi != null) {
            this.destinationPoi = new POI(destinationPoi.getInternalObject());
        }

        this.routeOptions = _routeOptions;

        this.preferences = preferences;
        this.taskExecutor = ((NBIContextImpl) this.context.getInternalObject()).getTaskExecutor();
        // Registration is posted to the task executor, so the listener is in the list only once
        // that runnable has run.
        addRouteListener(listener);
    }

    /**
     * @param context     the current <code>LTKContext</code> instance
     * @param origin      a <code>Place</code> object
     * @param destination a <code>Place</code> object
     * @param options     options used for this route computation
     * @param listener    the listener to receive routes
     * @param preferences navigation preferences
     * @throws IllegalArgumentException if a required parameter is null
     */

    public RouteRequest(LTKContext context, Place origin, Place destination, RouteOptions options, RouteListener listener,
                        Preferences preferences) {
        // Two-point requests never carry way points, so prepareNativeRequest takes the plain
        // RouteRequest2 branch.
        this.wayPoints = null;

        // preferences is not part of this check, so a null value is accepted here and only first
        // dereferenced in prepareNativeRequest.
        if (context != null && origin != null && destination != null && options != null && listener != null) {
            this.context = context;

            this.origin = new Place();
            this.origin.copy(origin);

            this.destination = new Place();
            this.destination.copy(destination);

            this.routeOptions = options;

            this.preferences = preferences;
            this.taskExecutor = ((NBIContextImpl) this.context.getInternalObject()).getTaskExecutor();
            addRouteListener(listener);
        } else {
            // Checks run in parameter order and only the first null is reported; with both origin
            // and destination null the message is "origin is null".
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }

            if (origin == null) {
                throw new IllegalArgumentException("origin is null");
            }

            if (destination == null) {
                throw new IllegalArgumentException("destination is null");
            }

            if (options == null) {
                throw new IllegalArgumentException("routeOptions is null");
            }

            if (listener == null) {
                throw new IllegalArgumentException("listener is null");
            }
        }
    }

    /**
     * Create an <code>RouteRequest</code> object for multiple route request.
     *
     * @param context     the current <code>LTKContext</code> instance
     * @param wayPoints   a list of <code>WayPoint</code> objects
     * @param listener    the listener to receive routes
     * @param preferences navigation preferences
     * @throws IllegalArgumentException if fewer than 2 way points are given or a required parameter is null
     */
    public RouteRequest(LTKContext context, List<WayPoint> wayPoints, RouteListener listener, Preferences preferences) {
        this.wayPoints = null;

        if (context != null && wayPoints != null && listener != null) {
            // Two entries are the minimum because the first is always the origin and at least one
            // later entry must become the destination.
            if (wayPoints.size() < 2) {
                throw new IllegalArgumentException("At least 2 waypoints are required.");
            }

            this.context = context;
            this.taskExecutor = ((NBIContextImpl) this.context.getInternalObject()).getTaskExecutor();
            addRouteListener(listener);
            this.preferences = preferences;

            // Filled with copies of the points that lie between the origin and the chosen
            // destination.
            this.wayPoints = new ArrayList<WayPoint>();

            this.origin = new Place();
            this.origin.copy(wayPoints.get(0).getPlace());

            this.destination = new Place();

            // The first stop point (or the last way point) becomes the destination;
            // the points before it are intermediate way points.
            for (int i = 1; i < wayPoints.size(); i++) {
                // Example: for A, B, C, D with only C marked as a stop, A is the origin, B is
                // copied as an intermediate, C is the destination with C's route options, and D is
                // ignored; with no stop marks, D becomes the destination and B, C are
                // intermediates.
                if ((wayPoints.get(i).getIsStopPoint() == true) || (i == wayPoints.size() - 1)) {
                    this.destination.copy(wayPoints.get(i).getPlace());
                    // If the chosen destination point has no route options, routeOptions stays
                    // null and the checks below throw "routeOptions is null".
                    this.routeOptions = wayPoints.get(i).getRouteOptions();
                    break;
                } else {

                    Place place = new Place();
                    place.copy(wayPoints.get(i).getPlace());

                    // Intermediates keep only a copy of their place; their stop flag is set false
                    // and their route options are dropped.
                    this.wayPoints.add(new WayPoint(place, false, null));
                }
            }
        }
        // With no intermediate points the list is set to null, so prepareNativeRequest builds a
        // plain two-point request; the null checks below run when the list is null or non-empty,
        // or when the destination brought no route options.
        if (this.wayPoints != null && this.wayPoints.size() == 0 && this.routeOptions != null) {
            // Example: A then B marked as a stop leaves an empty list, which becomes null here, so
            // the request is treated exactly like a two-point one.
            this.wayPoints = null;
        } else {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }

            if (this.origin == null) {
                throw new IllegalArgumentException("origin is null");
            }

            if (this.destination == null) {
                throw new IllegalArgumentException("destination is null");
            }

            if (this.routeOptions == null) {
                throw new IllegalArgumentException("routeOptions is null");
            }

            if (listener == null) {
                throw new IllegalArgumentException("listener is null");
            }
        }
    }

    /**
     * Most flags are fixed; WANT_TUNNEL_MANEUVERS always takes the tunnel preference, while the other
     * preference-driven flags are only ever set to true.
     */
    private PreferenceStoreImpl createRouteFlags(Preferences prefs) {
        // The order of setBoolean calls is free because every key is set at most once.
        PreferenceStoreImpl params = new PreferenceStoreImpl();
        params.setBoolean(PreferenceStoreImpl.WANT_ORIGIN_LOCATION, true);
        params.setBoolean(PreferenceStoreImpl.WANT_DESTINATION_LOCATION, true);
        params.setBoolean(PreferenceStoreImpl.WANT_ROUTE_EXTENTS, true);
        params.setBoolean(PreferenceStoreImpl.WANT_ROUTE_MAP, true);

        params.setBoolean(PreferenceStoreImpl.WANT_COUNTRY_INFO, true);
        params.setBoolean(PreferenceStoreImpl.WANT_FERRY_MANEUVERS, true);
        params.setBoolean(PreferenceStoreImpl.WANT_ENTER_COUNTRY_MANEUVERS, true);
        params.setBoolean(PreferenceStoreImpl.WANT_ENTER_ROUNDABOUT_MANEUVERS, true);
        params.setBoolean(PreferenceStoreImpl.DISABLE_TRAFFIC_NOTIFICATION, true);
        // Set unconditionally, like the fixed flags above it.
        params.setBoolean(PreferenceStoreImpl.settingKey18, true);
        params.setBoolean(PreferenceStoreImpl.WANT_FIRST_MANEUVER_CROSS_STREETS, false);
        params.setBoolean(PreferenceStoreImpl.WANT_EXIT_NUMBERS, true);
        params.setBoolean(PreferenceStoreImpl.WANT_TRAFFIC, true);
        // Unlike the flags below, this is written with the preference's value, so false is stored
        // explicitly instead of being left unset.
        params.setBoolean(PreferenceStoreImpl.WANT_TUNNEL_MANEUVERS, prefs.isTunnelManeuversEnabled());
        params.setBoolean(PreferenceStoreImpl.WANT_UNPAVED_INFO, true);
        params.setBoolean(PreferenceStoreImpl.DISABLE_NAVIGATION, true);
        if (prefs.isBridgeManeuversEnabled())
            params.setBoolean(PreferenceStoreImpl.WANT_BRIDGE_MANEUVERS, true);
        // Read from the global DevToolsOptions, not from prefs, so it applies to every route
        // request in the process.
        if (DevToolsOptions.getDevToolsOptions().isCompleteRouteEnabled())
        	params.setBoolean(PreferenceStoreImpl.WANT_COMPLETE_ROUTE, true);
        // Inverted condition: extended pronunciation data is requested only when downloadable
        // audio is disabled.
        if (!prefs.getDownloadableAudioEnabled()) {
            params.setBoolean(PreferenceStoreImpl.WANT_EXTENDED_PRONUN_DATA, true);
        }
        // Both flags are turned on together by the single multiple-routes preference.
        if (prefs.isMultipleRoutesEnabled()) {
            params.setBoolean(PreferenceStoreImpl.WANT_ALTERNATE_ROUTES, true);
            params.setBoolean(PreferenceStoreImpl.WANT_LABEL_POINTS, true);
        }
        if (prefs.isCheckUnsupportedCountries()) {
            params.setBoolean(PreferenceStoreImpl.WANT_SUPPORTED_COUNTRY_CHECK, true);
        }

        if (prefs.isWantPathDescriptor()) {
            params.setBoolean(PreferenceStoreImpl.WANT_PATH_DESCRIPTOR, true);
        }

        return params;
    }

    /**
     * Writes the settings onto the object returned by NavigationConfig.getInstance and returns
     * that object.
     */
    private NavigationConfig createNavParams(final RouteOptions navParams, final Preferences prefs) {

        NavigationConfig params = NavigationConfig.getInstance();
        params.setNavTrafficFor(prefs.getNavTrafficFor());
        params.setPedestrian(navParams.isPedestrian());
        // Mapping: METRIC gives metric=true, alternate=false; NON_METRIC gives both false; any
        // other value, null included, gives metric=false, alternate=true.
        if (prefs.getMeasurement() == LTKContext.Measurement.METRIC) {
            params.setMetric(true);
            params.setAlternateUnits(false);
        } else {
            if (prefs.getMeasurement() != LTKContext.Measurement.NON_METRIC) {
                params.setMetric(false);
                params.setAlternateUnits(true);
            } else {
                params.setMetric(false);
                params.setAlternateUnits(false);
            }
        }
        params.setAvailableLocales(((NBIContextImpl) context.getInternalObject()).getAvailableLocales());
        return params;
    }

    /**
     * Used for listener-list changes, so they run on the same executor as the start and cancel
     * runnables.
     */
    private void runOnExecutor(Runnable r) {
        taskExecutor.execute(r);
    }

    /**
     * Listener callbacks are never run inline; they always go through a looper, falling back to
     * MainLoopPosting when the context has none.
     */
    private void postToLooper(Runnable r) {
        LTKLooper looper = ((NBIContextImpl) context.getInternalObject()).getLooper();
        if (looper != null) {
            looper.post(r);
        } else {
            MainLoopPosting.getInstance().post(r);
        }
    }

    private void prepareNativeRequest() {
        // This runs before createRouteFlags, so the WANT_EXTENDED_PRONUN_DATA branch there never fires for a
        // route request. It also changes the caller's Preferences object.
        preferences.setDownloadableAudioEnabled(true);
        // Flags and navigation settings must exist before the internal request, since
        // params.setMinimumLevel below reads the new request's state.
        PreferenceStoreImpl params = createRouteFlags(preferences);
        NavigationConfig navParams = createNavParams(this.routeOptions, preferences);

        // Each callback iterates the listener list at the moment it fires and posts one runnable
        // per listener; a listener removed after posting still gets that call, and one added later
        // only sees later callbacks.
        RouteListenerImpl forwarder = new RouteListenerImpl(this,
                new RouteListener() {

                    @Override
                    public void onRequestCancelled(final LTKRequest ltkRequest) {
                        // The captured request is passed through unchanged, so listeners receive
                        // whatever LTKRequest the forwarder reports.
                        for (final RouteListener l : listeners) {
                            postToLooper(new Runnable() {

                                @Override
                                public void run() {
                                    l.onRequestCancelled(ltkRequest);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestComplete(final LTKRequest ltkRequest) {
                        for (final RouteListener l : listeners) {
                            postToLooper(new Runnable() {

                                @Override
                                public void run() {
                                    l.onRequestComplete(ltkRequest);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestError(final LTKException e, final LTKRequest ltkRequest) {
                        for (final RouteListener l : listeners) {
                            postToLooper(new Runnable() {

                                @Override
                                public void run() {
                                    l.onRequestError(e, ltkRequest);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestProgress(final int i, final LTKRequest ltkRequest) {
                        for (final RouteListener l : listeners) {
                            postToLooper(new Runnable() {

                                @Override
                                public void run() {
                                    l.onRequestProgress(i, ltkRequest);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestStart(final LTKRequest ltkRequest) {
                        for (final RouteListener l : listeners) {
                            postToLooper(new Runnable() {

                                @Override
                                public void run() {
                                    l.onRequestStart(ltkRequest);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestTimeOut(final LTKRequest ltkRequest) {
                        for (final RouteListener l : listeners) {
                            postToLooper(new Runnable() {

                                @Override
                                public void run() {
                                    l.onRequestTimeOut(ltkRequest);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRoute(final RouteInformation[] route, final RouteRequest req) {
                        for (final RouteListener l : listeners) {
                            postToLooper(new Runnable() {

                                @Override
                                public void run() {
                                    l.onRoute(route, req);
                                }
                            });
                        }
                    }
                });
        // The forwarder is wrapped once more before the factory receives it; only this chain
        // delivers native results back to the listeners.
        ResultForwarder resultForwarder = new ResultForwarder(forwarder);
        // The task executor is passed to the factory as the request's looper, the same executor
        // that runs startRequest's runnable.
        LogBase looper = ((NBIContextImpl) context.getInternalObject()).getTaskExecutor();
        // Voice resources are loaded for the context's locale from the navres source each time the
        // native request is built.
        this.internalRequest = SearchRequestFactory.create(resultForwarder, looper, navParams,
                ResourceLoader.loadVoiceResources(context, ((NBIContextImpl) context.getInternalObject()).getLocale(),
                        null, NBIContextImpl.ResSource.navres, true));

        // Must follow the creation of internalRequest, whose state becomes the flag store's
        // minimum level.
        params.setMinimumLevel(this.internalRequest.getState());
        Place2 internalOrigin;

        // POI places take priority over plain places; the builder may supply either or both.
        if (originPoi != null) {
            internalOrigin = ((Place2) originPoi.getPlace().getInternalObject());
        } else {
            internalOrigin = ((Place2) origin.getInternalObject());
        }

        Place2 internalDestination;

        if (destinationPoi != null) {
            internalDestination = ((Place2) destinationPoi.getPlace().getInternalObject());
        } else {
            internalDestination = ((Place2) destination.getInternalObject());
        }

        if (wayPoints == null) {
            this.nbRouteRequest = new RouteRequest2(internalOrigin, internalDestination,
                    (RouteOptions2) routeOptions.getInternalObject(), params);
        } else {
            // The array preserves list order, so intermediates are visited in the order the caller
            // gave them.
            Place2[] internalWayPoints = new Place2[wayPoints.size()];

            if (wayPoints != null && wayPoints.size() > 0) {
                for (int wayPointIndex = 0; wayPointIndex < wayPoints.size(); wayPointIndex++) {
                    internalWayPoints[wayPointIndex] = ((Place2) (wayPoints.get(wayPointIndex).getPlace()
                            .getInternalObject()));
                }
            }

            this.nbRouteRequest = new RouteRequest2(internalOrigin, internalDestination, internalWayPoints,
                    (RouteOptions2) routeOptions.getInternalObject(), params);
        }

        // The POI's search result is attached in addition to its place, so the native request gets
        // both.
        if (originPoi != null) {
            this.nbRouteRequest.setOriginLocation((SearchResult) originPoi.getInternalObject());
        }

        if (destinationPoi != null) {
            this.nbRouteRequest.setDestinationLocation((SearchResult) destinationPoi.getInternalObject());
        }

        // Language follows the context locale at start time, and cached results may be reused.
        this.nbRouteRequest.setLanguage(((NBIContextImpl) context.getInternalObject()).getLocale());
        this.nbRouteRequest.setUseCachedResult(true);
    }

    /**
     * Add a <code>RouteListener</code> instance to a <code>RouteRequest</code>.
     *
     * @param listener RouteListener to add
     */
    public void addRouteListener(final RouteListener listener) {
        // Asynchronous; duplicates are detected with contains, that is by equals, logged and
        // ignored instead of added twice.
        runOnExecutor(new Runnable() {

            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                } else {
                    DebugLog2.logInfo("This RouteListener instance is already registed!");
                }
            }
        });
    }

    /**
     * Cancel an in progress <code>RouteRequest</code>. Once the request is cancelled the
     * <code>RouteListener.onRequestCancelled(LTKRequest)</code> method is called.
     */
    @Override
    public void cancelRequest() {
        // Runs on the task executor; if its runnable runs before startRequest's, internalRequest
        // is still null and nothing is cancelled.
        NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());

        nbiContext.getTaskExecutor().execute(
                new Runnable() {

                    @Override
                    public void run() {
                        if (internalRequest != null) {
                            if (SdkConfig.traceEnabled) {
                                NbiEventLogger.logApiCall((byte) 0, "RouteRequest.cancelRequest()", "");
                            }
                            internalRequest.cancelRequest();
                            if (SdkConfig.traceEnabled) {
                                NbiEventLogger.logApiCall((byte) 1, "RouteRequest.cancelRequest()", "");
                            }
                        }
                    }
                });
    }

    /**
     * Get the internal native RouteRequest
     *
     * @return an <code>Object</code>
     */
    @Override
    public Object getInternalObject() {
        // Null until startRequest's runnable has run prepareNativeRequest.
        return internalRequest;
    }

    /**
     * Get the NBIContext for this request
     *
     * @return an <code>LTKContext</code>
     */
    public LTKContext getNBIContext() {
        return context;
    }

    /**
     * @return boolean true if the operation is in progress or has not been started yet.
     */
    @Override
    public boolean isRequestInProgress() {
        // Runs on the caller's thread and reads internalRequest directly; trace logging happens
        // only once the native request exists.
        if (internalRequest != null) {
            if (SdkConfig.traceEnabled) {
                NbiEventLogger.logApiCall((byte) 0, "RouteRequest.isRequestInProgress()", "");
            }
        }
        // Defaults to true so that a request not yet built counts as in progress.
        boolean result = true;
        if (internalRequest != null) {
            result = internalRequest.isRequestInProgress();
        }

        if (internalRequest != null) {
            if (SdkConfig.traceEnabled) {
                NbiEventLogger.logApiCall((byte) 1, "RouteRequest.isRequestInProgress()", "" + result);
            }
        }
        return result;
    }

    /**
     * Asynchronous like addRouteListener; removing a listener that is not registered leaves the
     * list unchanged.
     */
    public void removeRouteListener(final RouteListener listener) {
        runOnExecutor(new Runnable() {

            @Override
            public void run() {
                listeners.remove(listener);
            }
        });
    }

    /**
     * Start this request.
     *
     * @throws IllegalStateException if Route request cannot be executed at unsupported state.
     */
    @Override
    public void startRequest() throws IllegalStateException {
        // Equivalent to starting with no invocation context, so no route planner is set.
        startRequest(null);
    }

    /**
     * Start this request.
     *
     * @param invocationContext a InvocationContext object, may be null
     * @throws IllegalStateException if Route request cannot be executed at unsupported state.
     */
    public void startRequest(final InvocationContext invocationContext) throws IllegalStateException {
        // Returns immediately; exceptions thrown while preparing are raised on the executor thread
        // and do not reach the caller.
        NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());

        nbiContext.getTaskExecutor().execute(new Runnable() {

            @Override
            public void run() {
                if (SdkConfig.traceEnabled) {
                    NbiEventLogger.logApiCall((byte) 0, "RouteRequest.startRequest()", String.valueOf(""));
                }
                // Builds fresh internalRequest and nbRouteRequest on every call, so starting twice
                // replaces the objects seen by cancelRequest and getInternalObject.
                prepareNativeRequest();
                if (invocationContext != null) {
                    InvocationContext2 nbInvocationContext = new InvocationContext2();
                    nbInvocationContext.setInputSource(invocationContext.getInputSource());
                    nbInvocationContext.setInvocationMethod(invocationContext.getInvocationMethod());
                    nbInvocationContext.setScreenId(invocationContext.getScreenId());
                    // The source module is always "navigation" whatever the caller's context says.
                    nbInvocationContext.setSourceModule("navigation");

                    // The point is copied only when present and valid; otherwise the native
                    // context has no point.
                    if (invocationContext.getPoint() != null && invocationContext.getPoint().isValid()) {
                        GeoPoint geoPoint = new GeoPoint();
                        geoPoint.setLatitude(invocationContext.getPoint().getLatitude());
                        geoPoint.setLongitude(invocationContext.getPoint().getLongitude());
                        nbInvocationContext.setPoint(geoPoint);
                    }
                    nbRouteRequest.setRoutePlanner(nbInvocationContext);
                }
                // Last step of the start sequence: nbRouteRequest must be fully configured, route
                // planner included, before it is handed over here.
                internalRequest.setListener(nbRouteRequest);
                if (SdkConfig.traceEnabled) {
                    NbiEventLogger.logApiCall((byte) 1, "RouteRequest.startRequest()", String.valueOf(""));
                }
            }
        });
    }

    /**
     * Utility class to populate the {@link RouteRequest} attributes
     */
    public static class RouteRequestBuilder {
        /**
         * Plain holder; nothing is validated or copied until build.
         */
        private Preferences preferences;
        private RouteOptions routeOptions;
        private Place originPlace, destinationPlace;
        private POI originPoi, destinationPoi;
        private LTKContext context;
        private RouteListener listener;

        public RouteRequestBuilder(LTKContext context) {
            this.context = context;
        }

        public RouteRequestBuilder setOriginPlace(Place originPlace) {
            this.originPlace = originPlace;
            return this;
        }

        public RouteRequestBuilder setDestinationPlace(Place destinationPlace) {
            this.destinationPlace = destinationPlace;
            return this;
        }

        public RouteRequestBuilder setOriginPOI(POI originPoi) {
            this.originPoi = originPoi;
            return this;
        }

        public RouteRequestBuilder setDestinationPOI(POI destinationPoi) {
            this.destinationPoi = destinationPoi;
            return this;
        }

        public RouteRequestBuilder setRouteOptions(RouteOptions routeOptions) {
            this.routeOptions = routeOptions;
            return this;
        }

        public RouteRequestBuilder setPreferences(Preferences preferences) {
            this.preferences = preferences;
            return this;
        }

        public RouteRequestBuilder setListener(RouteListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the public constructors, preferences is required here. Example: only setOriginPOI
         * and setDestinationPlace set passes, and the route starts at the POI's place.
         */
        public RouteRequest build() {
            if (context == null || routeOptions == null || preferences == null || listener == null) {
                throw new IllegalArgumentException("navigation parameter is null");
            }
            if (originPlace == null && originPoi == null) {
                throw new IllegalArgumentException("origin is null");
            }
            if (destinationPlace == null && destinationPoi == null) {
                throw new IllegalArgumentException("destination is null");
            }
            return new RouteRequest(context,
                    originPlace, destinationPlace, originPoi, destinationPoi,
                    routeOptions, listener, preferences);
        }
    }
}
