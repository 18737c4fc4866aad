/*
 * Drives a turn-by-turn navigation session: it starts route, detour and route-option requests,
 * then feeds each incoming position fix through a fixed array of eight processors and turns the
 * result into a navigation status on a state holder. Position updates enter through addRoute,
 * which filters fixes, blocks overlapping updates, runs processor 0, derives the status, checks
 * via points and off-route recalculation, then runs processors 1 to 7 and re-queues delayed trip
 * and position tasks on a dispatcher. A nested event handler gets state-entry and refresh
 * callbacks, from which it runs corridor point-of-interest searches, traffic requests and
 * pronunciation prefetches, and it suspends the session once the request timeout has passed since
 * the last resume. Several public calls throw IllegalStateException once setRoute has marked the
 * instance destroyed and released its resources.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The constructor builds the processors and starts listening, addPoint starts a session, addRoute
 * is called once per fix, suspend pauses callbacks, and setRoute sets destroyed for good, since
 * nothing in this class clears that flag again.
 */
public class NavController extends NavigationSession implements com.jalnetec.nb.navigation.internal.DrawCommand {
    private final static byte STATE_INIT = 0;
    private final static byte STATE_STARTED = 1;
    private final static byte STATE_ROUTING = 2;
    private final static byte STATE_ARRIVED = 3;
    private final static byte STATE_RECALC = 4;
    private final static byte STATE_DETOUR = 5;
    private final static byte STATE_SUSPENDED = 6;
    private final static byte STATE_DESTROYED = 7;
    /**
     * Age in milliseconds after which addRoute treats a still-set updating flag as left over and
     * clears it, so one update that never finished cannot block later fixes for good.
     */
    private final static int STALE_UPDATE_TIMEOUT_MS = 5000;
    /**
     * Largest allowed gap between the update times of two fixes while the current or previous
     * maneuver is a tunnel command; a larger gap makes addRoute drop the fix.
     */
    private final static int TUNNEL_GPS_TIMEOUT_MS = 10000;
    private final static int DEFAULT_REQUEST_TIMEOUT_MS = 60000;
    /**
     * Compared with fix.getAltitude() on tunnel maneuvers: a fix whose altitude is below 0 or
     * above 20 is dropped.
     */
    private final static int TUNNEL_MAX_ACCURACY = 20;
    private final static String ICON_FORMAT = "png";
    private final static int ICON_SIZE = 64;
    /**
     * Minimum gap in milliseconds between two "navigating" analytics records written at the end of
     * addRoute.
     */
    private final static int REPORT_INTERVAL_MS = 300000;
	
    /**
     * False until the first addRoute runs initTripState; addPoint sets it back to false so a new
     * session resets processors and the state holder on its first fix.
     */
    private boolean tripInitialized = false;
    private Hashtable routeOptions = null;
    private boolean destroyed = false;
    /**
     * -1 means no baseline yet. refreshPoiSearch copies lastNavDistance here, and onRefresh
     * compares the two to decide when the next corridor search is due.
     */
    private double lastSearchDistance = -1;
    /**
     * Remaining destination distance after the latest addRoute, or -1 before the first one;
     * onRefresh waits for it before it runs the first search of a route.
     */
    private double lastNavDistance = -1;
    /**
     * True while the event handler is registered with InternalManager; startListening sets it,
     * suspend clears it, and the handler's callbacks return at once while it is false.
     */
    private boolean running = false;
    private com.jalnetec.nb.navigation.internal.RouteRequest2 routeHandler;
    private com.jalnetec.nb.navigation.internal.RouteRequest2 detourRequest;
    private com.jalnetec.nb.navigation.internal.RouteRequest2 routeChangeRequest;
    /**
     * Runs the delayed trip and position tasks that scheduleTasks submits; started in the
     * constructor and destroyed in setRoute.
     */
    private TaskQueue dispatcher = ObjectFactory.create("SMM Dispatcher");
    // Must be initialized before the event handler, which reads it on construction.
    private NavigationConfig settings = NavigationConfig.getInstance();
    private NavEventHandler eventHandler = new NavEventHandler();
    private long sessionStartTime = 0;
    private long lastResumeTime = 0;
    /**
     * Guard against overlapping addRoute calls; it is read and written only inside synchronized
     * (this) blocks, together with updateStartTime.
     */
    private boolean updating = false;
    private long updateStartTime = 0;
    private int routeStatus = 102;
    private long lastUpdateTime = 0;
    private long lastReportTime = 0;
    /**
     * Set by onRefresh when the request timeout expires and cleared by every startListening call.
     */
    private boolean timedOut = false;
    /**
     * The trip update task that is queued now, kept so the next scheduleTasks call can remove it
     * from the dispatcher before it queues a new one.
     */
    private Task pendingTask = null;
    /**
     * Position update tasks queued by the last scheduleTasks call, drained and removed from the
     * dispatcher on the next call.
     */
    private Vector pendingTasks = new Vector();
    /**
     * Milliseconds since the last resume after which onRefresh suspends the session; set at the
     * end of the constructor.
     */
    private int requestTimeoutMs;

    protected MapLayerListener routeRequestContext;
    private ListResultListener defaultOptions;
    private com.jalnetec.nb.LogBase navEngine;
    private ResultCollector tripMonitor;
    private com.jalnetec.nb.navigation.internal.NavDataSources routeRequestState;
    private TileCallback trafficProvider;
    private com.jalnetec.nb.navigation.internal.NavStateHolder navStateHolder;
    private LocationFix lastPosition;
    /**
     * Fixed slots: other methods cast index 1 to TrafficProcessor, 2 to RouteTracker and 6 to
     * AnnouncementProcessor, so the order in initProcessors must match those casts.
     */
    private BaseHandler processors[];
    private LocationDataStore navListener;
    private com.jalnetec.nb.data.DataFile routes[];
    private AsyncRequest tileManager;
    private SearchParams searchParams;
    private RouteSegmentList localSearchResult;
    /**
     * Times in seconds of recent route starts, newest at index 0; allocated by resetTimestamps,
     * shifted by recordTimestamp and read by hasRecentFix.
     */
    private long positionTimestamps[];

    /**
     * Resets all processors.
     */
    @Override
    public void reset() {
        // After setRoute has set processors to null this call does nothing instead of throwing.
        if (null != processors) {
            int length = processors.length;

            for (int i = 0; i < length; i++) {
                processors[i].reset();
            }
        }
    }

    /**
     * Creates the tile request once and reuses it; getTileManager returns null until either
     * startRouteHandler or addRestriction (with lookup enabled) has called this.
     */
    private AsyncRequest ensureTileManager() {
        if (null == tileManager) {
            tileManager = AsyncRequest.create(new RouteSettings2(settings), null);
        }

        return tileManager;
    }

    /**
     * Every call refreshes lastResumeTime and clears timedOut, which restarts the timeout that
     * onRefresh checks, but the handler is registered only on the change from not running to
     * running, so repeated calls do not add it twice.
     */
    private void startListening() {
        lastResumeTime = System.currentTimeMillis();
        timedOut = false;

        if (false == running) {
            running = true;

            InternalManager.getInstance().addCallback(eventHandler);
            InternalManager.getInstance().getContext().addListener(eventHandler);

            if (LogFlags.networkEnabled) ConfigLog.writeNavSessionRecalcStatus((int) sessionStartTime, (byte) 2);
        }
    }

    /**
     * Allocates a fresh zeroed array, which empties the history that hasRecentFix reads; with a
     * history size of 0 or less the old array, or null, is kept.
     */
    private void resetTimestamps() {
        int sz = settings.getHistorySize();
        if (sz > 0)
            positionTimestamps = new long[sz];
    }

    /**
     * Must run after routeRequestState and routeOptions are set, because processors 0 and 6 are
     * built with the voice set and the keyword table.
     */
    private void initProcessors() {
        processors = new BaseHandler[8];
        processors[0] = new PositionProcessor(this, routeRequestState.getVoiceSet(), routeOptions);
        processors[1] = new TrafficProcessor(this);
        processors[2] = new RouteTracker(this);
        processors[3] = new SpeedCameraAlertHandler(this);
        processors[4] = new SpeedLimitHandler(this);
        processors[5] = new RouteSegmentHighlighter(this);
        processors[6] = new AnnouncementProcessor(this, routeRequestState.getVoiceSet(), routeRequestContext, routeOptions);
        processors[7] = new ExtrapolationProcessor(this);
    }

    /**
     * Registered with InternalManager by startListening and set as the route handler's state
     * listener; all its callbacks do nothing once running is false.
     */
    private class NavEventHandler implements com.jalnetec.nb.NbComponent, com.jalnetec.nb.navigation.internal.NavigationStateListener, RefreshListener {
        private final static int PREFETCH_TIMEOUT_MS = 60000; //1 min
        /**
         * Cap on how many pronunciation prefetches one route may start, counting the one started
         * when state 2 is entered.
         */
        private final static byte MAX_PREDICTIONS = 3;
        /**
         * Minimum gap between a prefetch and the next retry that onRefresh may start.
         */
        private final static int PREDICTION_INTERVAL_MS = 300000; //5 mins
        /**
         * Time of the last entry into state 2, or -1 if none yet; onRefresh and logMessage use -1
         * to tell that no such entry has happened.
         */
        private long lastStateChange = -1;
        /**
         * Time of the last prefetch start, or -1 after state 2 is entered with prefetch turned
         * off; onRefresh only retries once this is set.
         */
        private long lastTunnelCheck = -1;
        private byte predictionCount = 0;
        private com.jalnetec.nb.search.singlesearch.SingleSearch poiSearch = null;
        private SearchRequest6 amrSearch = null;
        private boolean pendingSearch = false;
        private boolean prefetchDone = false;
        /**
         * Read once, when the handler is built during field initialization. That happens before
         * the constructor assigns the caller's settings, so these two flags come from
         * NavigationConfig.getInstance().
         */
        private boolean alwaysSearch = settings.isTrafficFlag();
        private boolean useLocalSearch = settings.isPointsFlag();

        /**
         * Builds a pronunciation request from the previous route; when it holds no names there is
         * nothing to fetch, so prefetchDone is set and later retries stop. Either way the attempt
         * counts towards MAX_PREDICTIONS and restarts the retry interval.
         */
        private void startPrefetch() {
            com.jalnetec.nb.navigation.internal.PronunciationElement prefetchRequest = new com.jalnetec.nb.navigation.internal.PronunciationElement(routeHandler.getPreviousRoute(),
                    routeHandler.getRouteParams().getListener().getPronunStyle(), settings.isTrafficEnabled(),
                    routeOptions, settings.isDebugEnabled());

            if (prefetchRequest.getNameCount() > 0) {
                prefetchRequest.start();
            } else {
                prefetchDone = true;
            }

            predictionCount++;
            lastTunnelCheck = System.currentTimeMillis();
        }

        /**
         * Cancels any search still running and drops both search objects, so the next
         * refreshPoiSearch builds new ones.
         */
        private void cancelSearches() {
            if (null != poiSearch) {
                if (poiSearch.isRequestInProgress()) {
                    poiSearch.cancelRequest();
                }
                poiSearch = null;
            }

            if (null != amrSearch) {
                if (amrSearch.isRequestInProgress()) {
                    amrSearch.cancelRequest();
                }
                amrSearch = null;
            }
        }

        /**
         * Does nothing until a fix and search parameters exist. It uses the single-search service
         * when useLocalSearch is set and the other search service if not, and results from both
         * reach PoiSearchListener.processSearchResults.
         */
        private void refreshPoiSearch() {
            if ((null != lastPosition) && (null != searchParams)) {
                if (useLocalSearch) {
                    if (null == poiSearch) {
                        poiSearch = com.jalnetec.nb.search.singlesearch.SingleSearch.create(new PoiSearchListener(), InternalManager.getInstance().getContext());
                    }
                    // A search still in flight is left to finish; returning here also leaves
                    // lastSearchDistance unchanged, so the distance check in onRefresh asks again
                    // on the next refresh.
                    if (poiSearch.isRequestInProgress()) {
                        return;
                    }

                    com.jalnetec.nb.search.singlesearch.SingleSearchParameters query = new com.jalnetec.nb.search.singlesearch.SingleSearchParameters(
                            new com.jalnetec.nb.data.LatLon(lastPosition.getLatitude(), lastPosition.getLongitude()), searchParams.getQuery(), 1);
                    configureSearch(query);
                    poiSearch.startSearch(query);

                } else {
                    if (null == amrSearch) {
                        amrSearch = SearchRequest6.create(new PoiSearchListener(), InternalManager.getInstance().getContext());
                    }
                    if (amrSearch.isRequestInProgress()) {
                        return;
                    }

                    ExtendedDetailSearch request = new ExtendedDetailSearch(lastPosition, searchParams.getQuery());
                    configureSearch(request);
                    amrSearch.search(request);
                }

                // Records the remaining distance at which this search was issued, the baseline for
                // the next distance-based refresh.
                lastSearchDistance = lastNavDistance;
            }
        }

        /**
         * Applies the route id, display limit, width, result count and icon format to the request,
         * then adds each category string from the search parameters; a null request or a null
         * category list is skipped.
         */
        private void configureSearch(com.jalnetec.nb.search.SearchRequest2 request) {
            if (null != request) {
                request.setRouteId(routeHandler.getPreviousRoute().getRouteID());
                request.setSource((byte) 2);
                request.setDisplayLimit(searchParams.getSearchDistance());
                request.setWidth(searchParams.getWidth());
                request.setMaxResults(searchParams.getResultCount());
                request.setFlags(true, false, false);
                request.setRouteInfo(ICON_FORMAT, ICON_SIZE, ICON_SIZE);
                Vector cats = searchParams.getResults();

                if (cats != null) {
                    int catSize = cats.size();
                    for (int i = 0; i < catSize; i++) {
                        request.setCategory((String) cats.elementAt(i));
                    }
                }
            }
        }

        /**
         * Called only from setRoute; it stops any search still in progress so no result arrives
         * for a destroyed controller.
         */
        private void destroy() {
            cancelSearches();
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void onNotification(com.jalnetec.nb.NavEvent e) {
        }

        /**
         * Forwards every state to all processors, but only state 2 also resets the per-route
         * search and prefetch counters first.
         */
        @Override
        public void onStateEnter(int state) {
            int i, nProcessors;

            if (false == running) {
                return;
            }

            // Entering state 2 sets up a new route: the prefetch counters are cleared and the
            // first corridor search is flagged for the next refresh that knows the remaining
            // distance.
            if (state == 2) {
                lastStateChange = System.currentTimeMillis();
                lastSearchDistance = -1;
                lastTunnelCheck = -1;
                predictionCount = 0;
                // With DISABLE_TRAFFIC_NOTIFICATION in the route preferences prefetchDone starts
                // true, so no prefetch is started here or retried from onRefresh.
                prefetchDone = routeHandler.getRouteParams().getPreferences().contains(PreferenceStoreImpl.DISABLE_TRAFFIC_NOTIFICATION);

                if (!prefetchDone) {
                    this.startPrefetch();
                }

                pendingSearch = true;
            }

            // Reads processors without a null check, so this relies on running being false after
            // setRoute; suspend, which setRoute calls, clears it first.
            nProcessors = processors.length;
            for (i = 0; i < nProcessors; i++) {
                processors[i].onStateEnter(state);
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onStateChanged(int newState) {
        }

        /**
         * Periodic callback. It suspends the session once the request timeout has passed since the
         * last resume; otherwise it may start a corridor search, request traffic and retry a
         * prefetch.
         */
        @Override
        public void onRefresh() {
            if (false == running) {
                return;
            }

            long currentTime = System.currentTimeMillis();

            // Example: with requestTimeoutMs at 60000, a refresh 60000 ms or more after the last
            // startListening call sets timedOut and suspends; addRoute calls startListening for
            // each fix it processes, so regular fixes keep pushing this back.
            if (currentTime - lastResumeTime >= requestTimeoutMs) {
                timedOut = true;
                suspend();
                return;
            }

            // The work below runs once state 2 has been entered, or before that when the route
            // preferences do not contain DISABLE_NAVIGATION.
            if ((-1 != lastStateChange) || (routeHandler != null
                    && routeHandler.getRouteParams() != null
                    && !routeHandler.getRouteParams().getPreferences().contains(PreferenceStoreImpl.DISABLE_NAVIGATION))) {

                // The first search after entering state 2 waits until addRoute has stored a
                // remaining distance, then runs once and clears the flag.
                if ((true == pendingSearch) && (-1 != lastNavDistance)) {
                    this.refreshPoiSearch();
                    pendingSearch = false;
                } else if ((null != searchParams) && ((-1 != lastSearchDistance) || (-1 != lastNavDistance)) &&
                        ((lastSearchDistance - lastNavDistance) > searchParams.getSearchDistance())) {
                    this.refreshPoiSearch();
                }

                // Traffic is requested on every refresh while processor 1 reports its query as not
                // finished, and on every refresh when alwaysSearch is set.
                if (((TrafficProcessor) processors[1]).queryFinished == false || alwaysSearch) {
                    ((TrafficProcessor) processors[1]).requestTraffic();
                }

                // Retries a prefetch every PREDICTION_INTERVAL_MS while traffic is enabled,
                // nothing marked the fetch done, fewer than three attempts were made and a first
                // attempt exists.
                if (settings.isTrafficEnabled() && !prefetchDone &&
                        predictionCount < MAX_PREDICTIONS && lastTunnelCheck != -1) {
                    if (currentTime - lastTunnelCheck > PREDICTION_INTERVAL_MS) {
                        this.startPrefetch();
                    }
                }
            }
        }

        /**
         * Requests traffic only after state 2 has been entered and only when alwaysSearch is off,
         * since with it on onRefresh already asks on every refresh.
         */
        @Override
        public void logMessage(String message) {
            if (false == running) {
                return;
            }
            if (alwaysSearch || lastStateChange == -1) {
                return;
            }

            ((TrafficProcessor) processors[1]).requestTraffic();
        }
    }

    /**
     * Handles results from both search services, which the event handler creates with this
     * listener; the request lifecycle callbacks are left empty.
     */
    private class PoiSearchListener implements com.jalnetec.nb.search.singlesearch.SingleSearchListener, RouteSegmentCallback {
        /**
         * Stamps each result's location with its tile x, y and zoom at the segment-limit zoom,
         * then publishes the list in localSearchResult, which addRoute hands to the context on its
         * next fix.
         */
        private void processSearchResults(RouteSegmentList responses) {
        	long startTime = System.currentTimeMillis();
            if (!destroyed && responses != null && settings != null) {
                int rspCount = responses.getResultCount();
                for (int i = 0; i < rspCount; i++) {
                    com.jalnetec.nb.data.SearchResult r = responses.getPoi(i);
                    int[] x = new int[1], y = new int[1];
                    // setRoute sets settings to null, so this check stops the loop if the
                    // controller is torn down while results are being stamped; localSearchResult
                    // is then left unchanged.
                    if (settings == null) return;
                    // GeoUtils fills the one-element x and y arrays, which are copied to the
                    // location as its tile coordinates.
                    int zoomLevel = settings.getSegmentLimit();
                    GeoUtils.latLonToTile(r.getEntity().getLocation().getLatitude(),
                            r.getEntity().getLocation().getLongitude(), zoomLevel, x, y);
                    r.getEntity().getLocation().setTx(x[0]);
                    r.getEntity().getLocation().setTy(y[0]);
                    r.getEntity().getLocation().setTz(zoomLevel);
                    if (LogFlags.networkEnabled && LogFlags.errorEnabled)
                        if (responses != null) {
                            int count = responses.getResultCount();
                            if (count > 0) {
                                for (int j = 0; j < count; j++)
                                    ConfigLog.writePlace("poi-amr-result", responses.getPoi(j).getEntity());
                            } else {
                                ConfigLog.logMessage("poi-amr-no-results");
                            }
                        }
                }
                // A later, non-null result list replaces the earlier one.
                localSearchResult = responses;
                DebugLog3.logObjectBit37Level8("==========================================>Dispatcher spent " + (System.currentTimeMillis() - startTime) + " milliseconds to handle DefaultNavController::onLocalSearch`");
            }
        }

        @Override
        public void onSearchResults(RouteSegmentList result, com.jalnetec.nb.NBRequest request) {
            this.processSearchResults(result);
        }

        @Override
        public void onRequestStart(com.jalnetec.nb.NBRequest responses) {
        }

        @Override
        public void onRequestProgress(int progress, com.jalnetec.nb.NBRequest responses) {
        }

        @Override
        public void onRequestComplete(com.jalnetec.nb.NBRequest responses) {
        }

        @Override
        public void onRequestCancelled(com.jalnetec.nb.NBRequest responses) {
        }

        @Override
        public void onRequestError(NBException exception, com.jalnetec.nb.NBRequest responses) {
        }

        @Override
        public void onRequestTimedOut(com.jalnetec.nb.NBRequest responses) {
        }

        @Override
        public void onResult(RouteSegmentList result, SearchRequest6 request) {
            this.processSearchResults(result);
        }
    }

    /**
     * Creates a navigation controller.
     */
    public NavController(com.jalnetec.nb.LogBase navEngine, NavigationConfig settings,
                         com.jalnetec.nb.data.DataFile[] routes,
                         ListResultListener options, ResultCollector tripMonitor, MapLayerListener request) {
        // The caller's settings replace the default instance read during field initialization, but
        // the event handler has already taken its two flags from that default.
        this.navEngine = navEngine;
        this.settings = settings;
        this.routeRequestContext = request;
        this.defaultOptions = options;
        this.tripMonitor = tripMonitor;
        this.routes = routes;
        this.routeRequestState = new com.jalnetec.nb.navigation.internal.NavDataSources(routes);
        // Set before initProcessors, which passes this keyword table to processors 0 and 6.
        this.routeOptions = routeRequestState.getVoicePropertiesSet().getDefaultKeywords();
        this.initProcessors();
        // Registers the event handler right away, so refresh and state callbacks can arrive before
        // any session has been started with addPoint.
        this.startListening();
        dispatcher.start();

        // The property is a number of seconds that is doubled. Example: "30" gives 30 * 2 * 1000 =
        // 60000 ms. An empty or non-numeric value uses the 60000 ms default.
        String temp = InternalManager.getInstance().getTransportInfo().getProperty("req_timeout");
        if (StringUtils2.stringEmpty(temp)) {
            requestTimeoutMs = DEFAULT_REQUEST_TIMEOUT_MS;
        } else {
            try {
                requestTimeoutMs = Integer.parseInt(temp) * 2 * 1000;
            } catch (NumberFormatException e) {
                requestTimeoutMs = DEFAULT_REQUEST_TIMEOUT_MS;
            }
        }
    }

    /**
     * Delegates to the announcement processor to check upcoming events.
     */
    @Override
    public void stop() {
        if (destroyed) {
            throw new IllegalStateException("Destroyed instance");
        }

        ((AnnouncementProcessor) processors[6]).checkUpcomingEvents();
    }

    @Override
    public RouteTracker getLocationProcessor() {
        return (RouteTracker) (processors[2]);
    }

    @Override
    public TileCallback getTrafficProvider() {
        return trafficProvider;
    }

    @Override
    public boolean isActive() {
        return timedOut;
    }

    /**
     * Cancels a pending route options change request.
     */
    @Override
    public void cancelRouteOptionsRequest() {
        if (null != routeChangeRequest) {
            routeChangeRequest.cancelRequest();
        }
    }

    /**
     * Returns the request object used for tile loading.
     *
     * @return AsyncRequest object
     */
    @Override
    public AsyncRequest getTileManager() {
        // Can be null before ensureTileManager has run.
        return tileManager;
    }

    public RouteRequest4 getRouteHandler() {
        return routeHandler;
    }

    @Override
    public NavigationSegmentProvider getState() {
        return routeRequestState;
    }

    @Override
    public NavigationConfig getSettings() {
        return settings;
    }

    @Override
    public com.jalnetec.nb.navigation.internal.NavStateHolder getNavState() {
        return navStateHolder;
    }

    @Override
    public LocationDataStore getNavListener() {
        return navListener;
    }

    /**
     * Compares the line-of-sight distance from the fix to endPos with arrivingRange, inclusive,
     * and logs the outcome before returning it.
     */
    private boolean isWithinArrivalRadius(LocationFix fix, com.jalnetec.nb.data.GeoPoint endPos, double arrivingRange) {
        double currDistToDest = GeoUtils.losDistance(fix.getLatitude(), fix.getLongitude(),
                endPos.getLatitude(), endPos.getLongitude(), null);

        if (LogFlags.DEBUG) {
            DebugLog3.debug("In arrival radius=" + (currDistToDest <= arrivingRange)
                    + " arrivingRange=" + arrivingRange
                    + ", currDistToDest=" + currDistToDest);
        }

        if (LogFlags.networkEnabled) NavLogger.logMessage("In destradius:" + ((currDistToDest <= arrivingRange) ? "T" : "F"));
		return (currDistToDest <= arrivingRange);
    }

    /**
     * Returns false when no route handler exists. Otherwise it takes a point and a radius from the
     * route's extent accessors and tests whether the fix lies within that radius, inclusive.
     */
    private boolean isInStartupRegion(LocationFix fix, com.jalnetec.nb.navigation.internal.NavRoute info) {
        if (routeHandler == null)
            return false;

        double startLat = info.getExtentMinLon();
        double startLon = info.getExtentMaxLon();
        double startupRadius = info.getExtentMinLat();
        double currDistToRoute = GeoUtils.losDistance(fix.getLatitude(), fix.getLongitude(), startLat, startLon, null);

        if (LogFlags.DEBUG) {
            DebugLog3.debug("In startup radius=" + (currDistToRoute <= startupRadius)
                    + " startup radius=" + startupRadius
                    + ", current radius=" + currDistToRoute);
        }

        if (LogFlags.networkEnabled) NavLogger.logMessage("In Startupradius:" + ((currDistToRoute <= startupRadius) ? "T" : "F"));
        return (currDistToRoute <= startupRadius);
    }

    /**
     * Starts at index 1 because addRoute has already run processor 0 for this fix before it
     * derived the status.
     */
    private void runInformationProcessors(com.jalnetec.nb.navigation.internal.NavContext ctx) throws NBException {
        int i, nProcessors;

        nProcessors = processors.length;
        DebugLog3.debug("runInformationProcessors:" + nProcessors);
        // Each processor gets lastPosition, which addRoute set to the current fix before this
        // runs.
        for (i = 1; i < nProcessors; i++) {
            processors[i].process(lastPosition, ctx, tripMonitor);
        }
    }

    /**
     * Removes at most one via point per fix, the first one in list order that lies within the
     * detection threshold, and reports it to the trip monitor.
     */
    private void checkViaPoints(LocationFix fix, com.jalnetec.nb.navigation.internal.NavContext ctx) throws NBException {
        if (ctx == null ||
                ctx.getRoute() == null ||
                ctx.getRoute().getViaPoints() == null) {
            return;
        }

        List<com.jalnetec.nb.data.Place2> viaPoints = ctx.getRoute().getViaPoints();

        for (int i = 0; i < viaPoints.size(); i++) {
            double distanceTo = GeoUtils.losDistance(fix.getLatitude(), fix.getLongitude(),
                    viaPoints.get(i).getLocation().getLatitude(),
                    viaPoints.get(i).getLocation().getLongitude(), new double[1]);

            // Removing the element changes the indices of the rest, which is why the loop breaks
            // right after; a second point within range is handled on a later fix.
            if (distanceTo <= settings.getViaPointDetectionThreshold()) {
                com.jalnetec.nb.data.Place2 p = viaPoints.remove(i);
                if (tripMonitor != null) {
                    tripMonitor.onError(p);
                }
                break;
            }
        }
    }

    /**
     * Reads the last slot, which holds the oldest of the recorded route starts. It returns true
     * only when the history is full and that oldest start is still inside the window. Example:
     * size 3, window 60, starts at 100, 130 and 150 s, now 155 s: 155 - 100 = 55 <= 60, so true.
     */
    private boolean hasRecentFix(com.jalnetec.nb.navigation.internal.NavigationStatus lfix) {
        long currentTime = System.currentTimeMillis() / 1000;
        int sz = settings.getHistorySize();

        if (positionTimestamps == null ||
                sz == 0 ||
                (sz > 0 && positionTimestamps[sz - 1] == 0) ||
                currentTime - positionTimestamps[sz - 1] > settings.getHistoryWindow()) {
            return false;
        }

        return true;
    }

    /**
     * Runs on the first fix of a session, or when the status reports the trip ready. It resets all
     * processors and builds a new state holder; the first time it sets the status state to 1, and
     * on later rebuilds it sets the holder state to 5.
     */
    private void initTripState(com.jalnetec.nb.navigation.internal.NavContext ctx) {
        ctx.setActive(true);
        com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ctx.getStatus();
        if (!tripInitialized || lfix.isTripReady()) {
            DebugLog3.debug("initTripState uninitialized trip, reset processors");
            // Reset all processors.
            reset();
            createStateHolder(ctx);
            if (!tripInitialized) {
                lfix.setState((short) 1);
            } else {
                navStateHolder.setState((short) 5);
            }
            tripInitialized = true;
        }
    }

    /**
     * Replaces any earlier holder and registers all processors with the new one, in array order.
     */
    private void createStateHolder(com.jalnetec.nb.navigation.internal.NavContext ctx) {
        navStateHolder = new com.jalnetec.nb.navigation.internal.NavStateHolder(ctx);
        int length = processors.length;

        for (int i = 0; i < length; i++) {
            navStateHolder.addProcessor(processors[i]);
        }
    }

    /**
     * Returns the final maneuver of the route; the route must have at least one step, since an
     * empty route would ask for index -1.
     */
    private Maneuver getLastStep(ServiceRegistry trip) {
        int count = trip.getTrafficService().getSegmentCount();
        return trip.getTrafficService().getStep(count - 1);
    }

    /**
     * Off-route handling. It does nothing inside the startup region before the first route match,
     * or when the status state is 7 and the fix is inside the destination radius. Otherwise it may
     * refuse a new route by throwing, or start one with status 3, 4 or 5.
     */
    private void checkRecalc(LocationFix fix, com.jalnetec.nb.navigation.internal.NavContext ctx) throws NBException {
        double arrivalRadius;
        boolean arriving = false;
        com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ctx.getStatus();

        // Returns before any recalculation logic whenever isReroutingEnabled is true.
        if (settings.isReroutingEnabled()) {
            return;
        }

        DebugLog3.debug("Processing recalc");
        // Neither in startup region
        if (!lfix.isInitialRouteMatch() && isInStartupRegion(fix, (com.jalnetec.nb.navigation.internal.NavRoute) ctx.getRoute())) {
            DebugLog3.debug("In startup region, ignoring recalc");
            return;

            // Not the destination region
        } else if (!(lfix.getState() == 7 &&
                this.isWithinArrivalRadius(fix, ctx.getRoute().getCenter().getLocation(), ((com.jalnetec.nb.navigation.internal.NavRoute) ctx.getRoute()).getExtentMaxLat()))) {
            // Keeps status 5 when the current state is 5 and uses 4 in every other case; arriving
            // near the last maneuver's end overrides both with 3.
            int nextRouteStatus = (lfix.getState() == 5) ? 5 : 4;

            // Get this info from the last Maneuver event
            Maneuver routeEvent = getLastStep(ctx);
            com.jalnetec.nb.data.GeoPoint2 endLoc = routeEvent.getEndLocation();
            double distanceToEnd = GeoUtils.losDistance(endLoc.lat, endLoc.lon,
                    fix.getLatitude(), fix.getLongitude(), null);
            arrivalRadius = settings.getArrivalRadius();

            // A roundabout as the last maneuver never counts as arriving, however close the fix
            // is.
            if (false == routeEvent.isRoundabout()) {
                arriving = (distanceToEnd < arrivalRadius);
            }

            // When not arriving and the history shows a full set of route starts inside the
            // window, it plays instruction 9 and throws error 3, which handleError turns into
            // state 10 with error code 0 instead of starting another route.
            if ((arriving == false) && (hasRecentFix(lfix) == true)) {
                ((AnnouncementProcessor) processors[6]).playInstruction((short) 9);
                throw new NBException(3);
            }

            // A route index other than -1 stops here, before any new route request is made.
            if (ctx.getStatus().getRouteIndex() != -1) {
                return;
            }

            // The prompt plays only when startRoute actually accepted the request and the
            // announcer is not suppressed: 8 when arriving, 7 otherwise.
            if (startRoute(arriving ? 3 : nextRouteStatus, fix, ctx)) {
                if (!ctx.getAnnouncer().isSuppressed()) {
                    short stringMask = arriving ? (short) 8 : (short) 7;
                    ((AnnouncementProcessor) processors[6]).playInstruction(stringMask);
                }
            }
        } else {
            DebugLog3.debug("In destination region, ignoring recalc");
        }
    }

    /**
     * Maps the status state and current command onto a holder state, which starts at 9. Example:
     * state 2, command type not 3, initial route matched gives 5; not yet matched gives 4.
     */
    private void updateNavStatus(LocationFix fix, com.jalnetec.nb.navigation.internal.NavContext ctx) {
        com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ctx.getStatus();
        RouteInfo2 routeInfo = ctx.getRoute();
        int state = lfix.getState();
        int navStat = 9;
        Announcer a = ctx.getAnnouncer();

        // Only these status states lead to the destination, on-route and 7 results; any other
        // state leaves 9, or gives 3 while a route request is in flight.
        if (state == 5 ||
                state == 4 ||
                state == 2 || state == 3 || state == 10 || state == 7) {

            // Destination: the command is of type 3 and its turn prompt has been played. The
            // announcer flags and tunnel fields are cleared so a following route starts fresh, and
            // the arrival is logged once before status 8.
            if (com.jalnetec.nb.navigation.internal.CommandKinds.getCommandType(lfix.getCommand()) == 3 &&
                    a.isTurnAnnounced()) {
                DebugLog3.debug("Destination detected");
                a.setTurnAnnounced(false);
                a.setPrepareAnnounced(false);
                a.setContinueAnnounced(false);
                lfix.setTunnelActive(false);
                lfix.setTunnelStartTime(0);
                lfix.setTunnelLat(0);
                lfix.setTunnelLon(0);
                lfix.setTunnelTimestamp(0);
                if (LogFlags.networkEnabled) ConfigLog.writeNavSessionEnd((int) sessionStartTime);

                // Log analytics to indicate arrival.
                if (InternalManager.getInstance().getSettings().isEnabled(14)) {
                    if (routeHandler != null && routeHandler.getPreviousRoute() != null) {
                        InvocationContext2 context = routeHandler.getRouteParams().getRoutePlanner();
                        AnalyticsLogger.logMeasuredAction(routeHandler.getPreviousRoute().getRouteID(),
                                "arrived",
                                        (int)lfix.getElapsedTime(),
                                        (float)lfix.getDestinationDistance(),
                                        (float)lfix.getDestinationTime(),
                                        context, lfix.getPrimaryFix());

                        // Uses the request's origin location when present and otherwise wraps the
                        // destination in a new result with 0.0, so dest is never null when logged.
                        com.jalnetec.nb.data.SearchResult dest = ctx.getRouteRequest().getOriginLocation();
                        if (null == dest) {
                            dest = new com.jalnetec.nb.data.SearchResult(ctx.getRouteRequest().getDestination(), 0.0);
                        }

                        AnalyticsLogger.logRawData(dest, routeHandler.getPreviousRoute().getRouteID());
                        if (null != dest) {
                            AnalyticsLogger.logAction((byte) 19, dest, true);
                        }
                    }
                }
                navStat = 8;
            } else if (state != 7 &&
                    (com.jalnetec.nb.navigation.internal.CommandKinds.getCommandType(lfix.getCommand()) != 3 || lfix.getAnnounceStage() != 4)) {
                // Before the initial route match the status is 4; after it, 5.
                if (!lfix.isInitialRouteMatch()) {
                    navStat = 4;
                } else if (state != 7) {
                    navStat = 5;
                }
            } else {
                navStat = 7;
            }
        } else {
            // The route error check below only logs; navStat stays 9 in that case and whenever no
            // request is in progress.
            if (routeHandler.isRequestInProgress()) {
                navStat = 3;
            } else if (routeInfo.getRouteError() == 3000 ||
                    routeInfo.getRouteError() == 3008) {
                DebugLog3.info("Setting nav status to STATUS_ERROR");
            }
        }

        navStateHolder.setState((short) navStat);
    }

    /**
     * Error 3 is not stored as an error: the code is cleared and state 10 set. Any other code is
     * copied to the status and state 9 set.
     */
    private void handleError(NBException err, com.jalnetec.nb.navigation.internal.NavContext ctx) {
        com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ctx.getStatus();
        int state;

        if (err.getErrorCode() == 3) {
            lfix.setErrorCode(0);
            state = 10;
        } else {
            lfix.setErrorCode(err.getErrorCode());
            state = 9;
        }

        navStateHolder.setState((short) state);
    }

    /**
     * Shifts every entry one slot towards the end, dropping the oldest, and puts the new time at
     * index 0. With a history size of 1 the single slot is simply overwritten. Example: [150, 130,
     * 100] plus 170 gives [170, 150, 130].
     */
    private void recordTimestamp(com.jalnetec.nb.navigation.internal.NavigationStatus lfix, long timeNow) {
        if (positionTimestamps == null) {
            return;
        }
        if (settings.getHistorySize() > 1) {
            for (int i = positionTimestamps.length - 1; i >= 1; i--) {
                positionTimestamps[i] = positionTimestamps[i - 1];
            }
        }
        positionTimestamps[0] = timeNow;
    }

    /**
     * Cancels the tasks queued for the previous fix, then queues the primary trip update and one
     * position task for each schedule entry, each after its own delay, so only the latest fix's
     * tasks stay pending.
     */
    private void scheduleTasks(ServiceRegistry ctx, ResultCollector listener) {
        if (null != pendingTask) {
            dispatcher.remove(pendingTask);
            pendingTask = null;
        }
        while (!pendingTasks.isEmpty()) {
            Task task = (Task) pendingTasks.elementAt(0);
            pendingTasks.removeElementAt(0);
            dispatcher.remove(task);
        }

        // The primary schedule must not be null, since its delay is read to queue the trip update.
        com.jalnetec.nb.data.NavPosition se = ctx.getDataCache().getPrimarySchedule();
        final TripUpdateTask tripUpdate = new TripUpdateTask(ctx, listener, se);
        pendingTask = new Task() {
            @Override
            public void execute() {
                tripUpdate.run();
            }
        };
        // The retry limit is set after the task object exists but before the dispatcher can run
        // it.
        tripUpdate.setLimit(settings.getRetryCount());
        dispatcher.submitDelayed(pendingTask, se.getDelay());

        Vector sched = ctx.getDataCache().getScheduleList();
        if (sched == null || sched.isEmpty()) {
            return;
        }

        // Each task is kept in pendingTasks so the next call can remove it from the dispatcher
        // even if it has not run yet.
        for (int i = 0; i < sched.size(); i++) {
            final com.jalnetec.nb.data.NavPosition ent = (com.jalnetec.nb.data.NavPosition) sched.elementAt(i);
            final PositionUpdateTask r = new PositionUpdateTask(ctx, listener, ent);
            Task task = new Task() {
                @Override
                public void execute() {
                    r.run();
                }
            };
            pendingTasks.addElement(task);
            dispatcher.submitDelayed(task, ent.getDelay());
        }
    }

    /**
     * Returns false without doing anything while a route request is in flight, or for a non-zero
     * status whose context the trip monitor does not hold. Otherwise it records the start time,
     * updates the status and fills the request, returning true.
     */
    private boolean startRoute(int status, LocationFix fix, com.jalnetec.nb.navigation.internal.NavContext ctx) throws NBException {
        if (routeHandler.isRequestInProgress()) {
            return false;
        }

        // Status 0 is a first route and skips the monitor check; any other status is a
        // recalculation and marks the handler as such.
        if (status != 0) {
            if (tripMonitor.containsItem(ctx) == false) {
                return false;
            }

            routeHandler.setRecalculate(true);
        }

        // Store current coordinates
        com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ctx.getStatus();
        // Seconds, the same unit hasRecentFix uses when it compares against the history window.
        recordTimestamp(lfix, System.currentTimeMillis() / 1000);
        lfix.setCurrentFix(fix);
        lfix.setResetPending(false);
        lfix.setMinSpeed(settings.getMinSpeed());

        RouteRequest2 request = ctx.getRouteRequest();
        request.setStatus(status);
        request.setConstraints(ctx.getRoute());
        InvocationContext2 context = new InvocationContext2();
        context.setInputSource("");
        context.setInvocationMethod(RerouteReason.getReason(status));
        context.setScreenId("nav-screen");
        context.setSourceModule("navigation");
        request.setRoutePlanner(context);

        // The request is only handed to the route handler when rerouting is disabled or the status
        // is 6; in other cases it still returns true without sending anything.
        if (!settings.isReroutingEnabled() || (6 ==
                status)) {
            if ((status != 0) && (navStateHolder != null)) {
                navStateHolder.setState((short) 3);
            }

            routeHandler.setListener(request);
            if (navListener != null) {
                navListener.flush();
            }
        }
        return true;
    }

    /**
     * Hands the route index to the announcement processor; the context is cast, so announce's null
     * passes through to it unchecked here.
     */
    @Override
    public void setRouteIndex(int routeIndex, ServiceRegistry ctx) {
        if (destroyed) {
            throw new IllegalStateException("Destroyed instance");
        }

        ((AnnouncementProcessor) processors[6]).startAnnouncing(routeIndex, (com.jalnetec.nb.navigation.internal.NavContext) ctx);
    }

    /**
     * Builds a new route handler for each session, wired to the event handler so its state entries
     * reach onStateEnter; the search parameters kept here drive later corridor searches.
     */
    private void startRouteHandler(RouteRequest2 r) {
        // Must come first: the tile manager's payload is published to InternalManager on the next
        // line and set on every context later in addRoute.
        ensureTileManager();
        InternalManager.getInstance().setUserData(tileManager.getPayload());
        routeHandler = (com.jalnetec.nb.navigation.internal.RouteRequest2) RouteRequest4.create(defaultOptions, navEngine, settings,
                routeRequestState);
        routeHandler.setStateListener(eventHandler);

        if (r.getStatus() == 6) {
            routeHandler.setRecalculate(true);
        }

        searchParams = r.getSearchParams();
    }

    /**
     * Start a navigation session.
     *
     * @param request Input parameters
     * @throws IllegalStateException    if this instance was destroyed
     * @throws IllegalArgumentException if the request is null
     */
    @Override
    public void addPoint(RouteRequest2 request) {
    	DebugLog3.logLongMaskObject(1024L, "doNav begin");
        if (destroyed) {
            throw new IllegalStateException("Destroyed instance");
        }

        if (null == request) {
            throw new IllegalArgumentException("Input parameters error");
        }

        // Forces initTripState to reset processors and the state holder on the first fix of this
        // session.
        this.tripInitialized = false;
        this.startListening();

        // Seconds since the epoch, passed as an int to the session logs and kept for the final
        // status log in setRoute.
        sessionStartTime = System.currentTimeMillis() / 1000;
        AnalyticsLogger.startSession(sessionStartTime);
        if (LogFlags.networkEnabled) ConfigLog.writeNavSessionStart((int) sessionStartTime);
        resetTimestamps();

        request.setUseCachedResult(true);
        startRouteHandler(request);
        // Reads the first two entries of routes, so the array given to the constructor must hold
        // at least two.
        routeStatus = routeHandler.minCommandSetVersion(routes[0], routes[1]);
        request.getPreferences().setMinimumLevel(routeStatus);
        request.getPreferences().setBoolean(PreferenceStoreImpl.settingKey18, true);

        if (settings.isTransitEnabled() &&
                settings.isTransitFlag()) {
            ((AnnouncementProcessor) processors[6]).playInstruction((short) 15);
        }

        // Starts the route request; results arrive through the route handler's listener and state
        // callbacks, not through this method.
        routeHandler.setListener(request);

        if (navListener != null) {
            navListener.flush();
        }

        // Zero makes addRoute treat the first fix of the session as having no gap, so the tunnel
        // timeout cannot drop it.
        lastUpdateTime = 0;
    }

    @Override
    public void setAlertListener(DataSync handler) {
        // The handler must be a TileCallback or the cast throws ClassCastException.
        trafficProvider = (TileCallback) handler;
    }

    /**
     * Sets the traffic listener.
     *
     * @param listener traffic listener
     */
    @Override
    public void setDetourListener(ResultListener4 listener) {
        if (destroyed) {
            DebugLog3.warn("NavController already destroyed, ignoring setTrafficListener");
            throw new IllegalStateException("Destroyed instance");
        }

        // Index 1 always holds the traffic processor, so the cast matches initProcessors.
        TrafficProcessor processor = (TrafficProcessor) processors[1];
        if (processor != null) {
            processor.setListener(listener);
        }
    }

    /**
     * Sets the guidance listener and initializes it.
     *
     * @param listener navigation event listener
     */
    @Override
    public void setGuidanceListener(LocationDataStore listener) {
        // A null listener is ignored, so the current listener cannot be cleared here; initialize
        // runs once for each newly set listener.
        if (listener != navListener) {
            if (null != listener) {
                navListener = listener;
                navListener.initialize();
            }
        }
    }

    /**
     * Starts a route with the given status outside the fix-driven path and plays instruction 7
     * when it starts and the tile service is not suppressed; error 3 or any other NBException goes
     * to handleError instead of the caller.
     */
    @Override
    public boolean tryUpdate(int status, LocationFix fix, ServiceRegistry trip) {
        boolean started = false;

        try {
            started = startRoute(status, fix, (com.jalnetec.nb.navigation.internal.NavContext) trip);

            if (started && !trip.getTileService().isSuppressed()) {
                ((AnnouncementProcessor) processors[6]).playInstruction((short) 7);
            }
        } catch (NBException err) {
            handleError(err, (com.jalnetec.nb.navigation.internal.NavContext) trip);
        }

        // Clears the route-start history even when startRoute just recorded into it, so
        // hasRecentFix starts over after a manual update.
        resetTimestamps();
        return started;
    }

    @Override
    public void announce(int status) {
        // Passes a null context to the announcement processor with the status as its route index.
        setRouteIndex(status, null);
    }

    @Override
    public void removePoint(RouteRequest2 req) {
        // Same as addPointWithListener, but results go to the listener given at construction.
        this.addPointWithListener(req, defaultOptions);
    }

    /**
     * Starts a detour as a separate request with status 7, leaving the main route handler alone;
     * it needs constraints and a route context from the current route.
     */
    @Override
    public void addPointWithListener(RouteRequest2 request, ListResultListener listener) {
    	DebugLog3.logLongMaskObject(1024L, "doDetour begin");
        if (destroyed) {
            throw new IllegalStateException("Destroyed instance");
        }

        if ((null == request) || (request.getConstraints() == null) || (request.getRouteContext() == null)) {
            throw new IllegalArgumentException("Input parameters error or detour is not allowed if there is no current route information");
        }

        this.startListening();

        // A new request each call; an earlier detour still in flight is not cancelled here.
        detourRequest = (com.jalnetec.nb.navigation.internal.RouteRequest2) RouteRequest4.create(listener, navEngine, settings,
                routeRequestState);

        if (null != routeHandler) {
            // Carries over the main handler's previous trip, when there is a handler, so the
            // detour is built against it.
            detourRequest.setPreviousTrip(routeHandler.getPreviousTrip());
        }

        request.setStatus(7);
        detourRequest.setListener(request);
    }

    /**
     * Requests map tiles around the given position and updates the route tracker.
     *
     * @param center position to request tiles around
     * @param offset number of tiles to request on each side of the center tile
     */
    @Override
    public void addRestriction(LocationFix center, int offset) {
        int i, j, zoomLevel = 0;
        int xSide[] = {0}, ySide[] = {0};
        double mx[] = {0.0}, my[] = {0.0};

        if (settings.isLookupEnabled()) {
            AsyncRequest amr = ensureTileManager();
            RequestFactory4 factory = amr.getPayload();

            // Load map tiles around current position
            zoomLevel = settings.getSegmentLimit();
            GeoUtils.toMercator(center.getLatitude(), center.getLongitude(),
                    mx, my);
            // Converts the center to Mercator, then to the tile at the segment-limit zoom, whose x
            // and y land in xSide[0] and ySide[0].
            GeoUtils.latLonToTileAt(mx[0], my[0], zoomLevel, xSide, ySide, 0);

            // Build request for each tile within the offset of the center tile
            for (i = xSide[0] - offset; i <= xSide[0] + offset; i++) {
                // Requests a square of (2 * offset + 1) squared tiles. Example: center tile (100,
                // 200), offset 1 gives x 99..101 by y 199..201, nine tiles; offset 0 requests only
                // the center tile.
                for (j = ySide[0] - offset; j <= ySide[0] + offset; j++) {
                    factory.buildRequest(i, j, zoomLevel, true, 1);
                }
            }

            // A failure to start the request is logged and does not stop the tracker update below.
            try {
                amr.startRequest();
            } catch (Exception e) {
                DebugLog3.logException(e);
            }
        }

        // Independent of lookup: when the cache flag is set the route tracker gets the center
        // position even if no tiles were requested.
        if (settings.isCacheEnabledFlag()) {
            ((RouteTracker) processors[2]).setPosition(center.getLatitude(), center.getLongitude());
        }
    }

    /**
     * Updates the navigation state with a new position.
     *
     * @param fix  new position
     * @param trip current trip
     * @throws NBException           on navigation errors
     * @throws IllegalStateException if this instance was destroyed
     */
    @Override
    public void addRoute(LocationFix fix, ServiceRegistry trip) throws NBException {
        DebugLog3.debug("updatNav: position=" + fix);
        // Stamped before the destroyed check, so even a rejected fix gets the current time as its
        // fix age.
        fix.setFixAge(System.currentTimeMillis());
        if (destroyed) {
            DebugLog3.warn("NavController already destroyed, ignoring updateNav");
            throw new IllegalStateException("Destroyed instance");
        }

        // While the route handler reports itself active, fixes are dropped without being recorded
        // anywhere.
        if ((null != routeHandler) && routeHandler.isActive()) {
            DebugLog3.warn("Route handler in progress, ignoring updateNav");
            return;
        }

        if (trip == null || ((com.jalnetec.nb.navigation.internal.NavContext) trip).getStatus() == null) {
            DebugLog3.warn("Trip or Navigation State are not initialized, ignoring updateNav");
            return;
        }

        // Only a route error of exactly 3000 lets the update proceed; any other value drops the
        // fix.
        if (trip.getTrafficService().getRouteError() != 3000) {
            DebugLog3.warn("Trip contains route error, ignoring updateNav");
            return;
        }

        // For planner statuses 4, 5 and 6 the fix is stored as the last position and the status
        // marked stale, without running any processor.
        if (trip.getRoutePlanner().getStatus() == 4 ||
                trip.getRoutePlanner().getStatus() == 5 ||
                trip.getRoutePlanner().getStatus() == 6) {
            com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ((com.jalnetec.nb.navigation.internal.NavContext) trip).getStatus();
            lfix.setLastLat(fix.getLatitude());
            lfix.setLastLon(fix.getLongitude());
            lfix.setLastSpeed(fix.getSpeed());
            lfix.setLastFix(fix);
            lfix.markStale(true);
            return;
        }

        // Gap between this fix's update time and the previous one; the first fix after addPoint
        // gets 0. lastUpdateTime moves on before the tunnel checks, so the next gap is measured
        // from this fix even if it is dropped. Example: 1000 then 12500 gives 11500.
        long gpsTimeInternal = lastUpdateTime == 0 ? 0 : fix.getUpdateTime() - lastUpdateTime;
        lastUpdateTime = fix.getUpdateTime();

        // A maneuver index of 0 only looks up the current step, and a negative index looks up
        // neither.
        int pointIndex = ((com.jalnetec.nb.navigation.internal.NavContext) trip).getStatus().getCurrentManeuverIndex();
        Maneuver routeStepSecond = null;
        Maneuver routeStepFirst = null;
        if (pointIndex > 0) {
            routeStepSecond = trip.getTrafficService().getStep(pointIndex - 1);
        }
        if (pointIndex >= 0) {
            routeStepFirst = trip.getTrafficService().getStep(pointIndex);
        }
        // Tunnel filtering applies when the current or previous maneuver command starts with
        // "TE.".
        if ((null != routeStepSecond) && routeStepSecond.getCommand().startsWith("TE.") || (null != routeStepFirst) && routeStepFirst.getCommand().startsWith("TE.")) {
            // Example: a gap of 11500 exceeds 10000, so the fix is dropped; an altitude of 25 with
            // a gap of 800 is dropped by the next check.
            if (gpsTimeInternal > TUNNEL_GPS_TIMEOUT_MS) {
                DebugLog3.warn("It's long time can not receive GPS in tunnel");
                return;
            } else if (fix.getAltitude() < 0 || fix.getAltitude() > TUNNEL_MAX_ACCURACY) {
                DebugLog3.warn("It's not good GPS point in tunnel");
                return;
            }
        }

        long currentTime = System.currentTimeMillis();
        // Checking and setting updating in one synchronized block lets only one caller at a time
        // pass into the processing below.
        synchronized (this) {
            // Example: updating set at 10000 and now 15500 ms: 5500 > 5000, so the flag is cleared
            // and this fix goes ahead. Only unchecked exceptions skip the clearing at the end, so
            // this is what frees the next call in that case.
            if (updating && (0 != updateStartTime) && ((currentTime - updateStartTime) > STALE_UPDATE_TIMEOUT_MS)) {
                DebugLog3.warn("We are still in updating nav state but timeout expired.");
                updating = false;
            }

            // An overlapping fix is not processed; it is stored as the last position and the trip
            // monitor is told, so the newest location is not lost.
            if (updating) {
                DebugLog3.warn("We are still updating nav state for the previous GPS fix, ignoring updateNav");

                com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ((com.jalnetec.nb.navigation.internal.NavContext) trip).getStatus();
                lfix.setLastLat(fix.getLatitude());
                lfix.setLastLon(fix.getLongitude());
                lfix.setLastSpeed(fix.getSpeed());
                lfix.setLastFix(fix);

                tripMonitor.updateItem(trip);

                return;
            }

            updating = true;
            updateStartTime = currentTime;
        }

        DebugLog3.debug("ENTER updateNav, @" + currentTime);

        // Refreshes lastResumeTime, so each processed fix postpones the timeout that onRefresh
        // checks, and registers the handler again if the session was suspended.
        startListening();
        com.jalnetec.nb.navigation.internal.NavContext ctx = (com.jalnetec.nb.navigation.internal.NavContext) trip;

        // Must come before processor 0 runs, because on the first fix it resets the processors and
        // builds the state holder that updateNavStatus writes to.
        initTripState(ctx);
        ctx.getRouteRequest().setKeywordDescriptions(routeOptions);
        ctx.getRouteRequest().setCategory(settings.getNavMode());
        ctx.getRouteRequest().setFlag(settings.isGrayFlag());
        // tileManager must already exist, which addPoint ensures through startRouteHandler.
        ctx.setFactory(tileManager.getPayload());

        this.lastPosition = fix;

        try {
            // Processor 0 runs alone first so that updateNavStatus and the recalc check see the
            // position it has just computed.
            processors[0].process(fix, ctx, tripMonitor);
            updateNavStatus(fix, ctx);
            checkViaPoints(fix, ctx);

            com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ctx.getStatus();
            lfix.markStale(false);
            // Off-route handling runs when a recalculation is pending or the status state is 4; it
            // may start a new route or throw, and a throw skips the information processors.
            if (lfix.hasPendingRecalc() ||
                    lfix.getState() == 4) {
                DebugLog3.debug("Checking off route (recalc/startup)");
                checkRecalc(fix, ctx);
            }

            // Processors 1 to 7 are skipped for a fix that still leaves a recalculation pending.
            if (!lfix.hasPendingRecalc()) {
                runInformationProcessors(ctx);
                // The destination's turn prompt, played for this fix, finishes the route on it: at
                // the destination no further fix may come.
                if (com.jalnetec.nb.navigation.internal.CommandKinds.getCommandType(lfix.getCommand()) == 3
                        && ctx.getAnnouncer().isTurnAnnounced()) {
                    updateNavStatus(fix, ctx);
                }
            }
        } catch (NBException err) {
            handleError(err, ctx);
        }
        // Runs even after an error, so the context always gets the newest search results.
        ctx.setLocalSearchResult(localSearchResult);
        // Stored for onRefresh, which compares it with the distance at the last search.
        lastNavDistance = ctx.getStatus().getDestinationDistance();
        if (LogFlags.networkEnabled)
            ConfigLog.writeNavState(ctx.getStatus());
        // Runs after errors too, so delayed tasks are re-queued for every fix that got this far.
        scheduleTasks(ctx, tripMonitor);

        long newTime = System.currentTimeMillis();
        // lastReportTime starts at 0, so the first processed fix always writes a "navigating"
        // record; later ones write at most one per five minutes.
        if (newTime - lastReportTime > REPORT_INTERVAL_MS) {
            InvocationContext2 context = routeHandler.getRouteParams().getRoutePlanner();
            AnalyticsLogger.logMeasuredAction(ctx.getRoute().getRouteID(), "navigating",
                    (int)ctx.getStatus().getElapsedTime(),
                    (float)ctx.getStatus().getDestinationDistance(),
                    (float)ctx.getStatus().getDestinationTime(),
                    context, ctx.getStatus().getPrimaryFix());
            lastReportTime = newTime;
        }

        // Cleared only here, so a fix that returned early before the first synchronized block
        // never touches the flag.
        synchronized (this) {
            updating = false;
        }

        if (LogFlags.DEBUG) {
            long elapsed = System.currentTimeMillis();
            DebugLog3.debug(ctx.getStatus());
            DebugLog3.debug("LEAVE updateNav, @" + elapsed
                    + ", spent time=" + (elapsed - currentTime));
        }
    }

    /**
     * Starts a route-options change as its own request; the cached-result flag and the
     * options-change marker are both set before the request is handed over.
     */
    @Override
    public void removePointWithListener(RouteRequest2 request, ListResultListener listener) {
    	DebugLog3.logLongMaskObject(1024L, "doChangeRouteOptions begin");
        if (destroyed) {
            throw new IllegalStateException("Destroyed instance");
        }

        if ((null == request) || (null == listener)) {
            throw new IllegalArgumentException("Input parameters error or detour is not allowed if there is no current route information");
        }

        this.startListening();

        // A new request each call; cancelRouteOptionsRequest cancels only the latest one.
        routeChangeRequest = (com.jalnetec.nb.navigation.internal.RouteRequest2) RouteRequest4.create(listener, navEngine, settings,
                routeRequestState);
        request.setUseCachedResult(true);
        routeChangeRequest.setRouteOptionsChange(true);
        routeChangeRequest.setListener(request);
    }

    /**
     * True only while the initial route match has not happened yet and the fix lies inside the
     * startup region of the trip's route.
     */
    @Override
    public boolean tryRemove(LocationFix fix, ServiceRegistry trip) {
        com.jalnetec.nb.navigation.internal.NavigationStatus lfix = ((com.jalnetec.nb.navigation.internal.NavContext) trip).getStatus();

        if (lfix.isInitialRouteMatch()) {
            return false;
        }

        // Still within the startup region before startup has completed
        if (isInStartupRegion(fix, (com.jalnetec.nb.navigation.internal.NavRoute) trip.getTrafficService())) {
            return true;
        }

        return false;
    }

    @Override
    public void updatePoint(RouteRequest2 request) {
        // Same as removePointWithListener, but the default listener given at construction receives
        // the results.
        this.removePointWithListener(request, defaultOptions);
    }

    @Override
    public void cancelDetour() {
        // Cancels only the latest detour created by addPointWithListener; with none created it
        // does nothing.
        if (detourRequest != null) {
            detourRequest.cancelRequest();
        }
    }

    @Override
    public void cancelRequest() {

        if (routeHandler != null) {
            routeHandler.cancelRequest();
        }
    }

    /**
     * Destroys this controller and releases its resources.
     *
     * @param trip trip to destroy, may be null
     */
    @Override
    public void setRoute(ServiceRegistry trip) {
    	// Captured before suspend runs, for the final session log.
    	long startTime = sessionStartTime;
        this.destroyed = true;
        // Runs while navEngine and settings are still set, since suspend logs with the session's
        // start time.
        this.suspend();
        // Each processor is destroyed before the array is released; any public method that reads
        // processors after this would fail, which the destroyed checks above prevent.
        int length = processors.length;

        for (int i = 0; i < length; i++) {
            processors[i].destroy();
        }

        if (trip != null) ((com.jalnetec.nb.navigation.internal.NavContext) trip).destroy();
        this.routeRequestContext = null;
        if (routeRequestState != null) {
            routeRequestState.destroy();
            routeRequestState = null;
        }
        this.tripMonitor = null;
        navStateHolder = null;
        navEngine = null;
        settings = null;
        processors = null;
        routeHandler = null;
        detourRequest = null;
        routeChangeRequest = null;
        tileManager = null;
        // Clears the tile payload published by startRouteHandler, so InternalManager keeps no
        // reference to this session's tiles.
        InternalManager.getInstance().setUserData(null);
        com.jalnetec.nb.navigation.internal.RouteRequestBuilder.destroy();

        // Destroying the dispatcher drops any trip and position tasks still queued.
        if (dispatcher != null) {
            dispatcher.destroy();
            dispatcher = null;
        }
        // Cancels any point-of-interest search still running in the event handler.
        if (eventHandler != null) {
            eventHandler.destroy();
        }
        if (trafficProvider != null) {
            trafficProvider.clearData();
        }

        if (navListener != null) {
            navListener.flush();
        }

        if (LogFlags.networkEnabled) ConfigLog.writeNavSessionRecalcStatus((int) startTime, (byte) 3);
    }

    /**
     * Delegates to the announcement processor with code 20 and the given trip.
     */
    @Override
    public void appendRoute(ServiceRegistry trip) {
        if (destroyed) {
            throw new IllegalStateException("Destroyed instance");
        }

        ((AnnouncementProcessor) processors[6]).announceWithListener((short) 20, trip);
    }

    /**
     * Points both the main and the detour request at the given trip, when they exist, so later
     * recalculations build on it; it also resumes listening.
     */
    @Override
    public void removeRoute(ServiceRegistry trip) {
        startListening();

        if (null != routeHandler) {
            routeHandler.setPreviousTrip(trip);
        }

        if (null != detourRequest) {
            detourRequest.setPreviousTrip(trip);
        }
    }

    @Override
    public void setExtrapolationEnabled(boolean enabled) {
        // settings is null after setRoute, so this call is ignored on a destroyed instance.
        if (null != settings) {
            settings.setExtrapolationEnabled(enabled);
        }
    }

    /**
     * Stops listening for updates and cancels all pending requests.
     */
    @Override
    public void suspend() {
    	// Logs the suspend only when the session was running, so repeated suspends, or the one in
    	// setRoute after a timeout, write nothing more.
    	if (running && LogFlags.networkEnabled) {
            ConfigLog.writeNavSessionRecalcStatus((int) sessionStartTime, (byte) 1);
        }

        // Cleared before the requests are cancelled, so any handler callback arriving meanwhile
        // returns at once.
        running = false;
        this.cancelDetour();
        this.cancelRouteOptionsRequest();
        this.cancelRequest();
        InternalManager.getInstance().removeCallback(eventHandler);
        InternalManager.getInstance().getContext().removeListener(eventHandler);
    }

}
