/*
 * Runs one navigation session on top of a NavigationSession engine. A constructor stores the
 * destination and starts a one-shot startup timer. Position fixes from updatePosition are kept as
 * startup samples until a route request can be built, and later fixes are fed to the engine.
 * Engine callbacks for routes, navigation updates, traffic and announcements update cached lane,
 * speed-limit, road-sign, special-region and image state, then fan the changes out to registered
 * listeners. Most public operations and listener-list changes run on the context's task queue
 * through runOnTaskQueue, while listener callbacks go out through postToLooper. navController
 * exists only after startRouteRequest has run initNavController on that queue, so engine calls
 * made earlier are skipped or fail.
 */
package com.evridor.navigation.internal;

import android.content.Context;
import android.media.ToneGenerator;
import android.view.Display;
import android.view.WindowManager;

import com.evridor.common.DevToolsOptions;
import com.evridor.common.InvocationContext;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKException;
import com.evridor.common.LTKLooper;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Location;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.POI;
import com.evridor.common.data.Place;
import com.evridor.common.data.RouteOptions;
import com.evridor.common.data.TrafficEvent;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.SdkConfig;
import com.evridor.common.route.RouteInformation;
import com.evridor.common.traffic.TrafficInformation;
import com.evridor.common.util.LocationUtils;
import com.evridor.connector.dispatch.MainLoopPosting;
import com.evridor.navigation.Navigation;
import com.evridor.navigation.Preferences;
import com.evridor.navigation.data.AnnouncementInformation;
import com.evridor.navigation.data.RoadSignInformation;
import com.evridor.navigation.data.SpecialRegionInformation;
import com.evridor.navigation.data.SpeedLimitInformation;
import com.evridor.navigation.data.WayPoint;
import com.evridor.navigation.event.listeners.AnnouncementListener;
import com.evridor.navigation.event.listeners.EnhancedStartupListener;
import com.evridor.navigation.event.listeners.LaneGuidanceListener;
import com.evridor.navigation.event.listeners.NavigationUpdateListener;
import com.evridor.navigation.event.listeners.RoadSignListener;
import com.evridor.navigation.event.listeners.SessionListener;
import com.evridor.navigation.event.listeners.SpecialRegionListener;
import com.evridor.navigation.event.listeners.SpeedLimitListener;
import com.evridor.navigation.event.listeners.TrafficListener;
import com.evridor.navigation.model.listeners.ManeuverUpdateListener;
import com.evridor.navigation.model.listeners.NavEventListener;
import com.evridor.navigation.model.listeners.PositionUpdateListener;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.GpsFix;
import com.jalnetec.nb.data.NavPosition;
import com.jalnetec.nb.data.RouteRegion;
import com.jalnetec.nb.data.Place2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import evridor.sdk.AnalyticsLogger;
import evridor.sdk.AnnouncementSource;
import evridor.sdk.ApnNetworkProvider;
import evridor.sdk.DebugLog2;
import evridor.sdk.EnhancedDataManager;
import evridor.sdk.EnhancedDataManagerParameters;
import evridor.sdk.FixHistory;
import evridor.sdk.GeometryAccessor;
import evridor.sdk.InvocationContext2;
import evridor.sdk.ItemFilter;
import evridor.sdk.LaneGuidance;
import evridor.sdk.ListResultListener;
import evridor.sdk.LocationFix;
import evridor.sdk.MapLayerListener;
import evridor.sdk.NavLogger;
import evridor.sdk.NavTrafficInfo;
import evridor.sdk.NavigationConfig;
import evridor.sdk.NavigationSession;
import evridor.sdk.OverheadSign;
import evridor.sdk.PreferenceStoreImpl;
import evridor.sdk.ResourceLoader;
import evridor.sdk.ResultCollector;
import evridor.sdk.ResultList;
import evridor.sdk.ResultListener4;
import evridor.sdk.RouteInfo;
import evridor.sdk.RouteInfo2;
import evridor.sdk.RouteInfoImpl;
import evridor.sdk.RouteOptions2;
import evridor.sdk.RouteRequest2;
import evridor.sdk.Maneuver;
import evridor.sdk.ServiceRegistry;

/**
 * Called for all navigation related activities
 */
public class NavigationImpl extends Navigation {

	/**
	 * Cache size in bytes for navigation resources.
	 */
	private static final int sarCacheBytes = 1024 * 512;
	/**
	 * Cache size in bytes for navigation resources.
	 */
	private static final int specialCacheBytes = 1024 * 512;
    /**
     * Cache size in bytes for navigation resources.
     */
    private static final int speedCacheBytes = 1024 * 512;
    /**
     * Directories in the cache area used for navigation data
     */
    private static final String speedDir = "/SPEED";
    /**
     * Directories in the cache area used for navigation data
     */
    private static final String specialDir = "/SPECIAL";
    /**
     * Directories in the cache area used for navigation data
     */
    private static final String speedDirSuffix = "/SAR";
    /**
     * Directories in the cache area used for navigation data
     */
    private static final String tempDir = "/TEMP";

	/**
	 * Milliseconds. In the two-sample startup decision, an accurate second sample that arrives
	 * sooner than this after the first keeps both samples for the route request.
	 */
	private static final int enhancedStartupCheckMs = 5000;
	/**
	 * Milliseconds. This is the delay before checkStartupTimeout runs, the elapsed time it
	 * requires, and the sample gap at or above which a second startup sample always ends the wait.
	 */
	private static final int startupTimeoutMs = 15000;
	/**
	 * Bound compared with LocationFix.getAltitude() by isStartupCandidate and isAccurateEnough. A
	 * fix passes only when that value is strictly below 50, so 49.9 passes and 50 does not.
	 */
	private static final int accuracyThreshold = 50;
	
	/* Session status when no status is set */
	private static final int NO_STATUS = -1000;

	/**
	 * Prefix for the log lines written by updatePositionInternal.
	 */
	private static final String TAG = "NavigationImpl: ";
	
	/* Latest known position */
	private LocationFix currentPosition;
	/* Destination for a trip */
	private Place destination;
	/* Current route requested from the service */
	private volatile ServiceRegistry currentRoute;
	/* Registered Session Listeners */
	private final List<SessionListener> sessionListeners = new ArrayList<SessionListener>();
	/* Registered Traffic Event Listeners */
	private final List<TrafficListener> trafficListeners = new ArrayList<TrafficListener>();
	/* Registered Navigation Update Listeners */
	private final List<NavigationUpdateListener> navigationUpdateListeners = new ArrayList<NavigationUpdateListener>();
	/* Register Lane Guidance Listeners */
	private final List<LaneGuidanceListener> laneGuidanceListeners = new ArrayList<LaneGuidanceListener>();
	/* Register RoadSign related Listeners */
	private final List<RoadSignListener> roadSignListeners = new ArrayList<RoadSignListener>();
	/* Register Speed Limit related Listeners */
	private final List<SpeedLimitListener> speedLimitListeners = new ArrayList<SpeedLimitListener>();
	/* Register Special Region related Listeners */
	private final List<SpecialRegionListener> specialRegionListeners = new ArrayList<SpecialRegionListener>();
	/* Register Maneuver Update related Listeners */
	private final List<ManeuverUpdateListener> maneuverUpdateListeners = new ArrayList<ManeuverUpdateListener>();
	/* Register EnhancedStartupListeners */
	private final List<EnhancedStartupListener> enhancedStartupListeners = new CopyOnWriteArrayList<EnhancedStartupListener>();
	/* Register Position Update Listener */
	private final List<PositionUpdateListener> positionUpdateListeners = new ArrayList<PositionUpdateListener>();
	/* Register NavEvent Listener */
	private final List<NavEventListener> navEventListeners = new ArrayList<NavEventListener>();
	/* Register Announcement Listener */
	private final List<AnnouncementListener> announcementListeners = new ArrayList<AnnouncementListener>();
	/* Mapping of Route Information objects to route objects */
	private final HashMap<RouteInformation, ServiceRegistry> routeToInfo = new HashMap<RouteInformation, ServiceRegistry>();
	/* Navigation preferences */
	private Preferences preferences;
	/* Current Session Status for the Navigation Session */
	private int sessionStatus = 0;
	/* last maneuver index received for notifying maneuver list change */
	private int lastManeuverIndex = -1;
	/* Session is paused */
	private volatile boolean paused = false;
	/* Instance for Navigation Session */
	private NavigationSession navController;
	/* Enhanced data manager for navigation */
	private EnhancedDataManager navResources;
	/* LTKContext */
	private LTKContext ltkContext;
	/* Task queue */
	private LogBase taskQueue;
	/* Turn Manuever identifier */
	private String turnImageTtf;
	/* Stack Turn Image identifier */
	private String stackTurnImageTtf;
	/* Given waypoints on which we initiate a multi-stop request */
	private List<WayPoint> wayPoints = new ArrayList<WayPoint>();
	/* Special Region Information */
	private SpecialRegionInformationImpl specialRegionInfo;
	/* LaneInformationImpl instance */
	private LaneInformationImpl laneInfo;
	/* Road Sign Information */
	private RoadSignInformation roadSignInfo;
	/* Speed Information */
	private SpeedLimitInformationImpl speedLimitInfo;
	/* Special Region identifier */
	private final List<RouteRegion> specialRegions = new ArrayList<RouteRegion>();
	/* User may stop the session */
	private volatile boolean stopped = false;
	/* Traffic Information */
	private TrafficInformation trafficInfo;
	/* Traffic Evnet */
	private TrafficEvent trafficEvent;
	/* Route planning was started by the application */
	private boolean planningRoute = false;
	/**
	 * Set by setActiveRoute. While planning, updatePositionInternal drops fixes until it is true.
	 * In route mode, buildTripFromPositions turns off its optional data only while it is false.
	 */
	private boolean activeRouteSet = false;
	private POI poi;
	// Index 0 holds the first startup sample, index 1 the second one.
	private TimedPosition[] startupSamples = new TimedPosition[2];
	/**
	 * Result of isStartupCandidate for the first startup sample. When true, the session starts
	 * without waiting for a second sample.
	 */
	private boolean firstSampleValid = false;
	/**
	 * Result of isAccurateEnough for the most recent second startup sample. Each new second sample
	 * overwrites it.
	 */
	private boolean secondSampleValid = false;
	/**
	 * Gap in milliseconds between the two startup sample timestamps. It is recomputed whenever
	 * both slots are filled.
	 */
	private long sampleInterval = 0;
	// Indicates if enhanced startup is active.
	private boolean inEnhancedStartup = false;
	/**
	 * Makes updatePositionInternal call navController.appendRoute only once, on the first fix that
	 * reaches the feeding stage during enhanced startup.
	 */
	private boolean startupRouteNotified = false;
	/**
	 * Reset by startSession. checkStartupTimeout measures elapsed startup time from it, so a
	 * session created at time T is checked no earlier than T plus startupTimeoutMs.
	 */
	private long creationTime = System.currentTimeMillis();
	/**
	 * Last point produced by the GPS simulation. Each simulation step asks the route's traffic
	 * service for the next point starting from it, and it is null before the first step.
	 */
	private com.jalnetec.nb.data.NavPosition simulatedPosition;
	/**
	 * True while the simulation timer chain is running. It is cleared by stopSession, or when the
	 * route returns no next point; the chain then stops at its next step.
	 */
	private boolean gpsSimulating = false;
	/**
	 * Wall-clock time of the last notifyEnterStartup, or 0 after an exit has been reported.
	 * notifyExitStartup measures its minimum window from this value.
	 */
	private long startupEnterTime = 0L;
	/**
	 * Minimum time in milliseconds between reporting entry to and exit from enhanced startup.
	 */
	private final long startupWindowMs = 5000;
	/**
	 * Options used for every request this session builds unless a call passes its own. The
	 * waypoint constructor takes them from the destination waypoint.
	 */
	private final RouteOptions routeOptions;
	/**
	 * Optional caller context. When it is set, buildTripFromPositions copies it into the request's
	 * route planner.
	 */
	private InvocationContext invocationContext;
    
	/**
	 * Delegates to the Place constructor, which uses default options and preferences, then keeps
	 * the POI.
	 */
	public NavigationImpl(final LTKContext ltkContext, final POI poi) {
		this(ltkContext, poi.getPlace());
		this.poi = poi;
	}

	/**
	 * Same as the five-argument form with no invocation context.
	 */
	public NavigationImpl(final LTKContext ltkContext, final POI poi,
			final RouteOptions routeOptions, final Preferences preferences) {
		this(ltkContext, poi, routeOptions, preferences, null);
	}

	/**
	 * Uses the POI's place as the destination and then keeps the POI. The session is already
	 * started by the delegated constructor when the POI is stored.
	 */
	public NavigationImpl(final LTKContext ltkContext, final POI poi,
			final RouteOptions routeOptions, final Preferences preferences,
			final InvocationContext invocationContext) {
		this(ltkContext, poi.getPlace(), routeOptions, preferences,
				invocationContext);
		this.poi = poi;
	}

	/**
	 * Uses RouteOptions(0, 0, 7) and a fresh Preferences object. startSession then stores the
	 * context and schedules the startup check.
	 */
	public NavigationImpl(final LTKContext ltkContext, final Place destination) {
		planningRoute = false;
		activeRouteSet = false;
		this.routeOptions = new RouteOptions(0, 0, 7);
		this.startSession(ltkContext, destination, new Preferences());
	}

	public NavigationImpl(final LTKContext ltkContext,
			final Place destination, final RouteOptions routeOptions,
			final Preferences preferences) {
		this(ltkContext, destination, routeOptions, preferences, null);
	}

	/**
	 * Stores the options and context before startSession, so the startup timer never sees them
	 * unset.
	 */
	public NavigationImpl(final LTKContext ltkContext,
			final Place destination, final RouteOptions routeOptions,
			final Preferences preferences,
			final InvocationContext invocationContext) {
		planningRoute = false;
		activeRouteSet = false;
		this.routeOptions = routeOptions;
		this.invocationContext = invocationContext;
		this.startSession(ltkContext, destination, preferences);
	}

	/**
	 * Collects the leading waypoints that are not stop points, leaving out the last element, as
	 * intermediate stops. The element where the scan stops, either the first stop point or the
	 * last entry, becomes the destination and supplies the route options. Example: [A, B, S(stop),
	 * C] keeps A and B and routes to S, while [A, B, C] keeps A and B and routes to C. Null
	 * entries are skipped. With a null or empty list, no session starts and routeOptions stays
	 * null.
	 */
	public NavigationImpl(final LTKContext ltkContext,
			final List<WayPoint> invokeList, final Preferences preferences) {
		if ((invokeList != null) && invokeList.size() > 0) {
			WayPoint wp = null;

			for (int i = 0; i < invokeList.size(); i++) {
				wp = invokeList.get(i);

				if (wp != null) {
					if (!wp.getIsStopPoint()
							&& (i != (invokeList.size() - 1))) {
						wayPoints.add(wp);
					} else {
						break;
					}
				}
			}
			planningRoute = false;
			activeRouteSet = false;
			routeOptions = wp.getRouteOptions();
			this.startSession(ltkContext, wp.getPlace(), preferences);
		} else {
			routeOptions = null;
		}
	}

	/**
	 * Returns NOTIFY carrying the new identifier when it differs from stackTurnImageTtf, including
	 * a change to or from null, and records it. Otherwise it returns SAME. Example: "x" followed
	 * by "x" gives SAME, and "x" followed by null gives NOTIFY carrying null.
	 */
	private StackTurnImageState computeStackTurnImage(final String stackTurnImage) {
		StackTurnImageState stackTurnImageState = StackTurnImageState.SAME;
		if (((stackTurnImage != null) && !stackTurnImage.equals(stackTurnImageTtf))
				|| ((stackTurnImage == null) && (stackTurnImageTtf != null))) {
			stackTurnImageState = StackTurnImageState.NOTIFY;
			stackTurnImageTtf = stackTurnImage;
			// The identifier is stored on the shared enum constant. A runnable posted with it
			// therefore reads whatever value was stored last at the time it runs, not the value at
			// posting time.
			stackTurnImageState.stackImageTTF = stackTurnImageTtf;
		}
		return stackTurnImageState;
	}

	/**
	 * Compares the cached lane object with the new one by reference. A different object yields
	 * NOTIFY and a new wrapper, null yields DISABLE and clears laneInfo, and the same object
	 * yields SAME, so repeated updates with one LaneGuidance are not re-announced.
	 */
	private LaneInformationState updateLaneInformation(final LaneGuidance lanes) {
		LaneInformationState laneState = LaneInformationState.SAME_LANE_INFORMATION;
		final Object currentLaneInformation = laneInfo != null ? laneInfo.getInternalObject()
				: null;

		if (currentLaneInformation != lanes) {
			if (lanes != null) {
				laneInfo = new LaneInformationImpl(lanes);
				laneState = LaneInformationState.NOTIFY_LANE_INFORMATION;
			} else {
				laneInfo = null;
				laneState = LaneInformationState.DISABLE_LANE_INFORMATION;
			}
		}
		return laneState;
	}

	/**
	 * A sign is taken only on highway segments. A new sign, or one whose id does not equal the
	 * cached signInformation(), gives NOTIFY and replaces the cache. Losing the sign while one is
	 * cached gives DISABLE, and no sign with nothing cached gives SAME.
	 */
	private RoadSignState updateRoadSign(final RouteInfo route) {
		RoadSignState roadSignState = RoadSignState.SAME;
		final OverheadSign sign = route.isHighway() ? route.getGeometry()
				: null;

		if (sign != null) {
			if ((roadSignInfo == null)
					|| !roadSignInfo.signInformation().equals(
							sign.getId())) {
				roadSignState = RoadSignState.NOTIFY;
				roadSignInfo = new RoadSignInformationImpl(sign);
			}
		} else if (roadSignInfo != null) {
			roadSignState = RoadSignState.DISABLE;
			roadSignInfo = null;
		}
		return roadSignState;
	}

	/**
	 * Wraps a single fix in an array so detours and recalculations share the startup request
	 * builder.
	 */
	private RouteRequest2 buildTrip(final LocationFix location, RouteOptions routeOptions) {
		return buildTripFromPositions(new LocationFix[] { location }, routeOptions);
	}

	/**
	 * Assembles a RouteRequest2 from preferences, fixes, intermediate stops, destination, options,
	 * language, origin, constraints and invocation context. Transportation mode 3 is passed to
	 * buildRoutePreferences as the transit flag and mode 2 as the cycling flag. destination and
	 * ltkContext must already be set by startSession.
	 */
	private RouteRequest2 buildTripFromPositions(
			final LocationFix[] locations, RouteOptions routeOptions) {
		final PreferenceStoreImpl routePreferences = buildRoutePreferences(
				routeOptions.getTransportationMode() == 3,
				routeOptions.getTransportationMode() == 2);         
	     
	     // Enhanced startup marks the request with START_TO_NAVIGATE on top of the base preferences.
	     if (inEnhancedStartup == true) {
	        routePreferences.setBoolean(PreferenceStoreImpl.START_TO_NAVIGATE, true);
	     }

		// getInstance() is also used by initNavController, recalculate and startEnhancedRoute.
		// Settings written here and in configureRouteRequest therefore meet those calls' own
		// changes on the same object.
		final NavigationConfig requestConfig = NavigationConfig.getInstance();
		configureRouteRequest(requestConfig, routeOptions);

		// In route mode before an active route is chosen, the request turns off traffic
		// notification, realistic road signs, speed regions, lane and natural guidance, and SAR.
		// startEnhancedRoute turns them back on according to preferences once navigation begins on
		// the chosen route.
		if (isInRouteMode() && !activeRouteSet) {
			routePreferences.setBoolean(
					PreferenceStoreImpl.DISABLE_TRAFFIC_NOTIFICATION, true);
			routePreferences.setBoolean(
					PreferenceStoreImpl.WANT_REALISTIC_ROAD_SIGNS, false);
			routePreferences.setBoolean(
					PreferenceStoreImpl.WANT_SPEED_REGIONS, false);
			routePreferences.setBoolean(
					PreferenceStoreImpl.WANT_LANE_GUIDANCE, false);
			routePreferences.setBoolean(
					PreferenceStoreImpl.WANT_NATURAL_GUIDANCE, false);
			routePreferences.setBoolean(
					PreferenceStoreImpl.WANT_ENHANCED_NATURAL_GUIDANCE, false);
			routePreferences.setBoolean(
		         PreferenceStoreImpl.WANT_MAX_TURN_DISTANCE_FOR_STREET_COUNT, false);
			requestConfig.setSarEnabled(false);
		}

		// History size comes from the config just applied. The boolean argument is passed as
		// given.
		final FixHistory fixes = new FixHistory(
				requestConfig.getHistoryLimit(), true);

		// Null slots are skipped. A startup array with only its second slot filled therefore still
		// yields one fix.
		for (final LocationFix loc : locations) {
			if (loc != null)
				fixes.addFix(loc);
		}

		// Intermediate stops are the leading waypoints up to the first stop point. The waypoint
		// constructor has already excluded stop points, so normally every stored waypoint is used.
		final List<Place2> intermediateStops = new ArrayList<Place2>();

		if (wayPoints != null && wayPoints.size() > 0) {
			for(int j=0;j<wayPoints.size();j++){
				WayPoint wp = wayPoints.get(j);
				
				if (wp.getIsStopPoint()) {
					break;
				} else {
					intermediateStops.add((Place2)wp.getPlace().getInternalObject());
				}
			}	
		}

		// Uses the five-argument constructor only when there are intermediate stops, so plain
		// trips keep the shorter form.
		RouteRequest2 routeRequest2  = intermediateStops.size() == 0 ? new RouteRequest2(
				fixes,
				(Place2) destination.getInternalObject(),
				(RouteOptions2) routeOptions.getInternalObject(),
				routePreferences) : new RouteRequest2(fixes,
				(Place2) destination.getInternalObject(),
				(RouteOptions2) routeOptions.getInternalObject(),
				routePreferences, intermediateStops);

		// Set the Locale to be same in route request
		routeRequest2.setLanguage("en-US");

		// When the request has no origin, one named "origin" is built from the fixes: the second
		// slot when there are two and it is filled, otherwise the first. Example:
		// startRouteRequest's array {null, fixB} uses fixB, and {fixA, null} uses fixA.
		if (routeRequest2.getOrigin() == null)
		{
			GeoPoint geo = new GeoPoint();
			
			if (locations.length > 1) {
				if (locations[1] != null) {
					geo.setLatitude(locations[1].getLatitude());
					geo.setLongitude(locations[1].getLongitude());
				} else {
					geo.setLatitude(locations[0].getLatitude());
					geo.setLongitude(locations[0].getLongitude());
				}
			}
			else
			{
				geo.setLatitude(locations[0].getLatitude());
				geo.setLongitude(locations[0].getLongitude());
			}
			routeRequest2.setOrigin(new Place2("origin", geo));
		}
		// The context locale replaces the en-US default only when it is non-null and non-empty.
		if (ltkContext != null) {
			final NBIContextImpl NBIContext = (NBIContextImpl) (ltkContext.getInternalObject());
			final String language = NBIContext.getLocale();
			if ((language != null) && (language.length() != 0)) {
				routeRequest2.setLanguage(language);
			}
		}
		// When planning with a route already present, the new request carries that route's traffic
		// service as constraints.
		if (planningRoute && (currentRoute != null)
				&& (currentRoute.getTrafficService() != null)) {
			routeRequest2.setConstraints(currentRoute.getTrafficService());
		}

		// set LTKContext for invocation context
		if (invocationContext != null) {
			// Copies input source, invocation method and screen id, and tags the source module as
			// "navigation". The point is added only when it is present and reports isValid().
			final InvocationContext2 invocationContext2 = new InvocationContext2();
			invocationContext2.setInputSource(invocationContext.getInputSource());
			invocationContext2.setInvocationMethod(invocationContext
					.getInvocationMethod());
			invocationContext2.setScreenId(invocationContext.getScreenId());
			invocationContext2.setSourceModule("navigation");

			if ((invocationContext.getPoint() != null)
					&& invocationContext.getPoint().isValid()) {
				final evridor.sdk.GeoPoint gp = new evridor.sdk.GeoPoint();
				gp.setLatitude(invocationContext.getPoint().getLatitude());
				gp.setLongitude(invocationContext.getPoint().getLongitude());
				invocationContext2.setPoint(gp);
			}
			routeRequest2.setRoutePlanner(invocationContext2);
		}

		return routeRequest2;
	}

	/**
	 * Returns the first non-null maneuver at or after index, treating a negative index as 0, or
	 * null when index is not below the segment count. Example: with 5 segments and maneuvers 0 and
	 * 1 null, index -2 starts at 0 and returns maneuver 2, while index 7 returns null.
	 */
	public static Maneuver findRouteAt(final RouteInfo2 route, final int index) {
		final int num = route.getSegmentCount();
		Maneuver segment = null;

		if ((route.getSegmentCount() > index)) {
			int start = index;

			if (start < 0)
				start = 0;

			while (segment == null && start < num) {
				segment = route.getManeuver(start);
				++start;
			}
		}

		return segment;
	}

	/**
	 * Posts one runnable per navigation-update listener. Each runnable calls the listener's
	 * setters in a fixed order, then the image callbacks, which fire only for NOTIFY states, then
	 * updateManeuverList only when the list is non-null and non-empty.
	 */
	private void postNavigationUpdate(final int timeToDestination,
			final int timeDelay, final double distance, final String roadName,
			final String roadExitNumber, final String exitNumber,
			final String nextRoadName, final String nextExitNumber,
			final String maneuverName, final int maneuverTime,
			final int maneuverTimeDelay, final double maneuverDistance,
			final Coordinates nextManeuverPosition,
			final Coordinates maneuverPoint, final double speed,
			final int heading, final TurnImageState turnImageState,
			final StackTurnImageState stackTurnImageState,
			final ManeuverList maneuverList) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifyNavigationUpdateListeners");
		for (final NavigationUpdateListener listener : navigationUpdateListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifyNavigationUpdateListeners: "
							+ listener);
					listener.tripRemainingTime(timeToDestination);
					listener.tripRemainingDelay(timeDelay);
					listener.tripRemainingDistance(distance);
					listener.currentRoadName(roadName, roadExitNumber);
					listener.maneuverExitNumber(exitNumber);
					listener.nextRoadName(nextRoadName, nextExitNumber);
					listener.maneuverType(maneuverName);
					listener.maneuverRemainingTime(maneuverTime);
					listener.maneuverRemainingDelay(maneuverTimeDelay);
					listener.maneuverRemainingDistance(maneuverDistance);
					listener.positionUpdated(nextManeuverPosition, speed,
							heading);
					listener.maneuverPoint(maneuverPoint);

					turnImageState.notifyListener(listener);
					stackTurnImageState.notifyListener(listener);

					if (maneuverList != null
							&& maneuverList.getNumberOfManeuvers() > 0) {
						listener.updateManeuverList(maneuverList);
					}
				}

			});
		}
	}

	/**
	 * Must run before any runOnTaskQueue or postToLooper call, because both read ltkContext or
	 * taskQueue. It also restarts creationTime and schedules the one-shot startup check.
	 */
	private void startSession(final LTKContext ltkContext,
			final Place destination, final Preferences prefs) {
		this.destination = destination;
		this.ltkContext = ltkContext;
		preferences = prefs;

		final NBIContextImpl NBIContext = (NBIContextImpl) (ltkContext.getInternalObject());
		taskQueue = NBIContext.getTaskQueue();
		creationTime = System.currentTimeMillis();
		scheduleStartupCheck();
	}

	/**
	 * Posts the event mask and current information objects to each nav-event listener. The values
	 * are captured when posted, so later field changes do not alter what a queued runnable
	 * delivers.
	 */
	private void postNavEvent(final int eventmask, final LaneInformationImpl laneInformation,
			final RoadSignInformation roadSignInformation, final SpeedLimitInformation speedLimitInformation,
			final SpecialRegionInformation specialRegionInfo, final TrafficEvent trafficEvent,
			final TrafficInformation trafficInformation) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifyNavEventListeners");
		for (final NavEventListener listener : navEventListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifyNavEventListeners: "
							+ listener);
					listener.navEventListener(eventmask, laneInformation,
							roadSignInformation, speedLimitInformation,
							specialRegionInfo, trafficEvent, trafficInformation);
				}
			});
		}
		// Mark Traffic Listener changed call back as processed
		postToLooper(new Runnable() {
			  public void run() {
		            // Listeners already hold the captured value, so clearing the field only means
		            // later masks no longer set bit 1 until onSearchError stores new traffic
		            // information.
		            if (trafficInfo != null) {
		               trafficInfo = null;
		            }
			  }
		});
	}

	/**
	 * Delivers a route error to every session listener through the looper.
	 */
	private void postRouteError(final LTKException exception) {
		for (final SessionListener listener : sessionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.routeError(exception);
				}
			});
		}
	}

	/**
	 * Forwards the engine's request progress, given as a percentage, to every session listener.
	 */
	private void postRouteProgress(final int primaryProgress) {
		for (final SessionListener listener : sessionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.routeProgress(primaryProgress);
				}
			});
		}
	}

	/**
	 * routeType is chosen by the route listener: 1 for a recalculated route, 0 or 2 for a new
	 * route set depending on the multiple-routes preference, and 3 for a detour result.
	 */
	private void postRouteReceived(final int routeType,
			final RouteInformation[] routes) {
		for (final SessionListener listener : sessionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.routeReceived(routeType, routes);
				}
			});
		}
	}

	/**
	 * margin is 0 or 1, as chosen in onRequestStart from the route mode and the session status.
	 */
	private void postRouteRequested(final int margin) {
		for (final SessionListener listener : sessionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.routeRequested(margin);
				}
			});
		}
	}

	/**
	 * Reports a reached via point to navigation-update listeners, not to session listeners.
	 */
	private void postReachViaPoint(final Place via) {
		for (final NavigationUpdateListener listener : navigationUpdateListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.onReachViaPoint(via);
				}
			});
		}
	}

	/**
	 * A null announcement is posted as is when the announcement layer reports its state.
	 */
	private void postAnnouncement(final AnnouncementInformation announcement) {
		for (final AnnouncementListener listener : announcementListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.announce(announcement);
				}
			});
		}
	}

	/**
	 * Same rule as computeStackTurnImage, applied to turnImageTtf. Example: null followed by "t1"
	 * gives NOTIFY with "t1", and "t1" followed by "t1" gives SAME.
	 */
	private TurnImageState updateTurnImage(final String ttf) {
		TurnImageState turnImageState = TurnImageState.SAME;
		if (((ttf != null) && !ttf.equals(turnImageTtf))
				|| ((ttf == null) && (turnImageTtf != null))) {
			turnImageState = TurnImageState.NOTIFY;
			turnImageTtf = ttf;
			turnImageState.imageTTF = ttf;
		}
		return turnImageState;
	}

	/**
	 * Gives NOTIFY when the route is at a destination with a waypoint and the cached information
	 * came from a different waypoint object, compared by reference. It gives DISABLE when that
	 * condition no longer holds and information is cached, and SAME otherwise.
	 */
	private SpeedLimitInformationState updateSpeedLimit(final RouteInfo routeInfo) {
		SpeedLimitInformationState speedLimitState = SpeedLimitInformationState.SAME_LIMIT_INFORMATION;
		final SpeedLimitInformationImpl localSpeedLimitInfo = speedLimitInfo != null ? speedLimitInfo
				: null;

		if (routeInfo.isDestination() && (routeInfo.getWaypoint() != null)) {
			if ((localSpeedLimitInfo == null)
					|| (localSpeedLimitInfo.getSource() != routeInfo
							.getWaypoint())) {
				speedLimitInfo = new SpeedLimitInformationImpl(
						routeInfo);

				speedLimitState = SpeedLimitInformationState.NOTIFY_LIMIT_INFORMATION;
			}
		} else if (speedLimitInfo != null) {
			speedLimitInfo = null;
			speedLimitState = SpeedLimitInformationState.DISABLE_LIMIT_INFORMATION;
			if (SdkConfig.traceEnabled && (routeInfo != null)) {
				// Trace output rounds to at most three fraction digits, so a latitude of
				// 37.7749295 is logged as 37.775.
				final DecimalFormat format = new DecimalFormat();
				format.setMaximumFractionDigits(3);
				NavLogger.logMessage("DISABLE_LIMIT_INFORMATION");
				NavLogger.logMessage("current street: "
						+ routeInfo.getStreet());
				NavLogger.logMessage("lat: "
						+ format.format(routeInfo.getLatitude()) + " lon: "
						+ format.format(routeInfo.getLongitude()));
			}
		}
		return speedLimitState;
	}

	/**
	 * Builds a new GpsFix from the Location's fields for the engine. A null location returns null,
	 * and callers check for null before logging or storing.
	 */
	private static LocationFix convertLocation(
			final Location complatLocation) {
		final GpsFix phoneLocation = new GpsFix();

		if (complatLocation != null) {
			phoneLocation.setHeading(complatLocation.getHeading());
			phoneLocation.setAltitude(complatLocation.getHorizontalVelocity());
			phoneLocation.setTime(complatLocation.getGpsTime());
			phoneLocation.setLatitude(complatLocation.getLatitude());
			phoneLocation.setLongitude(complatLocation.getLongitude());
			phoneLocation.setQuality((int) complatLocation.getAltitude());
			phoneLocation.setVerticalAccuracy(complatLocation
					.getAccuracy());
		} else {
			return null;
		}

		return phoneLocation;
	}

	/**
	 * Loads the navres navigation config (pedestrian or not) and the distance resources, applies
	 * them, and then overwrites individual settings from the preferences and options. Both alert
	 * tones are fixed at 0, traffic is disabled, and the download id is -1.
	 */
	private void configureRouteRequest(final NavigationConfig requestConfig,
	      RouteOptions routeOptions) {
		NavConfigApplier.apply(requestConfig, 
				ResourceLoader.loadNavConfig(
						ltkContext,
						routeOptions.isPedestrian(),
						NBIContextImpl.ResSource.navres),
				ResourceLoader.loadDistance(ltkContext,
						NBIContextImpl.ResSource.navres));

		requestConfig.setSupportedPhoneticsFormats(preferences.getSupportedPhoneticsFormats());
		requestConfig.setNavTrafficFor(preferences.getNavTrafficFor());
		requestConfig.setPedestrian(routeOptions.isPedestrian());
	      requestConfig.setSarEnabled(true);
	      requestConfig.setOffRouteMode(preferences.getRecalcCriteria());
		requestConfig.setOffRouteIgnoreCount(preferences.getOffRouteIgnoreCount());

		requestConfig.setTrafficEnabled(false);

		/* SpeedLimitSign, CameraRegionAlerts */
		requestConfig.setSpeedLimitSignEnabled(preferences.isSpeedLimitSignEnabled());
		requestConfig.setSpeedingDisplayAlertEnabled(preferences.isSpeedingDisplayAlertEnabled());
		requestConfig.setSpeedingWarningLevel(preferences.getSpeedingWarningLevel());
		requestConfig.setSpeedLimitAlertEnabled(preferences.isSpeedLimitAlertEnabled());
		requestConfig.setSpeedLimitAlertTone(0);
		requestConfig.setSchoolZoneAlertEnabled(preferences.isSchoolZoneAlertEnabled());
		requestConfig.setSchoolZoneAlertTone(0);
		
		requestConfig.setPositionUpdateRate(preferences.getPositionUpdateRate());

		// METRIC sets metric, NON_METRIC sets neither flag, and any other measurement value
		// selects alternate units with metric off.
		if (preferences.getMeasurement() == LTKContext.Measurement.METRIC) {
			requestConfig.setMetric(true);
			requestConfig.setAlternateUnits(false);
		} else if (preferences.getMeasurement() == LTKContext.Measurement.NON_METRIC) {
			requestConfig.setMetric(false);
			requestConfig.setAlternateUnits(false);
		} else {
			requestConfig.setMetric(false);
			requestConfig.setAlternateUnits(true);
		}
		
		requestConfig.setNavigationEnabled(true);
		
	   requestConfig.setTrafficEnabled(false);

		requestConfig.setAvailableLocales(((NBIContextImpl) ltkContext.getInternalObject())
				.getAvailableLocales());
		requestConfig.setTrafficAnnouncements(preferences.isTrafficAnnouncementsEnabled());
		requestConfig.setMinSpeedExtrapolationThreshold(preferences
		        .getMinSpeedExtrapolationThreshold());
		requestConfig.setSpeedThresholdForGpsHeading(preferences
                .getSpeedThresholdForGpsHeading());
		requestConfig.setExtrapolateToNextManeuver(preferences
		         .getExtrapolateToNextManeuver());
		requestConfig.setDownloadId(-1);
	}

	/**
	 * Uses the context's LTKLooper when there is one and falls back to the MainLoopPosting
	 * singleton. Listener callbacks therefore never run on the caller's stack.
	 */
	private void postToLooper(final Runnable run) {
		LTKLooper looper = ((NBIContextImpl) (ltkContext.getInternalObject())).getLooper();
		if (looper != null) {
			looper.post(run);
		} else {
			MainLoopPosting.getInstance().post(run);
		}
	}

	/**
	 * With enhanced startup off, any first fix qualifies, and with no preferences none does.
	 * Otherwise the fix must reach the heading speed threshold and be below accuracyThreshold.
	 * Example: threshold 5, speed 8 and a value of 30 qualify, while speed 4 does not.
	 */
	private boolean isStartupCandidate(LocationFix firstFix) {
		boolean firstCandidate = true;
		if (preferences != null && preferences.isEnhancedStartup() == false) {
			firstCandidate = true;
		} else if (preferences == null) {
			firstCandidate = false;
		} else {
			firstCandidate = (firstFix.getSpeed() >= preferences.getSpeedThresholdForGpsHeading() &&
					firstFix.getAltitude() < accuracyThreshold);
		}
		return firstCandidate;
	}

	/**
	 * Tracks active regions in specialRegions and reports at most one change per update: the first
	 * newly seen item gives NOTIFY, and otherwise the first tracked region the filter no longer
	 * accepts gives DISABLE. Example: with none tracked and items [A, B], A is added. On the next
	 * update B is added. Later, if the filter rejects A, A is removed with DISABLE.
	 */
	private SpecialRegionInformationState updateSpecialRegion(final RouteInfo route) {
		SpecialRegionInformationState returnValue =  SpecialRegionInformationState.SAME_SPECIAL_INFORMATION;
		final ItemFilter maneuver = route.getManeuver();
		final boolean specialRegionSet = route.isSpecialRegionEnabled();

		if (specialRegionSet && (maneuver != null)
				&& (maneuver.getItems().size() > 0)) {
			if (specialRegions.size() == 0) {
				final RouteRegion currentRegion = (RouteRegion) maneuver
						.getItems().get(0);
				specialRegionInfo = new SpecialRegionInformationImpl(
						currentRegion);
				specialRegions.add(currentRegion);
				returnValue = SpecialRegionInformationState.NOTIFY_SPECIAL_INFORMATION;
			} else {
				for (int i = 0; i < maneuver.getItems().size(); i++) {
					final RouteRegion currentRegion = (RouteRegion) maneuver
							.getItems().get(i);
					if (!specialRegions.contains(currentRegion)) {
						specialRegionInfo = new SpecialRegionInformationImpl(currentRegion);
						specialRegions.add(currentRegion);
						returnValue = SpecialRegionInformationState.NOTIFY_SPECIAL_INFORMATION;
						return returnValue;
					}
				}
				// Runs only when every current item is already tracked. It removes the first
				// region the filter rejects and returns early, so several regions leave over
				// several updates.
				for (int i = 0; i < specialRegions.size(); i++) {
					final RouteRegion sRegion = specialRegions.get(i);
					if (!maneuver.accept(sRegion)) {
						specialRegionInfo = new SpecialRegionInformationImpl(sRegion);
						specialRegions.remove(i);
						returnValue = SpecialRegionInformationState.DISABLE_SPECIAL_INFORMATION;
						return returnValue;
					}
				}
				returnValue =  SpecialRegionInformationState.SAME_SPECIAL_INFORMATION;
			}
		} else { // Reset the Special Region Information
			// Removes only the first tracked region per update. Leaving three regions therefore
			// takes three updates, each reporting DISABLE with the region just removed.
			if (specialRegions.size() > 0) {
				final RouteRegion region = specialRegions.get(0);
				specialRegionInfo = new SpecialRegionInformationImpl(region);
				specialRegions.remove(0);
				returnValue =  SpecialRegionInformationState.DISABLE_SPECIAL_INFORMATION;
			} else {
				returnValue =  SpecialRegionInformationState.SAME_SPECIAL_INFORMATION;
			}
		}
		return returnValue;
	}

	/**
	 * Replays the cached lane state to one new listener: NOTIFY with laneInfo when present,
	 * otherwise DISABLE.
	 */
	private void notifyLaneGuidanceTo(final LaneGuidanceListener listener) {
		LaneInformationState laneInfoState = laneInfo != null ? LaneInformationState.NOTIFY_LANE_INFORMATION
				: LaneInformationState.DISABLE_LANE_INFORMATION;
		final LaneInformationState finalState = laneInfoState;
		final LaneInformationImpl localLaneInfo = laneInfo != null ? laneInfo
				: null;
		dispatchLaneGuidance(listener, localLaneInfo, finalState);
	}

	/**
	 * Replays the on-route or off-route state to a new listener, using the rule the engine's
	 * position callback applies. Nothing is sent before a route exists, or when the route is
	 * neither cached nor valid.
	 */
	private void notifySessionTo(final SessionListener listener) {
		// Validate current route is not null
		if (currentRoute == null) {
			return;
		}
		if (listener == null) {
			return;
		}

		final RouteInfo routeInfo = currentRoute.getMapService();

		postToLooper(new Runnable() {
			public void run() {
				DebugLog2.logInfo("NavigationImpl: notifySessionListener: "
						+ listener);
				if (!routeInfo.isCached() && routeInfo.isValid()) {
					listener.offroute();
				} else if (routeInfo.isCached()) {
					listener.onroute();
				}
			}
		});
	}

	/**
	 * Replays the cached traffic event and information to a new listener.
	 */
	private void notifyTrafficTo(final TrafficListener listener) {
		dispatchTraffic(listener, trafficEvent, trafficInfo);
	}

	/**
	 * A null event sends disableTrafficAlerted, while a null info sends nothing for traffic
	 * changes.
	 */
	private void dispatchTraffic(final TrafficListener listener,
			final TrafficEvent event, final TrafficInformation info) {
		postToLooper(new Runnable() {
			public void run() {
				DebugLog2.logInfo("NavigationImpl: notifyTrafficListener: "
						+ listener);
				if (event != null) {
					listener.trafficAlerted(event);
				} else {
					listener.disableTrafficAlerted();
				}
				if (info != null) {
					listener.trafficChanged(info);
				}
			}
		});
	}

	/**
	 * Delivers one lane state to one listener on the looper.
	 */
	private void dispatchLaneGuidance(final LaneGuidanceListener listener,
			final LaneInformationImpl info, final LaneInformationState state) {
		postToLooper(new Runnable() {
			public void run() {
				DebugLog2.logInfo("NavigationImpl: notifyLaneGuidanceListener: "
						+ listener);
				state.notifyListener(info, listener);
			}
		});
	}

	/**
	 * Delivers the speed-limit state computed by updateSpeedLimit to every registered listener.
	 * SAME results in no listener call.
	 */
	private void postSpeedLimit(final SpeedLimitInformationImpl speedInfo,
			final SpeedLimitInformationState check) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifySpeedLimitListeners");
		for (final SpeedLimitListener listener : speedLimitListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifySpeedLimitListeners: "
							+ listener);
					check.notifyListener(speedInfo, listener);
				}
			});
		}
	}

	/**
	 * Delivers the special-region state to every listener. DISABLE carries the region that was
	 * just removed.
	 */
	private void postSpecialRegion(
			final SpecialRegionInformationImpl specialInfo,
			final SpecialRegionInformationState check) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifySpecialRegionListeners");
		for (final SpecialRegionListener listener : specialRegionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifySpecialRegionListeners: "
							+ listener);
					check.notifyListener(specialInfo, listener);
				}
			});
		}
	}

	/**
	 * Delivers the lane state to every listener. The laneInfo parameter shadows the field with the
	 * value captured by the caller.
	 */
	private void postLaneGuidance(final LaneInformationImpl laneInfo,
			final LaneInformationState check) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifyLaneGuidanceListeners");
		for (final LaneGuidanceListener listener : laneGuidanceListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifyLaneGuidanceListeners: "
							+ listener);
					check.notifyListener(laneInfo, listener);
				}
			});
		}
	}

	/**
	 * Replays the cached road sign to a new listener: NOTIFY with the sign when cached, otherwise
	 * DISABLE with null.
	 */
	private void notifyRoadSignTo(final RoadSignListener listener) {
		final RoadSignState check = (roadSignInfo != null) ? RoadSignState.NOTIFY
				: RoadSignState.DISABLE;
		final RoadSignInformation roadSignInfo = check == RoadSignState.NOTIFY ? NavigationImpl.this.roadSignInfo
				: null;
		dispatchRoadSign(listener, roadSignInfo, check);
	}

	private void dispatchRoadSign(final RoadSignListener listener,
			final RoadSignInformation info, final RoadSignState check) {
		postToLooper(new Runnable() {
			public void run() {
				DebugLog2.logInfo("NavigationImpl: notifyRoadSignListener: "
						+ listener);
				check.notifyListener(info, listener);
			}
		});
	}

	/**
	 * Delivers the road-sign state to every listener. SAME results in no call.
	 */
	private void postRoadSign(final RoadSignInformation roadSign,
			final RoadSignState check) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifyRoadSignListeners");
		for (final RoadSignListener listener : roadSignListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifyRoadSignListeners: "
							+ listener);
					check.notifyListener(roadSign, listener);
				}
			});
		}
	}

	/**
	 * Used for extrapolated positions between full navigation updates. Only positionUpdated is
	 * called, so the other listener values stay as last reported.
	 */
	private void postSmmPosition(final Coordinates coordinates,
			final double speed, final int heading) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifySMMPositionListeners");
		for (final NavigationUpdateListener listener : navigationUpdateListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifySMMPositionListeners: "
							+ listener);
					listener.positionUpdated(coordinates, speed, heading);
				}
			});
		}
	}

	/**
	 * Sends position and timing values to position-update listeners. The caller passes
	 * currentRoadRemainingTime as timeDelay and timeRemaining as timestamp, in that order.
	 */
	private void postPositionUpdate(final int timeDelay, final double speedLimit,
			final int eta, final Coordinates coordinates, final double speed,
			final int heading, final int duration, final double distance,
			final int timestamp) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifyPositionUpdateListeners");
		for (final PositionUpdateListener listener : positionUpdateListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifyPositionUpdateListeners: "
							+ listener);
					listener.positionUpdateListener(timeDelay, speedLimit,
							eta, coordinates, speed, heading, duration,
							distance, timestamp);
				}
			});
		}
	}

	/**
	 * Posts one runnable per listener in the given list, all carrying the same captured values.
	 */
	private void dispatchManeuverUpdates(
			final List<ManeuverUpdateListener> listeners, final String roadName,
			final String city, final String exitNumber, final String maneuverPicture,
			final Coordinates position, final String startRoadName,
			final String startCity, final String startCountry, final String nextPicture,
			final ManeuverList maneuverList) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifyManeuverUpdateListeners");
		for (final ManeuverUpdateListener listener : listeners) {
			DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifyManeuverUpdateListener");
			postToLooper(new Runnable() {
				public void run() {

					DebugLog2.logInfo("NavigationImpl: notifyManeuverUpdateListeners: "
							+ listener);
					listener.maneuverUpdateListener(roadName, city, exitNumber,
							maneuverPicture, position, startRoadName,
							startCity, startCountry, nextPicture, maneuverList);
				}
			});
		}
	}

	/**
	 * Single-listener form of dispatchManeuverUpdates.
	 */
	private void dispatchManeuverUpdate(
			final ManeuverUpdateListener listener, final String roadName,
			final String city, final String exitNumber, final String maneuverPicture,
			final Coordinates position, final String startRoadName,
			final String startCity, final String startCountry, final String nextPicture,
			final ManeuverList maneuverList) {
		DebugLog2.logInfo("NavigationImpl: Posting main loop event to notifyManeuverUpdateListener");
		postToLooper(new Runnable() {
			public void run() {
				DebugLog2.logInfo("NavigationImpl: notifyManeuverUpdateListener: "
						+ listener);
				listener.maneuverUpdateListener(roadName, city, exitNumber,
						maneuverPicture, position, startRoadName, startCity,
						startCountry, nextPicture, maneuverList);
			}
		});
	}

	/**
	 * Wraps the new listener in a one-element list so the replay reuses the code that sends to all
	 * listeners.
	 */
	private void notifyManeuverUpdateTo(final ManeuverUpdateListener listener) {
		final List<ManeuverUpdateListener> listeners = new ArrayList<ManeuverUpdateListener>();
		listeners.add(listener);
		notifyManeuverListeners(listeners);
	}

	/**
	 * Builds maneuver details from the current route's map service and sends them with the cached
	 * turn and stack image identifiers. It returns without sending when there is no route or no
	 * listener. The exit number and coordinates come from the road info when it exists and are
	 * otherwise null and an empty Coordinates.
	 */
	private void notifyManeuverListeners(final List<ManeuverUpdateListener> listeners) {
		// Validate current route is not null
		if (currentRoute == null) {
			return;
		}
		if (listeners != null && !listeners.isEmpty()) {
			final RouteInfo routeInfo = currentRoute.getMapService();
			final double distanceToDest = routeInfo.getDistance();
			final String currentRoadName = routeInfo.getStreet();
			final String currentCity = routeInfo.getCity();
			String currentRoadExitNumber = null;
			final String currentRegion = routeInfo.getRegion();
			final String currentCountry = routeInfo.getCountry();
			Coordinates maneuverCoordinates = new Coordinates();
			if (routeInfo.getRoadInfo() != null) {
				if (routeInfo.getRoadInfo().getEndPoint() != null) {
					currentRoadExitNumber = routeInfo.getRoadInfo().getEndPoint()
							.getExitNumber();
				}
				final GeoPoint2 geo2 = routeInfo.getRoadInfo().getStartLocation();
				if (geo2 != null) {
					maneuverCoordinates = new Coordinates(geo2.lat, geo2.lon);
				}
			}
			final String nextRegion = routeInfo.getText();
			if (routeInfo.getHeading() == -999.0) {
				routeInfo.getPrimaryFix().getHeading();
			}
			// The upcoming list is cut at the remaining distance to the destination.
			final ManeuverList maneuverList = new RouteInfoImpl(currentRoute)
					.getUpcomingManeuverList(distanceToDest);
			dispatchManeuverUpdates(listeners, currentRoadName, currentCity,
					currentRoadExitNumber, turnImageTtf, maneuverCoordinates,
					nextRegion, currentRegion, currentCountry,
					stackTurnImageTtf, maneuverList);
		}
	}

	/**
	 * Replays the cached speed limit to a new listener: NOTIFY with it when present, otherwise
	 * DISABLE with null.
	 */
	private void notifySpeedLimitTo(final SpeedLimitListener listener) {
		final SpeedLimitInformationState check = (speedLimitInfo != null) ? SpeedLimitInformationState.NOTIFY_LIMIT_INFORMATION
				: SpeedLimitInformationState.DISABLE_LIMIT_INFORMATION;
		final SpeedLimitInformationState finalCheck = check;
		final SpeedLimitInformationImpl localSpeedLimit = check == SpeedLimitInformationState.NOTIFY_LIMIT_INFORMATION ? speedLimitInfo
				: null;

		dispatchSpeedLimit(listener, localSpeedLimit, finalCheck);
	}

	/**
	 * Delivers one speed-limit state to one listener on the looper.
	 */
	private void dispatchSpeedLimit(final SpeedLimitListener listener,
			final SpeedLimitInformationImpl info, final SpeedLimitInformationState check) {
		postToLooper(new Runnable() {
			public void run() {
				DebugLog2.logInfo("NavigationImpl: notifySpeedLimitListener: "
						+ listener);
				check.notifyListener(info, listener);
			}
		});
	}

	/**
	 * taskQueue is taken from the context in startSession. Every public mutation and engine call
	 * in this class is handed to it.
	 */
	private void runOnTaskQueue(final Runnable run) {
		taskQueue.post(run);
	}

	/**
	 * Sends a full snapshot of the current navigation state to one newly added listener, built
	 * like the engine's update callback but from the current route alone. Nothing is sent before a
	 * route exists.
	 */
	private void notifyNavigationUpdateTo(
			final NavigationUpdateListener listener) {
		// Validate current route is not null
		if (currentRoute == null) {
			return;
		}
		final RouteInfo routeInfo = currentRoute.getMapService();

		final int timeRemaining = (int) routeInfo.getTimestamp();
		final int timeDelay = (int) routeInfo.getDuration();
		final double distanceToDest = routeInfo.getDistance();
		final String currentRoadName = routeInfo.getStreet();
		final String currentCity = routeInfo.getCity();
		String currentRoadExitNumber = null;
		String currentRegion = routeInfo.getRegion();
		final String currentCountry = routeInfo.getCountry();

		// An empty or missing region falls back to the destination label from getPlaceLabel.
		if ((currentRegion == null) || currentRegion.equals("")) {
			currentRegion = getPlaceLabel();
		}
		int currentRoadRemainingTime;
		Coordinates ncc = new Coordinates();
		if (routeInfo.getRoadInfo() != null) {
			if (routeInfo.getRoadInfo().getEndPoint() != null) {
				currentRoadExitNumber = routeInfo.getRoadInfo().getEndPoint()
						.getExitNumber();
			}
			currentRoadRemainingTime = (int) routeInfo.getRoadInfo()
					.getTotalDelay();
			GeoPoint2 geo2 = routeInfo.getRoadInfo().getStartLocation();
			if (geo2 != null) {
				ncc = new Coordinates(geo2.lat, geo2.lon);
			}
		} else if (routeInfo.getAudio() != null) {
			currentRegion = routeInfo.getAudio().getPrimaryText();
			currentRoadRemainingTime = 0;
			currentRoadExitNumber = null;
		} else {
			currentRoadExitNumber = null;
			currentRoadRemainingTime = 0;
		}

		final String nextRegion = routeInfo.getText();
		final int nextRoadTimestamp = (int) routeInfo.getEta();
		final double speedLimit = routeInfo.getSpeedLimit();

		// A newly added listener always receives the current images
		final TurnImageState turnImageState = TurnImageState.NOTIFY;
		turnImageState.imageTTF = routeInfo.getPhone();
		final StackTurnImageState stackTurnImageState = StackTurnImageState.NOTIFY;
		stackTurnImageState.stackImageTTF = routeInfo.getUrl();

		final Coordinates coordinates = new Coordinates(
				routeInfo.getAltitude(), routeInfo.getAccuracy());
		final double speed = routeInfo.getSpeed();

		// When the route's heading equals -999, the primary fix's heading is used instead.
		final double currentHeading = routeInfo.getHeading();
		final double heading = currentHeading == -999.0 ? routeInfo.getPrimaryFix().getHeading()
				: currentHeading;

		final RouteInformation routeInformation = new RouteInfoImpl(
				currentRoute);
		// Passes the upcoming maneuver list when the route reports arrival and the full list
		// otherwise.
		dispatchNavigationUpdate(listener, timeRemaining,
				timeDelay, distanceToDest, currentRoadName,
				currentCity, currentRoadExitNumber, currentRegion, currentCountry,
				nextRegion, nextRoadTimestamp, currentRoadRemainingTime,
				speedLimit, coordinates, ncc, speed, (int) heading, 
				turnImageState, stackTurnImageState,
				routeInfo.isArrived() ? routeInformation.getUpcomingManeuverList(distanceToDest)
						: routeInformation.getManeuverList());

	}

	/**
	 * Single-listener form of postNavigationUpdate, with the same call order and the same rule for
	 * the empty maneuver list.
	 */
	private void dispatchNavigationUpdate(
			final NavigationUpdateListener listener, final int timeToDestination,
			final int timeDelay, final double distance, final String roadName,
			final String roadExitNumber, final String exitNumber,
			final String nextRoadName, final String nextExitNumber,
			final String maneuverName, final int maneuverTime,
			final int maneuverTimeDelay, final double maneuverDistance,
			final Coordinates nextManeuverPosition,
			final Coordinates maneuverPoint, final double speed,
			final int heading, final TurnImageState turnImageState,
			final StackTurnImageState stackTurnImageState,
			final ManeuverList maneuverList) {
		postToLooper(new Runnable() {
			public void run() {
				DebugLog2.logInfo("NavigationImpl: notifyNavigationUpdateListener: "
						+ listener);
				listener.tripRemainingTime(timeToDestination);
				listener.tripRemainingDelay(timeDelay);
				listener.tripRemainingDistance(distance);
				listener.currentRoadName(roadName, roadExitNumber);
				listener.maneuverExitNumber(exitNumber);
				listener.nextRoadName(nextRoadName, nextExitNumber);
				listener.maneuverType(maneuverName);
				listener.maneuverRemainingTime(maneuverTime);
				listener.maneuverRemainingDelay(maneuverTimeDelay);
				listener.maneuverRemainingDistance(maneuverDistance);
				listener.positionUpdated(nextManeuverPosition, speed, heading);
				listener.maneuverPoint(maneuverPoint);

				turnImageState.notifyListener(listener);
				stackTurnImageState.notifyListener(listener);

				if ((maneuverList != null)
						&& (maneuverList.getNumberOfManeuvers() > 0)) {
					listener.updateManeuverList(maneuverList);
				}
			}
		});
	}

	/**
	 * Build a list of Route Information objects based on routes
	 * 
	 * @param routes
	 * @return List of route objects
	 */
	private RouteInformation[] toRouteInformations(final Vector routes) {
		// Clearing first means only the routes from the latest result can be found by
		// setActiveRoute and announce.
		routeToInfo.clear();
		final RouteInformation[] res = new RouteInformation[routes.size()];

		for (int i = 0; i < res.length; i++) {
			final ServiceRegistry route = (ServiceRegistry) routes.elementAt(i);
			res[i] = new RouteInfoImpl(route);
			routeToInfo.put(res[i], route);
		}
		return res;
	}

	/**
	 * Fired after a navigation update when the session status is 8.
	 */
	private void notifyRouteFinish() {
		for (final SessionListener listener : sessionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.routeFinish();
				}
			});
		}
	}

	/**
	 * Notify listener that application is currently on route
	 */
	private void notifyOnRoute() {
		for (final SessionListener listener : sessionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.onroute();
				}
			});
		}
	}

	/**
	 * Tells session listeners that a new route is being computed. Callers include recalculate,
	 * startEnhancedRoute and the status-3 branch of the state callback.
	 */
	private void notifyRouteUpdating() {
		for (final SessionListener listener : sessionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.routeUpdating();
				}
			});
		}
	}

	/**
	 * Notify listener that application is currently off route
	 */
	private void notifyOffRoute() {
		for (final SessionListener listener : sessionListeners) {
			postToLooper(new Runnable() {
				public void run() {
					listener.offroute();
				}
			});
		}
	}

	/**
	 * Notifies navigation update listeners of the upcoming maneuver list.
	 */
	private void notifyManeuverListUpdate() {
		// Validate current route is not null
		if (currentRoute == null) {
			return;
		}

		// Sends the upcoming maneuver list to navigation-update listeners. It is used after a
		// traffic change, when the route itself may not have advanced.
		final double distanceToDest = currentRoute.getMapService().getDistance();
		final ManeuverList maneuverList = new RouteInfoImpl(currentRoute)
				.getUpcomingManeuverList(distanceToDest);

		for (final NavigationUpdateListener listener : navigationUpdateListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifyNavigationUpdateListeners: "
							+ listener);
					if ((maneuverList != null)
							&& (maneuverList.getNumberOfManeuvers() > 0)) {
						listener.updateManeuverList(maneuverList);
					}
				}
			});
		}

	}

	/**
	 * Builds the engine session with the task queue, the configured request settings,
	 * locale-specific voice resources, and three callback objects: route results, navigation
	 * updates and announcements. It then installs the traffic listener and starts the navigation
	 * resources. startRouteRequest calls it on the task queue before every new request it sends.
	 */
	private void initNavController() {
		final NBIContextImpl ContextImpl = (NBIContextImpl) this.ltkContext
				.getInternalObject();

		final NavigationConfig requestConfig = NavigationConfig.getInstance();
		configureRouteRequest(requestConfig, routeOptions);

		final boolean downloadableAudio = preferences
				.getDownloadableAudioEnabled();
		// Voice override is requested exactly when downloadable audio is disabled.
		final boolean overrideDownloadableVoice = downloadableAudio ? false
				: true;

		this.navController = NavigationSession
				.create(
						((NBIContextImpl) ltkContext.getInternalObject()).getTaskQueue(),
						requestConfig,
						ResourceLoader.loadVoiceResources(
								this.ltkContext,
								ContextImpl.getLocale(),
								this.routeOptions.getPronunStyle(),
								NBIContextImpl.ResSource.navres,
								overrideDownloadableVoice),
						new ListResultListener() {
							/**
							 * Called when a recalculated route has been processed
							 * 
							 * @param route
							 */
							public void onItemResult(final ServiceRegistry route) {
								// A recalculated route replaces currentRoute before it is reported
								// with type 1. The last position is then fed again so the new
								// route gets a position update at once.
								DebugLog2.logInfo("NavigationImpl: RouteListener.onRecalcProcessed");
								currentRoute = route;
								final Vector route1 = new Vector();
								route1.addElement(route);
								postRouteReceived(1,
										NavigationImpl.this
												.toRouteInformations(route1));

								feedPosition(currentPosition);
							}

							/**
							 * Called when route options are available for
							 * presentation to the user
							 * 
							 * @param changes
							 */
							public void onItemsAdded(final Vector changes) {
								DebugLog2.logInfo("NavigationImpl: RouteListener.onRouteProcessed");
								// Type 2 when multiple routes are enabled, otherwise 0.
								final int type = preferences
										.isMultipleRoutesEnabled() ? 2 : 0;
								postRouteReceived(type,
										NavigationImpl.this
												.toRouteInformations(changes));
							}

							public void onItemsUpdated(final Vector msgs) {
								DebugLog2.logInfo("NavigationImpl: RouteListener.onDetourProcessed");
								postRouteReceived(3,
										NavigationImpl.this
												.toRouteInformations(msgs));

							}

							// Removals are not reported to listeners.
							public void onItemsRemoved(final Vector items) {
							}

							/**
							 * Reports error 2002 if the session is still active
							 */
							public void onRequestCancelled(
									final NBRequest request) {
								DebugLog2.logInfo("NavigationImpl: RouteListener.onRequestComplete");
								// A cancellation while the engine is not active is silent.
								// Otherwise error 2002 is reported.
								if (navController.isActive()) {
									postRouteError(new LTKException(
											new NBException(2002)));
								}
							}

							public void onRequestComplete(
									final NBRequest request) {
								DebugLog2.logInfo("NavigationImpl: RouteListener.onRequestComplete");
							}

							/**
							 * Reports the request error, or error 99 if none is given
							 * 
							 * @param ex
							 */
							public void onRequestError(final NBException ex,
									final NBRequest request) {
								DebugLog2.logInfo("NavigationImpl: RouteListener.onRequestError");
								final NBException realEx = ex == null ? new NBException(
										99)
										: ex;
								postRouteError(new LTKException(realEx));
							}

							/**
							 * Reports request progress
							 * 
							 * @param primaryProgress
							 *            Progress as a percentage
							 */
							public void onRequestProgress(
									final int primaryProgress,
									final NBRequest request) {
								DebugLog2.logInfo("NavigationImpl: RouteListener.onRequestProgress: "
										+ primaryProgress);
								postRouteProgress(primaryProgress);
							}

							/**
							 * A request has started
							 */
							public void onRequestStart(
									final NBRequest request) {
								DebugLog2.logInfo("NavigationImpl: RouteListener.onRequestStart: m_sessionStatus="
												+ sessionStatus);
								// Type 0 when in route mode with status 0, or when status is
								// NO_STATUS; otherwise 1. Example: a first request after startup
								// has set status to NO_STATUS gives 0, and a request during
								// guidance with status 7 gives 1.
								final int type = (isInRouteMode() && (sessionStatus == 0))
										|| (sessionStatus == NO_STATUS)
										? 0
										: 1;
								postRouteRequested(type);
							}

							/**
							 * Reports error 2002 on timeout
							 */
							public void onRequestTimedOut(
									final NBRequest request) {
								DebugLog2.logInfo("NavigationImpl: RouteListener.onRequestError");
								final NBException nbe = new NBException(2002);
								postRouteError(new LTKException(nbe));
							}
						},
						new ResultCollector(){
						    /**
                             * Notifies that a via point was reached
                             */
                            public void onError(final Place2 failedOn) {
                                // Wraps the engine's Place2 in a Place before reporting the via
                                // point.
                                postReachViaPoint(new Place(failedOn));
                            }

                            /**
                             * Callback which passes the new position from
                             * extrapolation
                             * 
                             * @param pos
                             *            The new position
                             */
                            public void onResult(final NavPosition pos) {
                                DebugLog2.logInfo("NavigationImpl: NavListener.onExtrapolationUpdate");
                                // The position's x and y become the Coordinates pair, in that
                                // order.
                                final Coordinates cc = new Coordinates(pos
                                        .getX(), pos.getY());
                                final double ds = pos.getSpeed();
                                final int hi = (int) pos.getHeading();
                                postSmmPosition(cc, ds, hi);
                            }

                            /**
                             * Notification that a navigation update has
                             * been completed.
                             */
                            public void onItemResult(final ServiceRegistry trip,
                                    final NavPosition pos) {
                                DebugLog2.logInfo("NavigationImpl: NavListener.onNavUpdateCompleted");
                                // Derives every display value from the route's map service,
                                // refreshes the cached image, lane, speed, region and sign state,
                                // and then notifies each listener group. Updating the caches first
                                // means the posted information objects are the ones just computed.
                                final RouteInfo routeInfo = trip.getMapService();
                                final int timeRemaining = (int) routeInfo.getTimestamp();
                                final int timeDelay = (int) routeInfo.getDuration();
                                final double distanceToDest = routeInfo.getDistance();
                                final String currentRoadName = routeInfo.getStreet();
                                final String cityRoadName = routeInfo.getCity();
                                String currentRegion = routeInfo.getRegion();
                                final String currentCountry = routeInfo.getCountry();

                                // An empty or missing region falls back to the destination label.
                                if ((currentRegion == null)
                                        || currentRegion.equals("")) {
                                    currentRegion = getPlaceLabel();
                                }

                                Coordinates maneuverCoordinates = new Coordinates();
                                String currentRoadExitNumber;
                                int currentRoadRemainingTime;

                                // With road info, the exit number, road delay and maneuver point
                                // come from it. Without road info, the audio text, when present,
                                // replaces the region.
                                if (routeInfo.getRoadInfo() != null) {
                                    currentRoadExitNumber = routeInfo.getRoadInfo().getEndPoint() != null
                                            ? routeInfo.getRoadInfo().getEndPoint().getExitNumber()
                                            : null;
                                    currentRoadRemainingTime = (int) routeInfo
                                            .getRoadInfo().getTotalDelay();
                                    final GeoPoint2 geo2 = routeInfo.getRoadInfo()
                                            .getStartLocation();
                                    if (geo2 != null) {
                                        maneuverCoordinates = new Coordinates(
                                                geo2.lat, geo2.lon);
                                    }
                                } else {
                                    if (routeInfo.getAudio() != null) {
                                        currentRegion = routeInfo.getAudio()
                                                .getPrimaryText();
                                    }
                                    currentRoadExitNumber = null;
                                    currentRoadRemainingTime = 0;
                                }

                                final String nextRegion = routeInfo.getText();

                                final int nextRoadTimestamp = (int) routeInfo
                                        .getEta();
                                final double speedLimit = routeInfo.getSpeedLimit();
                                // These calls also record the new identifiers in turnImageTtf and
                                // stackTurnImageTtf, which the maneuver listeners receive below.
                                final TurnImageState turnImageState = updateTurnImage(routeInfo
                                      .getPhone());
                                final StackTurnImageState stackTurnImageState = computeStackTurnImage(routeInfo
                                      .getUrl());

                                final Coordinates currentCoordinates;
                                final double currentSpeed;
                                double currentHeading;
                                // pos is null when the update arrives through updateItem, so
                                // position, speed and heading then come from the route.
                                if (pos != null) {
                                    currentCoordinates = new Coordinates(
                                            pos.getX(), pos.getY());
                                    currentSpeed = pos.getSpeed();
                                    currentHeading = pos.getHeading();
                                } else {
                                    currentCoordinates = new Coordinates(
                                            routeInfo.getAltitude(), routeInfo
                                                    .getAccuracy());
                                    currentSpeed = routeInfo.getSpeed();
                                    currentHeading = routeInfo.getHeading();
                                }

                                // A heading of -999 is replaced by the primary fix's heading
                                // before it is cast to int.
                                if (currentHeading == -999) {
                                    currentHeading = routeInfo
                                            .getPrimaryFix().getHeading();
                                }
                                // Let the player know what lanes they should be in.
                                final LaneInformationState laneInfoState = updateLaneInformation(routeInfo.isPrimary() ? routeInfo
                                      .getSegment() : null);

                                // Lane information is cleared whenever the route is not primary,
                                // which yields DISABLE if lanes were shown.
                                final SpeedLimitInformationState speedState = updateSpeedLimit(routeInfo);
                                //Special Region Information
                                final SpecialRegionInformationState specialRegionState = updateSpecialRegion(routeInfo);
                                // Road Sign Information
                                final RoadSignState roadSignState = updateRoadSign(routeInfo);
                                ManeuverList maneuverList;

                                // The maneuver list is rebuilt only when the step index changes.
                                // Example: lastManeuverIndex -1 and step 0 give a list and store
                                // 0, and a later update still at step 0 gives null, so listeners
                                // skip updateManeuverList.
                                if (lastManeuverIndex != routeInfo.getStep()) {
                                    lastManeuverIndex = routeInfo.getStep();
                                    maneuverList = new RouteInfoImpl(
                                            currentRoute)
                                            .getUpcomingManeuverList(distanceToDest);
                                } else {
                                    maneuverList = null;
                                }

                                final int heading = (int) currentHeading;

                                // Notify main navigation update listener for all of his
                                // updates
                                postNavigationUpdate(timeRemaining, timeDelay,
                                        distanceToDest, currentRoadName,
                                        cityRoadName, currentRoadExitNumber,
                                        currentRegion, currentCountry,
                                        nextRegion, nextRoadTimestamp,
                                        currentRoadRemainingTime, speedLimit,
                                        currentCoordinates,
                                        maneuverCoordinates, currentSpeed,
                                        heading,
                                        turnImageState, stackTurnImageState,
                                        maneuverList);
                                
                                // Each group is posted after the navigation update listeners, and
                                // each receives the information objects just cached.
                                postSpeedLimit(speedLimitInfo, speedState);
                                
                                postSpecialRegion(specialRegionInfo,
                            		   specialRegionState);
                                
                                postLaneGuidance(laneInfo, laneInfoState);

                                // Update the Road Sign Information
                                postRoadSign(roadSignInfo, roadSignState);

                                //Update Position Information
                                postPositionUpdate(currentRoadRemainingTime, speedLimit,
                                        nextRoadTimestamp,
                                        currentCoordinates, currentSpeed,
                                        heading, timeDelay,
                                        distanceToDest, timeRemaining);

                                dispatchManeuverUpdates(
                                        maneuverUpdateListeners, currentRoadName,
                                        cityRoadName, currentRoadExitNumber,
                                        turnImageTtf, maneuverCoordinates,
                                        nextRegion, currentRegion, currentCountry,
                                        stackTurnImageTtf, maneuverList);

                                // Builds the event mask from the state changes: 512 or 256 for
                                // special region notify or disable, 128 or 64 for road sign, 32 or
                                // 16 for speed limit, 8 or 4 for lanes, 2 when a traffic event is
                                // held and 1 when traffic information is held. Example: speed
                                // NOTIFY, lane DISABLE and a held event give 32 + 4 + 2 = 38.
                                final int check = (speedState == SpeedLimitInformationState.NOTIFY_LIMIT_INFORMATION ? 32
                                        : 0)
                                        + (speedState == SpeedLimitInformationState.DISABLE_LIMIT_INFORMATION ? 16
                                                : 0)
                                        + (laneInfoState == LaneInformationState.NOTIFY_LANE_INFORMATION ? 8
                                                : 0)
                                        + (laneInfoState == LaneInformationState.DISABLE_LANE_INFORMATION ? 4
                                                : 0)
                                        + (trafficEvent != null ? 2 : 0)
                                        + ((trafficInfo != null) ? 1 : 0)
                                        + (roadSignState == RoadSignState.NOTIFY ? 128 : 0)
                                        + (roadSignState == RoadSignState.DISABLE ? 64 : 0)
                                        + (specialRegionState == SpecialRegionInformationState.NOTIFY_SPECIAL_INFORMATION ? 512 : 0)
                                        + (specialRegionState == SpecialRegionInformationState.DISABLE_SPECIAL_INFORMATION ? 256 : 0);

                                postNavEvent(check, laneInfo, roadSignInfo,
                                        speedLimitInfo, specialRegionInfo, trafficEvent, 
                                        trafficInfo);
            
                                // The finish is reported after the final update has been posted,
                                // so listeners see the last values first.
                                if (sessionStatus == 8) {
                                    notifyRouteFinish();
                                }
                            }

                            /**
                             * Callback for the session state changes
                             * 
                             * @param stat
                             *            new session status
                             */
                            public void setMaxResults(final int stat) {
                                // Stores each new status, which updatePositionInternal,
                                // feedPosition and onRequestStart read. Status 10 posts a
                                // tryUpdate(4) on the looper with the last position and route.
                                // Status 3 cancels any detour and reports route updating.
                                DebugLog2.logInfo("NavigationImpl: NavListener.onStateChange: status="
                                                + stat);
                                sessionStatus = stat;
                                if (sessionStatus == 10) {
                                    postToLooper(new Runnable() {
                                        public void run() {
                                            navController
                                                    .tryUpdate(
                                                            4,
                                                            currentPosition,
                                                            currentRoute);
                                        }
                                    });
                                } else if (sessionStatus == 3) {
                                    // cancelDetour queues its engine call on the task queue, so it
                                    // runs after this callback returns.
                                    cancelDetour();
                                    notifyRouteUpdating();
                                }

                            }

                            public void addItem(final ServiceRegistry trip) {
                                // No-op.
                            }

                            /**
                             * Notifies the application whether the session
                             * is on route or off route
                             */
                            public void removeItem(final ServiceRegistry trip) {
                                // Not cached and valid means off route, and cached means on route.
                                // A route that is neither produces no notification.
                                DebugLog2.logInfo("NavigationImpl: NavListener.onPositionUpdated");
                                final RouteInfo routeInfo = trip.getMapService();
                                if (!routeInfo.isCached() && routeInfo.isValid()) {
                                    notifyOffRoute();
                                } else if (routeInfo.isCached()) {
                                    notifyOnRoute();
                                }
                            }

                            // Reuses the full update path without an extrapolated position.
                            public void updateItem(final ServiceRegistry trip) {
                                onItemResult(trip, null);
                            }

                            // Always allows the engine to go ahead with the route update.
                            public boolean containsItem(
                                    final ServiceRegistry trip) {
                                DebugLog2.logInfo("NavigationImpl: NavListener.beforeUpdateRoute");
                                return true;
                            }

                        }, new MapLayerListener() {
                    private ToneGenerator toneGenerator;
                    /**
                     * Forwards an announcement to the announcement listeners.
                     */
                    public void onLayerEvent(final AnnouncementSource source) {
                        DebugLog2.logInfo("NavigationImpl: AnnouncementListener.play");
                        final AnnouncementInformationImpl announcement = new AnnouncementInformationImpl(source);
                        postAnnouncement(announcement);
                    }

                    // Clears any current announcement by posting null, whatever value is passed.
                    public void onLayerState(final byte off) {
                        postAnnouncement((AnnouncementInformation) null);
                    }
                }
                
                );
        // Traffic callbacks keep trafficEvent and trafficInfo, which the event mask and the replay
        // to new traffic listeners read.
        navController.setDetourListener(new ResultListener4() {
            /**
             * Notification of a traffic event. A repeated equal event
             * is not reported again.
             * 
             * @param e
             */
            public void onSearchResult(final com.jalnetec.nb.data.TrafficEvent e) {
                // An event equal to the cached one is dropped. Example: the same event reported
                // twice alerts listeners once.
                final TrafficEvent ne = new TrafficEvent(e);

                if ((trafficEvent != null)
                        && trafficEvent.equals(ne)) {
                    return;
                }

                trafficEvent = ne;
                
                for (int i = 0; i < trafficListeners.size(); i++) {
                    final TrafficListener listener = trafficListeners.get(i);
                    postToLooper(new Runnable() {
                        public void run() {
                            listener.trafficAlerted(ne);
                        }
                    });
                }
            }

            /**
             * Notification that the traffic information has changed.
             */
            public void onSearchError(final GeometryAccessor geom) {
                // Stores new traffic information and notifies traffic listeners, then refreshes
                // the maneuver details and the upcoming maneuver list, since traffic can change
                // them.
                final NavTrafficInfo info = new NavTrafficInfo(geom);
                trafficInfo = info;
                
                for (int i = 0; i < trafficListeners.size(); i++) {
                    final TrafficListener listener = trafficListeners.get(i);
                    postToLooper(new Runnable() {
                        public void run() {
                            listener.trafficChanged(info);
                        }
                    });
                }
                // Sends to every registered maneuver listener through the shared path.
                notifyManeuverListeners(maneuverUpdateListeners);
                
                notifyManeuverListUpdate();
            }

            /**
             * Notification that the current traffic event no longer applies.
             */
            public void onSearchFinished() {
                // Check for event.
                if (trafficEvent == null)
                    return;
                
                // Does nothing when no event is held. Otherwise listeners are told the alert no
                // longer applies.
                for (int i = 0; i < trafficListeners.size(); i++) {
                    final TrafficListener listener = trafficListeners.get(i);
                    postToLooper(new Runnable() {
                        public void run() {
                            listener.disableTrafficAlerted();
                        }
                    });
                }
                // The event is cleared through the looper, after the disable notifications have
                // been posted, so it stays in the event mask until then.
                postToLooper(new Runnable() {
                	public void run() {
                    	if (trafficEvent != null) {
                       	trafficEvent = null;
                    	}
                	}
                });
            }
        });

        // Initialize the navigation resource loader
        initNavResources();
	}

	/**
	 * Runs once on the startup Timer thread. It gives up when planning, when the status has moved
	 * on, or when the session is stopped. If the wait has lasted long enough and exactly the first
	 * sample exists, it enters enhanced startup and requests a route. If no sample arrived, it
	 * reports error 26.
	 */
	private void checkStartupTimeout() {
        if (planningRoute || (sessionStatus != 0)
        		|| stopped) {
        	return;
        }
        boolean firstSampleMissing;
        boolean secondSampleMissing;
        long elapsedTime;
       
        synchronized (this) {
            elapsedTime = System.currentTimeMillis() - creationTime;
            firstSampleMissing = startupSamples[0] == null;
            secondSampleMissing = startupSamples[1] == null;
        }

        // Example: with a session created at 0 and the check running at 15000, 15000 >= 15000, so
        // a lone first sample starts an enhanced-startup request.
        if (elapsedTime >= startupTimeoutMs) {
           if (!firstSampleMissing && secondSampleMissing) {
               inEnhancedStartup = true;
           
               notifyEnterStartup();
               sessionStatus = NO_STATUS;
               startRouteRequest();
           } else if (firstSampleMissing && secondSampleMissing) {
                // Startup check timed out, both position samples are null.
                postRouteError(new LTKException(new NBException(26)));
            }
        }
    }

	/**
	 * Sets up the enhanced data manager with the app's cache directory, the screen size and a
	 * network handler, starts it loading, and registers it as the engine's guidance listener. It
	 * needs navController, so initNavController calls it last.
	 */
	private void initNavResources() {
	      final Context androidContext = ((NBIContextImpl) ltkContext
                  .getInternalObject()).getAndroidContext();
		final EnhancedDataManagerParameters edmParameters = new EnhancedDataManagerParameters();
		edmParameters.setEcmEnabled(false);
		edmParameters.setMjoEnabled(false);
		edmParameters.setSarEnabled(true);
		edmParameters.setTextureEnabled(true);
		edmParameters.setSpeedLimitSignEnabled(false);

		final String cacheRootLocal = androidContext.getCacheDir().getPath();

		edmParameters.setSpeedLimitSignPath(cacheRootLocal + speedDir);
		edmParameters.setSpecialRegionSignPath(cacheRootLocal + specialDir);

		edmParameters.setSarPath(cacheRootLocal + speedDirSuffix);
		edmParameters.setEcmCachePath(cacheRootLocal + tempDir);
		edmParameters.setMotorwayJunctionCachePath(cacheRootLocal + tempDir);
		edmParameters.setTexturePath(cacheRootLocal + tempDir);
		edmParameters.setNbContext(taskQueue);
		edmParameters.setLanguage("en-US");

		edmParameters.setMinZoom(speedCacheBytes);
		edmParameters.setMaxZoom(speedCacheBytes);
		edmParameters.setThreadCount(specialCacheBytes);
		edmParameters.setCountry("USA");
		
		final WindowManager wm = (WindowManager)androidContext.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
		edmParameters.setScreenHeight(display.getHeight());
		edmParameters.setScreenWidth(display.getWidth());
		// Resolution is height times width. For example, 1920 by 1080 gives 2073600.
		edmParameters.setScreenResolution((display.getHeight())*(display.getWidth()));
		
		edmParameters.setConnectionHandler(new ApnNetworkProvider(androidContext));
		navResources = EnhancedDataManager.create(edmParameters);
		navResources.startLoading();
		// Registration must follow navController creation; stopSession destroys navResources and
		// clears the reference.
		navController.setGuidanceListener(navResources);
	}

	/**
	 * Copies the two startup samples under the same lock updatePositionInternal uses, then creates
	 * the engine and sends the request on the task queue. An empty slot stays null and is skipped
	 * by buildTripFromPositions.
	 */
	private void startRouteRequest() {
		final LocationFix[] locations = new LocationFix[2];
		synchronized (this) {
			for (int i = 0; i < 2; i++) {
				TimedPosition timedPosition = startupSamples[i];
				if (timedPosition != null) {
					locations[i] = timedPosition.getPosition();
				}
			}
		}

		runOnTaskQueue(new Runnable() {
			public void run() {
                try {
                	initNavController();
                } catch (RuntimeException re) {
                	// An initialization failure whose message contains "Failed to locate" is
                	// reported as error 9040 with that message.
                	if (re.getMessage().contains("Failed to locate")) {
                		postRouteError(new LTKException(
            					new NBException(9040, re.getMessage())));
                	}
                }
				// The request uses the samples captured before queueing, not any later fixes.
				navController.addPoint(buildTripFromPositions(locations,
						routeOptions));
			}
		});
	}

	/**
	 * True while the application is planning a route or the session is in enhanced startup.
	 * buildRoutePreferences, buildTripFromPositions and setActiveRoute use it to choose their
	 * route-mode behaviour.
	 */
	private boolean isInRouteMode() {
		return planningRoute || inEnhancedStartup;
	}

	/**
	 * Duplicate registrations are logged and ignored. No current announcement is replayed to the
	 * new listener.
	 */
	@Override
	public void addAnnouncementListener(final AnnouncementListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!announcementListeners.contains(l)) {
					announcementListeners.add(l);
				} else {
					DebugLog2
							.logInfo("This AnnouncementListener instance is already registed!");
				}
			}
		});
	}

	/**
	 * Registers on the caller's thread, unlike the other add methods. The copy-on-write list lets
	 * startup notifications iterate while this adds.
	 */
	@Override
	public void addEnhancedStartupListener(final EnhancedStartupListener l) {
		if (!enhancedStartupListeners.contains(l)) {
			enhancedStartupListeners.add(l);
		} else {
			DebugLog2
					.logInfo("This SessionListener instance is already registed!");
		}
	}

	/**
	 * A new listener immediately receives the current lane state, or DISABLE when none is cached.
	 */
	@Override
	public void addLaneGuidanceListener(final LaneGuidanceListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!laneGuidanceListeners.contains(l)) {
					laneGuidanceListeners.add(l);
					notifyLaneGuidanceTo(l);
				} else {
					DebugLog2
							.logInfo("This LaneGuidanceListener instance is already registed!");
				}
			}
		});
	}

	/**
	 * A new listener immediately receives the current maneuver details, once a route exists.
	 */
	@Override
	public void addManeuverUpdateListener(final ManeuverUpdateListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!maneuverUpdateListeners.contains(l)) {
					maneuverUpdateListeners.add(l);
					notifyManeuverUpdateTo(l);
				} else
					DebugLog2.logInfo("This ManeuverUpdateListener instance is already registed!");
			}
		});
	}

	/**
	 * No current event mask is replayed, so the listener sees only later navigation updates.
	 */
	@Override
	public void addNavEventListener(final NavEventListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!navEventListeners.contains(l)) {
					navEventListeners.add(l);
				} else
					DebugLog2
							.logInfo("This navEventListener instance is already registed!");
			}
		});
	}

	/**
	 * A new listener immediately receives a full navigation snapshot when a route exists.
	 */
	@Override
	public void addNavigationUpdateListener(final NavigationUpdateListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!navigationUpdateListeners.contains(l)) {
					navigationUpdateListeners.add(l);
					notifyNavigationUpdateTo(l);
				} else
					DebugLog2
							.logInfo("This NavigationUpdateListener instance is already registed!");
			}
		});
	}

	/**
	 * Position listeners get values only from later navigation updates.
	 */
	@Override
	public void addPositionUpdateListener(final PositionUpdateListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!positionUpdateListeners.contains(l)) {
					positionUpdateListeners.add(l);
				} else
					DebugLog2
							.logInfo("This PositionUpdateListener instance is already registed!");
			}
		});
	}

	/**
	 * A new listener immediately receives the cached road sign, or DISABLE.
	 */
	@Override
	public void addRoadSignListener(final RoadSignListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!roadSignListeners.contains(l)) {
					roadSignListeners.add(l);
					notifyRoadSignTo(l);
				} else
					DebugLog2
							.logInfo("This RoadSignListener instance is already registed!");
			}
		});
	}

	/**
	 * A new listener immediately learns whether the session is on or off route, once a route
	 * exists.
	 */
	@Override
	public void addSessionListener(final SessionListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!sessionListeners.contains(l)) {
					sessionListeners.add(l);
					notifySessionTo(l);
				} else
					DebugLog2.logInfo("This SessionListener instance is already registed!");
			}});
	}

	/**
	 * No special-region state is replayed on registration.
	 */
	@Override
	public void addSpecialRegionListener(final SpecialRegionListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!specialRegionListeners.contains(l)) {
					specialRegionListeners.add(l);
				} else
					DebugLog2
							.logInfo("This SpecialRegionListener instance is already registed!");
			}

		});
	}

	/**
	 * A new listener immediately receives the cached speed limit, or DISABLE.
	 */
	@Override
	public void addSpeedLimitListener(final SpeedLimitListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!speedLimitListeners.contains(l)) {
					speedLimitListeners.add(l);
					notifySpeedLimitTo(l);
				} else
					DebugLog2
							.logInfo("This SpeedLimitListener instance is already registed!");
			}
		});
	}

	/**
	 * A new listener immediately receives the cached traffic event or a disable call, plus any
	 * cached traffic information.
	 */
	@Override
	public void addTrafficListener(final TrafficListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (!trafficListeners.contains(l)) {
					trafficListeners.add(l);
					notifyTrafficTo(l);
				} else
					DebugLog2
							.logInfo("This TrafficListener instance is already registed!");
			}
		});
	}

	/**
	 * Passes index -1 with the current route. Nothing happens before the engine or a route exists.
	 */
	@Override
	public void announce() {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (navController != null && currentRoute != null) {
					navController.setRouteIndex(-1, currentRoute);
				}
			}});
	}

	/**
	 * Same as announce() but with the caller's index.
	 */
	@Override
	public void announce(final int id) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (navController != null && currentRoute != null)
					navController.setRouteIndex(id, currentRoute);
			}
		});
	}

	/**
	 * Looks up the engine route for the given information in the map filled by the latest route
	 * result. Information from an older result maps to null, and that null is passed on as is.
	 */
	@Override
	public void announce(final int id,
			final RouteInformation routeInformation) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if ((navController != null) && !routeToInfo.isEmpty()) {
					final ServiceRegistry route = routeToInfo
							.get(routeInformation);
					navController.setRouteIndex(id, route);
				}
			}
		});

	}

	/**
	 * Queued, so it runs after any engine work already on the task queue.
	 */
	@Override
	public void cancelDetour() {
		runOnTaskQueue(new Runnable() {
			public void run() {
				if (navController != null) {
					navController.cancelDetour();
				}
			}
		});
	}

	@Override
	public void doDetour() {
		doDetour(null);
	}
	
	/**
	 * Uses the given options or rebuilds them from the current route's planner. Transportation
	 * mode 3 is refused with error 3012. The detour request starts at the last position, carries
	 * an empty route filter and the current traffic constraints, and goes to the engine through
	 * removePoint. Failures are only logged.
	 */
	@Override
	public void doDetour(final RouteOptions newRouteOptions) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				try {
					if (currentRoute != null) {
						RouteOptions routeOptions = null;

						if (newRouteOptions != null) {
							routeOptions = newRouteOptions;
						} else {
							routeOptions = new RouteOptions(
									currentRoute.getRoutePlanner().getListener());
						}

						if (routeOptions.getTransportationMode() == 3) {
							postRouteError(new LTKException(new NBException(3012)));
							return;
						}
						final RouteRequest2 detourPoint = buildTrip(currentPosition, routeOptions);
						detourPoint.setRouteFilter(new ResultList());
						detourPoint.setConstraints(currentRoute.getTrafficService());
						navController.removePoint(detourPoint);
					} else {
						DebugLog2.logInfo("Trip isn't initialized at this time!");
					}
				} catch (final Exception ex) {
					DebugLog2.logException(ex);
				}
			}
		});
	}

	/**
	 * Holds any traffic events in the current route
	 */
	@Override
	public List<TrafficEvent> getTrafficEvents() {
		// Returns a new list wrapping the current route's traffic events. It is empty when there
		// is no route or no traffic-event source, and it runs on the caller's thread.
		final List<TrafficEvent> events = new ArrayList<TrafficEvent>();
		if (currentRoute != null) {
			if (currentRoute.getPoiService() != null) {
				final com.jalnetec.nb.data.TrafficEvent[] nbEvents = currentRoute
						.getPoiService().getAllSteps();
				for (com.jalnetec.nb.data.TrafficEvent nbEvent : nbEvents) {
					events.add(new TrafficEvent(nbEvent));
				}
			}
		}
		return events;
	}

	/**
	 * paused is volatile, so this read sees a change made by the queued pause or resume task.
	 */
	@Override
	public boolean isPaused() {
		return paused;
	}

	/**
	 * Logs the pause with route id, time, distance, speed and fix when the route has a traffic
	 * service, then sets paused and suspends the engine. While paused, updatePositionInternal
	 * drops every fix.
	 */
	@Override
	public void pauseSession() {
		DebugLog2.logInfo("NavigationImpl: pauseSession");
		runOnTaskQueue(new Runnable() {
			public void run() {
				if ((currentRoute != null)
						&& (currentRoute.getTrafficService() != null))
					AnalyticsLogger.logMeasuredAction(
							currentRoute.getTrafficService().getRouteID(),
							"pause-route", (int) currentRoute.getMapService()
									.getTimestamp(), (float) currentRoute
									.getMapService().getDistance(),
							(float) currentRoute.getMapService()
									.getSpeed(), null, currentRoute.getMapService().getPrimaryFix());
				paused = true;
				if (navController != null) {
					navController.suspend();
				}
			}
		});

	}

	@Override
	public void recalculate() {
		recalculate(null);
	}

	/**
	 * With a current route, its existing planner is reused and, when options are given, updated
	 * with them and fresh preferences. Without a route, a new trip is built from the last
	 * position. The origin is always the last position, and a null position throws here and is
	 * only logged. A new request goes through addPoint; otherwise tryUpdate(6) is used on the
	 * current route.
	 */
	@Override
	public void recalculate(final RouteOptions options) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				try {
					if (navController != null) {
					    RouteRequest2 detourPoint = null;

						if (currentRoute != null) {
							detourPoint = currentRoute.getRoutePlanner();
							if (options != null) {
							    detourPoint.setListener((RouteOptions2) options.getInternalObject());
					            final NavigationConfig requestConfig = NavigationConfig.getInstance();
							    configureRouteRequest(requestConfig, options);
							    detourPoint.setPreferences(buildRoutePreferences(options
									.getTransportationMode() == 3,
									options.getTransportationMode() == 2));
							}
						} else {
							detourPoint = options != null ? buildTrip(currentPosition, options) 
									: buildTrip(currentPosition, routeOptions);
						}

						final GeoPoint geo = new GeoPoint();
						geo.setLatLon(currentPosition.getLatitude(), currentPosition.getLongitude());
						final Place2 origin = new Place2();
						origin.setLocation(geo);
						detourPoint.setOrigin(origin);

						if (currentRoute != null) {
						    detourPoint.setConstraints(currentRoute.getTrafficService());
						    detourPoint.setStatus(6);
						}
						if ((currentRoute == null) || (options != null)) {
							navController.addPoint(detourPoint);
						} else {
							navController.tryUpdate(6, currentPosition, currentRoute);
						}
						notifyRouteUpdating();
					} else if (navController == null) {
						DebugLog2.logInfo("mNavController isn't initialized at this time!");
					}
				} catch (final Exception ex) {
					DebugLog2.logException(ex);
				}
			}
		});
	}

	/**
	 * Each removal is queued, so a listener may still get callbacks already posted to the looper.
	 */
	@Override
	public void removeAnnouncementListener(final AnnouncementListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				announcementListeners.remove(l);
			}
		});
	}

	/**
	 * Removal is queued even though registration is immediate, so a remove right after an add
	 * still runs after it.
	 */
	@Override
	public void removeEnhancedStartupListener(final EnhancedStartupListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				enhancedStartupListeners.remove(l);
			}
		});
	}

	@Override
	public void removeLaneGuidanceListener(final LaneGuidanceListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				laneGuidanceListeners.remove(l);
			}
		});
	}

	@Override
	public void removeManeuverUpdateListener(final ManeuverUpdateListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				maneuverUpdateListeners.remove(l);
			}
		});
	}

	@Override
	public void removeNavEventListener(final NavEventListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				navEventListeners.remove(l);
			}
		});
	}

	@Override
	public void removeNavigationUpdateListener(
			final NavigationUpdateListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				navigationUpdateListeners.remove(l);
			}
		});
	}

	@Override
	public void removePositionUpdateListener(final PositionUpdateListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				positionUpdateListeners.remove(l);
			}
		});
	}

	@Override
	public void removeRoadSignListener(final RoadSignListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				roadSignListeners.remove(l);
			}
		});
	}

	@Override
	public void removeSessionListener(final SessionListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				sessionListeners.remove(l);
			}
		});
	}

	@Override
	public void removeSpecialRegionListener(final SpecialRegionListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				specialRegionListeners.remove(l);
			}
		});
	}

	@Override
	public void removeSpeedLimitListener(final SpeedLimitListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				speedLimitListeners.remove(l);
			}
		});
	}

	@Override
	public void removeTrafficListener(final TrafficListener l) {
		runOnTaskQueue(new Runnable() {
			public void run() {
				trafficListeners.remove(l);
			}
		});
	}

	/**
	 * Logs the resume like pauseSession and clears paused, so updatePositionInternal accepts fixes
	 * again.
	 */
	@Override
	public void resumeSession() {
		DebugLog2.logInfo("NavigationImpl: resumeSession");
		runOnTaskQueue(new Runnable() {
			public void run() {
				if ((currentRoute != null)
						&& (currentRoute.getTrafficService() != null))
					AnalyticsLogger.logMeasuredAction(
							currentRoute.getTrafficService().getRouteID(),
							"resume-route", (int) currentRoute.getMapService()
									.getTimestamp(), (float) currentRoute
									.getMapService().getDistance(),
							(float) currentRoute.getMapService().getSpeed(),
							null, currentRoute.getMapService().getPrimaryFix());
				paused = false;
			}

		});
	}

	/**
	 * Runs on the caller's thread. In route mode, or before any route result exists, the given
	 * information's own route becomes current. Otherwise the route is looked up. A different route
	 * is passed to the engine through removeRoute, becomes current, and has its planner's route
	 * filter cleared. Returns false only when the engine is missing or the route is unknown.
	 */
	@Override
	public boolean setActiveRoute(RouteInformation routeInfo) {
				
		activeRouteSet = true;
		
		if (isInRouteMode() || routeToInfo == null
				|| routeToInfo.isEmpty()) {
			currentRoute = ((RouteInfoImpl) routeInfo).getRouteContext();

			return true;
		}

		final ServiceRegistry routeToSwitch = routeToInfo.get(routeInfo);
		if ((navController != null) && (routeToSwitch != null)) {
			if (routeToSwitch != currentRoute) {
				navController.removeRoute(routeToSwitch);
				currentRoute = routeToSwitch;
				if (currentRoute.getRoutePlanner() != null) {
					currentRoute.getRoutePlanner().setRouteFilter(null);
				}

			}

			return true;
		}

		return false;
	}
	
	/**
	 * Ignored until the engine has been created.
	 */
	@Override
	public void setExtrapolationEnabled(boolean enabled) {
	    if (navController != null) {
	        navController.setExtrapolationEnabled(enabled);
	    }
	}

	/**
	 * Starts planning from one given location. It replaces the startup samples with that fix
	 * alone, reports leaving startup, resets the status to 0 and sends a route request at once.
	 */
	@Override
	public void startPlanRoute(final Location location) {
		planningRoute = true;
		currentPosition = convertLocation(location);
		if (SdkConfig.traceEnabled && currentPosition != null) {
		      NavLogger.logGpsFix(currentPosition);
		}
		startupSamples[0] = new TimedPosition(currentPosition,
				System.currentTimeMillis());
		startupSamples[1] = null;
		notifyExitStartup();		
		sessionStatus = 0;
		startRouteRequest();
	}

	/**
	 * stopped takes effect at once, so a pending startup check gives up, and the simulation stops
	 * at its next step. The queued part logs the stop, hands the current route to the engine, and
	 * releases the engine and data manager. navController is null afterwards, so later engine
	 * calls are skipped.
	 */
	@Override
	public void stopSession() {
		DebugLog2.logInfo("NavigationImpl: stopSession");
		stopped = true;
		resetGpsSimulation();
		runOnTaskQueue(new Runnable() {
			public void run() {
				if ((currentRoute != null)
						&& (currentRoute.getTrafficService() != null))
					AnalyticsLogger.logMeasuredAction(
							currentRoute.getTrafficService().getRouteID(),
							"stop", (int) currentRoute.getMapService()
									.getTimestamp(), (float) currentRoute
									.getMapService().getDistance(),
							(float) currentRoute.getMapService().getSpeed(),
							null, currentRoute.getMapService().getPrimaryFix());
				if (navController != null) {
					navController.setRoute(currentRoute);
					navController = null;
				}
				if (navResources != null) {
					navResources.destroy();
					navResources = null;
				}
			}
		});
	}
	
    /**
     * One step of the GPS simulation. It moves simulatedPosition along the route, feeds the result
     * as a simulated fix and schedules the next step one second later. The chain ends when
     * simulation is switched off or the route returns no next point.
     */
    private class GpsSimulationTask {
        
        public void execute() {
            if (gpsSimulating == false) {
                return;
            }
            
            if (preferences.isGpsSimulationEnabled() == false) {
                return;
            }

            com.jalnetec.nb.data.NavPosition nextPosition;
            // The speeding factor from preferences is passed on to scale each step.
            nextPosition = currentRoute.getTrafficService().offsetPoint(
                    simulatedPosition,
                    preferences.getSimulatedSpeedingFactor());

            if (nextPosition == null) {
                gpsSimulating = false;
                return;
            }

            simulatedPosition = nextPosition;
            final Location simLocation = new Location();
            simLocation.setLatitude(simulatedPosition.getX());
            simLocation.setLongitude(simulatedPosition.getY());
            simLocation.setHeading(simulatedPosition.getHeading());
            simLocation.setHorizontalVelocity(simulatedPosition.getSpeed());
            simLocation.setAccuracy(8);
            simLocation.setGpsTime(System.currentTimeMillis());
            simLocation.setAltitude(0.0);
            simLocation.setLocationType(1);
            simLocation.setStatus(0);
            simLocation.setValid(507);
            
            // The simulated flag lets this fix through the filter that drops real fixes while
            // simulation runs.
            updatePositionInternal(simLocation, true);
            // Each step creates its own Timer for the next step.
            new Timer().schedule(new TimerTask() {
                public void run() {
                        new GpsSimulationTask().execute();
                    }

            }, 1000L);
        }
    }

	/**
	 * When simulation is enabled and a route with a traffic service exists, the first call starts
	 * the simulation and real fixes are not forwarded. Otherwise the fix goes to
	 * updatePositionInternal.
	 */
	@Override
	public void updatePosition(Location location) {
		// If not already simulating and simulation is enabled - activate it.
		if (preferences.isGpsSimulationEnabled() && currentRoute != null
				&& currentRoute.getTrafficService() != null) {
			if (!gpsSimulating) {
				gpsSimulating = true;
				scheduleGpsSimulation();
			}
		} else {
			updatePositionInternal(location, false);
		}
	}
	
	/**
	 * Filters the fix, converts it, and then either runs the startup logic while the status is 0,
	 * or feeds it to the engine in the allowed states. Fixes are dropped while paused, when null,
	 * or while planning without an active route.
	 */
	private void updatePositionInternal(
			Location location, boolean simulated) {
		// Conditions under which GPS position will not be taken into account.
        if (preferences.isGpsSimulationEnabled() && gpsSimulating && !simulated) {
            DebugLog2.logInfo(TAG + "Ignore non simulated GPS point when using gps simulator");
            return;
        } 
        // Checked before conversion, so a paused session keeps its last currentPosition.
        if (paused) {
			DebugLog2.logInfo(TAG + "nav session is paused. so return");
			return;
        }
		if (location == null) {
			DebugLog2.logInfo(TAG + "location is null. so return");
			return;
		}
		// While planning, fixes wait until setActiveRoute has chosen a route.
		if (planningRoute && !activeRouteSet) {
			DebugLog2.logInfo(TAG + "need specify active route");
			return;
		}
		DebugLog2.logInfo(TAG + "updatePosition" + location);
		// Stored before the status checks, so startup and later feeding both use this fix.
		currentPosition = convertLocation(location);
		if (SdkConfig.traceEnabled &&  currentPosition != null) {
		      NavLogger.logGpsFix(currentPosition);
		}

		// We could be in a startup state where we are attempting to determine
		// our location.
		if (sessionStatus != NO_STATUS) {     
		    // Status 0 is the startup phase. Samples are collected here and the fix is not fed to
		    // the engine.
		    if (sessionStatus == 0) {
                // An existing route with a traffic service puts the session into planning, so the
                // sample logic below is bypassed.
                if (!planningRoute) {
                    planningRoute = currentRoute != null && currentRoute.getTrafficService() != null;
                }
                boolean returnPass = true;
                if (!planningRoute) {
                    synchronized(this) {
                        boolean firstNull = startupSamples[0] == null;
                        boolean secondNull = startupSamples[1] == null;

                        // The first fix fills slot 0 and is judged with isStartupCandidate. Later
                        // fixes overwrite slot 1 and are judged with isAccurateEnough.
                        if (firstNull) {
                            startupSamples[0] = new TimedPosition(currentPosition, System.currentTimeMillis());
                            firstSampleValid = isStartupCandidate(currentPosition);
                            firstNull = false;
                        } else {
                            startupSamples[1] = new TimedPosition(currentPosition, System.currentTimeMillis());
                            secondSampleValid = isAccurateEnough(currentPosition);
                            secondNull = false;
                        }

                        if (!firstNull && !secondNull) {
                            sampleInterval = startupSamples[1].getTime() - startupSamples[0].getTime();
                        }

                        // The route request is sent when returnPass stays true. Example: a first
                        // fix that is not a candidate at 0 ms and an accurate second fix at 3000
                        // ms gives a gap of 3000 below 5000, so both samples are kept. An accurate
                        // second fix at 8000 ms drops the first sample. Any second fix at 15000 ms
                        // or later drops the first sample and enters enhanced startup only if it
                        // is inaccurate.
                        if (firstSampleValid) {
                            // Don't wait for another sample.
                            inEnhancedStartup = false;
                            startupSamples[1] = null;
                        } else if (!firstNull && !secondNull) {
                            // Two samples are available.
                            if (secondSampleValid && sampleInterval < enhancedStartupCheckMs) {
                                // Both samples stay in the request.
                                inEnhancedStartup = false;
                            } else if (secondSampleValid && sampleInterval < startupTimeoutMs) {
                                // Only the second sample is used, because slot 0 is cleared.
                                inEnhancedStartup = false;
                                startupSamples[0] = null;
                            } else if (sampleInterval >= startupTimeoutMs) {
                                // After the full wait, an inaccurate second fix still starts the
                                // request, but in enhanced startup.
                                if (secondSampleValid) {
                                    inEnhancedStartup = false;
                                } else {
                                    inEnhancedStartup = true;
                                }
                                startupSamples[0] = null;
                            } else {
                                // An inaccurate second fix before the full wait keeps waiting. The
                                // next fix overwrites slot 1 and is judged again against the first
                                // sample's time.
                                returnPass = false;
                            }
                        } else {
                            returnPass = false;
                        }
                    }
                } else {
                    // While planning, only the newest fix is kept as the sample, and nothing is
                    // sent until an active route is set.
                    startupSamples[0] = new TimedPosition(currentPosition, System.currentTimeMillis());
                    if (!activeRouteSet)
                    	returnPass = false;
                }

                // notifyExitStartup may switch inEnhancedStartup back on when called within the
                // startup window after an enter.
                if (returnPass) {
                    // Tell listeners whether enhanced startup is active.
                    if (inEnhancedStartup) {
                        notifyEnterStartup();
                    } else {
                        notifyExitStartup();
                    }

                    // With a chosen route, navigation starts on it from the current position.
                    // Otherwise a new route request is built from the samples.
                    if (planningRoute && activeRouteSet) {
                        startEnhancedRoute();
                    } else {
                        startRouteRequest();
                    }
                    // NO_STATUS ends the startup phase, so later fixes take the feeding path until
                    // the engine reports a new status.
                    sessionStatus = NO_STATUS;
                }
                return;
            }
		    // Only these states continue to feed the position
		    if ((sessionStatus != 7) && (sessionStatus != 3)
                    && (sessionStatus != 4) && (sessionStatus != 5)) {
                // Any other status drops the fix without feeding it.
                return;
            }
        } else {
            // With NO_STATUS, fixes are held back while planning or before a route exists.
            if (planningRoute || currentRoute == null) {
                return;
            }
            // Clearing the map makes setActiveRoute treat the session as having no route choices.
            routeToInfo.clear();
        }

		// The first fed fix ends planning, so the next planning round needs a new setActiveRoute.
		if (planningRoute) {
			planningRoute = false;
			activeRouteSet = false;
		}

		// The current route is appended to the engine only once, on the first fed fix in enhanced
		// startup.
		if (inEnhancedStartup && !startupRouteNotified) {
			navController.appendRoute(currentRoute);
			startupRouteNotified = true;
		}

		// In enhanced startup, fixes that fail isAccurateEnough are not fed.
		if (preferences.isEnhancedStartup()) {
			// Skip fixes that are not accurate enough during enhanced startup.
			if (inEnhancedStartup && !isAccurateEnough(currentPosition)) {
				return;
			}
		}

		// Restarts navigation from this fix while enhanced startup is still on. startEnhancedRoute
		// then clears the flag, unless the exit window switches it back on.
		if (preferences.isEnhancedStartup() && inEnhancedStartup) {
			startEnhancedRoute();
		}

		// Every fix that reaches this point is fed through the task queue.
		feedPosition(currentPosition);
	}

	/**
	 * Start route calculations but using current position as point of origin.
	 */
	private void startEnhancedRoute() {
		// Reuses the current route's planner with the current position as origin. It turns
		// navigation and toward-road info on, re-enables optional data according to preferences
		// and transportation mode, and then restarts navigation. It does nothing without an engine
		// or a route, and failures are only logged.
		runOnTaskQueue(new Runnable() {
			public void run() {
			    if ( !(navController != null && currentRoute != null) ) {
			        return;
			    }
			    
			    try {
					RouteRequest2 newRoute = currentRoute.getRoutePlanner();
					GeoPoint geo = new GeoPoint();
					geo.setLatLon(currentPosition.getLatitude(),
							currentPosition.getLongitude());
					Place2 place = new Place2();
					place.setLocation(geo);
					newRoute.setOrigin(place);
					newRoute.setConstraints(currentRoute.getTrafficService());

					// These flags undo what buildTripFromPositions turned off in route mode before
					// a route was chosen.
					newRoute.getPreferences().setBoolean(PreferenceStoreImpl.DISABLE_NAVIGATION, false);
					newRoute.getPreferences().setBoolean(PreferenceStoreImpl.WANT_TOWARD_ROADINFO, true);

					if(routeOptions.getTransportationMode() != 3) {
						newRoute.getPreferences().setBoolean(PreferenceStoreImpl.DISABLE_TRAFFIC_NOTIFICATION, false);
					}
					
					if(preferences.isOverheadSignEnabled() && routeOptions.getTransportationMode() != 3 
							&& routeOptions.getTransportationMode() != 2) {
						newRoute.getPreferences().setBoolean(PreferenceStoreImpl.WANT_REALISTIC_ROAD_SIGNS, true);
					}
					
					if((preferences.isSpeedLimitAlertEnabled()|| preferences.isSchoolZoneAlertEnabled() || 
							preferences.isSpeedLimitSignEnabled()) && routeOptions.getTransportationMode() != 3) {
						newRoute.getPreferences().setBoolean(PreferenceStoreImpl.WANT_SPEED_REGIONS, true);
					}
					
					if(preferences.isLaneGuidanceEnabled() && routeOptions.getTransportationMode() != 3 
							&& routeOptions.getTransportationMode() != 2) {
						newRoute.getPreferences().setBoolean(PreferenceStoreImpl.WANT_LANE_GUIDANCE, true);
					}

					if(preferences.isNaturalGuidanceEnabled() && routeOptions.getTransportationMode() != 3) {
						newRoute.getPreferences().setBoolean(PreferenceStoreImpl.WANT_NATURAL_GUIDANCE, true);
						newRoute.getPreferences().setBoolean(PreferenceStoreImpl.WANT_ENHANCED_NATURAL_GUIDANCE, true);
					    newRoute.getPreferences().setBoolean(PreferenceStoreImpl.WANT_MAX_TURN_DISTANCE_FOR_STREET_COUNT, true);
					}

					NavigationConfig.getInstance().setSarEnabled(true);

					// In enhanced startup, addRoute is used when tryRemove returns false.
					// Otherwise tryUpdate(6) is used and route updating is reported.
					if (inEnhancedStartup
							&& !navController.tryRemove(currentPosition, currentRoute)) {
						navController.addRoute(currentPosition, currentRoute);
					} else {
						navController.tryUpdate(6, currentPosition, currentRoute);
						notifyRouteUpdating();
					}
					
					// Leaving enhanced startup is reported only if the flag is still set when this
					// queued task runs.
					if (inEnhancedStartup) {
						inEnhancedStartup = false;
						notifyExitStartup();
					}
				} catch (Exception ex) {
					DebugLog2.logException(ex);
				}
			}
		});
	}

	/**
	 * Queues the fix for the engine. Fixes queued while the status is 8 are dropped when they run,
	 * so the update that reports the route finish is not overtaken.
	 */
	private void feedPosition(final LocationFix fix) {
		DebugLog2.logInfo("NavigationImpl: feedSession:" + currentPosition);
		runOnTaskQueue(new Runnable() {
			public void run() {
				// A position queued before the route finished is not fed: it would move status 8
				// on before the finishing position's update reports the route finish.
				if (sessionStatus == 8) {
					return;
				}
				try {
					// Engine errors for a single fix are logged and do not stop later fixes.
					navController.addRoute(fix, currentRoute);
				} catch (NBException nbe) {
					DebugLog2.logInfo("NavigationImpl: " + nbe);
				}
			}
		});
	}

	/**
	 * False without preferences. Otherwise the fix's getAltitude() value must be below
	 * accuracyThreshold, for example 12 passes and 75 fails.
	 */
	private boolean isAccurateEnough(final LocationFix firstFix) {
		return (preferences != null)
			&& (firstFix.getAltitude() < accuracyThreshold);
	}

	/**
	 * Formats the destination location and retries with the alternate form when the first result
	 * is empty. It returns an empty string when there is no destination or both forms are null.
	 */
	private String getPlaceLabel() {
		String name = "";
		
		if (destination != null) {
			String poiName = LocationUtils.formatLocation(destination.getLocation());
			
	        if ((poiName == null) || "".equals(poiName)) {
	            poiName = LocationUtils.formatLocation(destination.getLocation(), true);
	        }
	        
	        if (poiName != null) {
	        	name += poiName;
	        }
		}

		return name;
	}
	
	/**
	 * Builds the base route preferences. DISABLE_NAVIGATION is set only in route mode before a route
	 * exists, and WANT_TOWARD_ROADINFO only in route mode once one exists. The transit flag drops several
	 * keys; cycling also drops WANT_EXIT_NUMBERS, WANT_REALISTIC_ROAD_SIGNS and WANT_LANE_GUIDANCE.
	 */
	private PreferenceStoreImpl buildRoutePreferences(final boolean isTransit, boolean cycling) {
	      // The flags set in every case come first. Later blocks depend on the route mode, the
	      // transit and cycling flags and the preferences, and preferences must be set.
	      final PreferenceStoreImpl routePreferences = new PreferenceStoreImpl();
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_ORIGIN_LOCATION, true);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_DESTINATION_LOCATION, true);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_ROUTE_EXTENTS, true);
	      routePreferences
	            .setBoolean(PreferenceStoreImpl.WANT_COUNTRY_INFO,
	                  true);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_FERRY_MANEUVERS, true);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_ENTER_COUNTRY_MANEUVERS, true);
	      routePreferences
	            .setBoolean(
	                  PreferenceStoreImpl.WANT_ENTER_ROUNDABOUT_MANEUVERS, true);
	      routePreferences
	            .setBoolean(
	                  PreferenceStoreImpl.WANT_PRONUN_FILES, true);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_CROSS_STREETS, false);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_ROUTE_POLYLINE, true);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_FIRST_MAJOR_ROAD, false);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.settingKey18, true);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_FIRST_MANEUVER_CROSS_STREETS, false);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_JUNCTION_MODELS, false);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_CITY_MODELS, false);
	      routePreferences.setBoolean(
	            PreferenceStoreImpl.WANT_UNPAVED_INFO, true);
	      routePreferences
	            .setBoolean(PreferenceStoreImpl.WANT_LABEL_POINTS,
	                  true);

	      // Before a route exists in route mode, the request asks for no navigation data.
	      if (isInRouteMode() && (currentRoute == null)) {
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.DISABLE_NAVIGATION, true);
	      } else {
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.DISABLE_NAVIGATION, false);
	      }

	      if (!isTransit && !cycling) {
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.WANT_EXIT_NUMBERS, true);
	      }

	      // Outside transit DISABLE_TRAFFIC_NOTIFICATION starts false here; the route-mode block in
	      // buildTripFromPositions sets it true.
	      if (!isTransit) {
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.WANT_ROUTE_MAP, true);
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.DISABLE_TRAFFIC_NOTIFICATION, false);
	      }
	      
	      if (preferences.isOverheadSignEnabled() && !isTransit && !cycling) {
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.WANT_REALISTIC_ROAD_SIGNS, true);
	      }

	  	// Traffic data is always requested. Tunnel maneuvers follow their preference.
	  	routePreferences.setBoolean(
                  PreferenceStoreImpl.WANT_TRAFFIC, true);

	      // Tunnel maneuvers
			routePreferences.setBoolean(
	                  PreferenceStoreImpl.WANT_TUNNEL_MANEUVERS, preferences.isTunnelManeuversEnabled());

			
			// Speed regions are requested when any speed or school-zone feature is on, except in
			// transit.
			if ((preferences.isSpeedLimitAlertEnabled() || preferences.isSchoolZoneAlertEnabled() ||
		               preferences.isSpeedLimitSignEnabled())
					 && !isTransit) {
				routePreferences.setBoolean(
						PreferenceStoreImpl.WANT_SPEED_REGIONS, true);
			}
			
			// The complete-route flag follows the developer-tools option, not the preferences.
			if(DevToolsOptions.getDevToolsOptions().isCompleteRouteEnabled()) {
			routePreferences.setBoolean(
			         PreferenceStoreImpl.WANT_COMPLETE_ROUTE, true);
			} 

	      if (preferences.isNaturalGuidanceEnabled() && !isTransit) {
	         // Natural guidance data
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.WANT_NATURAL_GUIDANCE, true);
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.WANT_ENHANCED_NATURAL_GUIDANCE, true);
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.WANT_MAX_TURN_DISTANCE_FOR_STREET_COUNT, true);
	      }
			
			if (preferences.isLaneGuidanceEnabled()  && !isTransit && !cycling) {
				routePreferences.setBoolean(
						PreferenceStoreImpl.WANT_LANE_GUIDANCE, true);
			}
			
			if(preferences.isBridgeManeuversEnabled()){
				// Bridge maneuvers
				routePreferences.setBoolean(
						PreferenceStoreImpl.WANT_BRIDGE_MANEUVERS, true);
			}
			
			// Extended pronunciation data is requested only when downloadable audio is off,
			// matching the voice override chosen in initNavController.
			if(preferences.getDownloadableAudioEnabled() == false) {
				routePreferences.setBoolean(
						PreferenceStoreImpl.WANT_EXTENDED_PRONUN_DATA, true);
			}
	      
	      if(preferences.isMultipleRoutesEnabled()) {
	    		// Multiple routes
	    		routePreferences.setBoolean(
	    				PreferenceStoreImpl.WANT_ALTERNATE_ROUTES, true);
	      }
	      
	      if (preferences.isCheckUnsupportedCountries()) {
	         routePreferences.setBoolean(PreferenceStoreImpl.WANT_SUPPORTED_COUNTRY_CHECK, true);
	      }

	      if (isInRouteMode() && (currentRoute != null)) {
	         routePreferences.setBoolean(
	               PreferenceStoreImpl.WANT_TOWARD_ROADINFO, true);
	      }
	      
	      if(preferences.isWantPathDescriptor()) {
	      	// Request path descriptions.
	      	routePreferences.setBoolean(PreferenceStoreImpl.WANT_PATH_DESCRIPTOR, true);
	      }
	      
	      return routePreferences;
	}
	
	/**
	 * Starts the simulation chain with its first step one second later. Each step schedules the
	 * next.
	 */
	private void scheduleGpsSimulation() {
	    new Timer().schedule(new TimerTask() {
	        public void run() {
	                new GpsSimulationTask().execute();
	            }

	    }, 1000L);
	}

	/**
	 * Only clears the flag. A pending step sees it and ends the chain.
	 */
	private void resetGpsSimulation() {
	    gpsSimulating = false;
	}

	/**
	 * One-shot check fired startupTimeoutMs after the session starts. It runs checkStartupTimeout
	 * on the Timer's thread, not on the task queue.
	 */
	private void scheduleStartupCheck() {
		new Timer().schedule(new TimerTask() {
			public void run() {
				checkStartupTimeout();
			}

		}, startupTimeoutMs);
	}

	/**
	 * Records the entry time used by notifyExitStartup's window, then tells every enhanced-startup
	 * listener.
	 */
	private void notifyEnterStartup() {
		startupEnterTime = System.currentTimeMillis();
		
		for(final EnhancedStartupListener listener : enhancedStartupListeners) {
			postToLooper(new Runnable() {
				public void run() {
					DebugLog2.logInfo("NavigationImpl: notifyEnterStartup: " + listener);
					listener.enterStartup();
				}
			});
		}
	}
	
	/**
	 * Within startupWindowMs of the last entry, no exit is reported and inEnhancedStartup is set
	 * again. Example: entry at 100000 and an exit call at 103000 differ by 3000, which is below
	 * 5000, so startup continues. With no entry recorded, the difference is the full clock value
	 * and exit is reported.
	 */
	private void notifyExitStartup() {
		if (System.currentTimeMillis() - startupEnterTime < startupWindowMs) {
			// Enforce a small window of startup between entering and exiting.
			inEnhancedStartup = true;
		} else {
			startupEnterTime = 0L;
			for(final EnhancedStartupListener listener : enhancedStartupListeners) {
				postToLooper(new Runnable() {
					public void run() {
						DebugLog2.logInfo("NavigationImpl: notifyExitStartup: " + listener);
						listener.exitStartup();
					}
					
				});
			}
		}
	}

	/**
	 * Pairs a startup fix with the wall-clock time it was taken, so updatePositionInternal can
	 * measure the gap between samples.
	 */
	private class TimedPosition {
		private long time;
		private LocationFix position;
		
		TimedPosition(LocationFix position, long time) {
			this.position = position;
			this.time = time;
		}
		
		void setPosition(LocationFix position) {
			this.position = position;
		}
		
		long getTime() {
			return time;
		}
		
		LocationFix getPosition() {
			return position;
		}
		
		void setTime(long time) {
			this.time = time;
		}
	}

	private enum RoadSignState {
		SAME, DISABLE, NOTIFY;

		/**
		 * Returns the <tt>RoadSignState</tt> instance with the specified name.
		 * The string must match <i>exactly</i> an identifier used to declare an
		 * enum constant in this type. (Extraneous whitespace characters are not
		 * permitted.)
		 * 
		 * @param name
		 *            The name of the enum constant to be returned.
		 * @return The enum constant with the specified name, never
		 *         <code>null</code>.
		 * @throws IllegalArgumentException
		 *             If this enum type has no constant with the specified
		 *             name.
		 * @throws NullPointerException
		 *             If the argument is <code>null</code>.
		 **/
		public static RoadSignState fromName(final String name) {
			return Enum.valueOf(RoadSignState.class, name);
		}

		/**
		 * Returns a copy of the enum <tt>RoadSignState</tt>'s constants.
		 * 
		 * @return array containing the values of the enum constants of
		 *         <tt>RoadSignState</tt> in the order they are
		 *         declared.
		 **/
		public static RoadSignState[] copyValues() {
			return values().clone();
		}

		/**
		 * NOTIFY sends the sign, DISABLE clears it, and SAME sends nothing.
		 */
		void notifyListener(final RoadSignInformation roadSignInfo,
				final RoadSignListener listener) {
			switch (this) {
			case NOTIFY:
				listener.roadSign(roadSignInfo);
				break;
			case DISABLE:
				listener.disableRoadSign();
				break;
			default:
				break;
			}

		}
	}

	private enum SpecialRegionInformationState {
		SAME_SPECIAL_INFORMATION, DISABLE_SPECIAL_INFORMATION, NOTIFY_SPECIAL_INFORMATION;

		/**
		 * Returns the <tt>SpecialRegionInformationState</tt> instance with the
		 * specified name. The string must match <i>exactly</i> an identifier
		 * used to declare an enum constant in this type. (Extraneous whitespace
		 * characters are not permitted.)
		 * 
		 * @param name
		 *            The name of the enum constant to be returned.
		 * @return The enum constant with the specified name, never
		 *         <code>null</code>.
		 * @throws IllegalArgumentException
		 *             If this enum type has no constant with the specified
		 *             name.
		 * @throws NullPointerException
		 *             If the argument is <code>null</code>.
		 **/
		public static SpecialRegionInformationState fromName(final String name) {
			return Enum.valueOf(SpecialRegionInformationState.class, name);
		}

		/**
		 * Returns a copy of the enum <tt>SpecialRegionInformationState</tt>'s
		 * constants.
		 * 
		 * @return array containing the values of the enum constants of
		 *         <tt>SpecialRegionInformationState</tt> in the order they are
		 *         declared.
		 **/
		public static SpecialRegionInformationState[] copyValues() {
			return values()
					.clone();
		}

		/**
		 * DISABLE passes the region being left, unlike the other disable callbacks, which take no
		 * information.
		 */
		void notifyListener(final SpecialRegionInformationImpl specialRegionInfo,
				final SpecialRegionListener listener) {
			switch (this) {
			case NOTIFY_SPECIAL_INFORMATION:
				listener.specialRegion(specialRegionInfo);
				break;
			case DISABLE_SPECIAL_INFORMATION:
				listener.disableSpecialRegion(specialRegionInfo);
				break;
			default:
				break;
			}
		}
	}

	private enum SpeedLimitInformationState {
		SAME_LIMIT_INFORMATION, DISABLE_LIMIT_INFORMATION, NOTIFY_LIMIT_INFORMATION;

		/**
		 * Returns the <tt>SpeedLimitInformationState</tt> instance with the
		 * specified name. The string must match <i>exactly</i> an identifier
		 * used to declare an enum constant in this type. (Extraneous whitespace
		 * characters are not permitted.)
		 * 
		 * @param name
		 *            The name of the enum constant to be returned.
		 * @return The enum constant with the specified name, never
		 *         <code>null</code>.
		 * @throws IllegalArgumentException
		 *             If this enum type has no constant with the specified
		 *             name.
		 * @throws NullPointerException
		 *             If the argument is <code>null</code>.
		 **/
		public static SpeedLimitInformationState fromName(final String name) {
			return Enum.valueOf(SpeedLimitInformationState.class, name);
		}

		/**
		 * Returns a copy of the enum <tt>SpeedLimitInformationState</tt>'s
		 * constants.
		 * 
		 * @return array containing the values of the enum constants of
		 *         <tt>SpeedLimitInformationState</tt> in the order they are
		 *         declared.
		 **/
		public static SpeedLimitInformationState[] copyValues() {
			return values()
					.clone();
		}

		/**
		 * NOTIFY sends the limit, DISABLE clears it, and SAME sends nothing.
		 */
		void notifyListener(final SpeedLimitInformationImpl speedLimitInfo,
				final SpeedLimitListener listener) {
			switch (this) {
			case NOTIFY_LIMIT_INFORMATION:
				listener.speedLimit(speedLimitInfo);
				break;
			case DISABLE_LIMIT_INFORMATION:
				listener.disableSpeedLimit();
				break;
			default:
				break;
			}
		}
	}

	private enum LaneInformationState {
		SAME_LANE_INFORMATION, DISABLE_LANE_INFORMATION, NOTIFY_LANE_INFORMATION;

		/**
		 * Returns the <tt>LaneInformationState</tt> instance with the specified
		 * name. The string must match <i>exactly</i> an identifier used to
		 * declare an enum constant in this type. (Extraneous whitespace
		 * characters are not permitted.)
		 * 
		 * @param name
		 *            The name of the enum constant to be returned.
		 * @return The enum constant with the specified name, never
		 *         <code>null</code>.
		 * @throws IllegalArgumentException
		 *             If this enum type has no constant with the specified
		 *             name.
		 * @throws NullPointerException
		 *             If the argument is <code>null</code>.
		 **/
		public static LaneInformationState fromName(final String name) {
			return Enum.valueOf(LaneInformationState.class, name);
		}

		/**
		 * Returns a copy of the enum <tt>LaneInformationState</tt>'s constants.
		 * 
		 * @return array containing the values of the enum constants of
		 *         <tt>LaneInformationState</tt> in the order they are declared.
		 **/
		public static LaneInformationState[] copyValues() {
			return values()
					.clone();
		}

		/**
		 * NOTIFY sends the lanes, DISABLE clears them, and SAME sends nothing.
		 */
		void notifyListener(final LaneInformationImpl laneInfo,
				final LaneGuidanceListener listener) {
			switch (this) {
			case NOTIFY_LANE_INFORMATION:
				listener.laneInformation(laneInfo);
				break;
			case DISABLE_LANE_INFORMATION:
				listener.disableLaneInformation();
				break;
			default:
				break;
			}
		}
	}

	private enum StackTurnImageState {
		SAME, NOTIFY;

		/**
		 * Mutable field on a shared constant. computeStackTurnImage and notifyNavigationUpdateTo
		 * overwrite it, and every pending runnable reads the latest value.
		 */
		String stackImageTTF;

		/**
		 * Returns the <tt>StackTurnImageState</tt> instance with the specified
		 * name. The string must match <i>exactly</i> an identifier used to
		 * declare an enum constant in this type. (Extraneous whitespace
		 * characters are not permitted.)
		 * 
		 * @param name
		 *            The name of the enum constant to be returned.
		 * @return The enum constant with the specified name, never
		 *         <code>null</code>.
		 * @throws IllegalArgumentException
		 *             If this enum type has no constant with the specified
		 *             name.
		 * @throws NullPointerException
		 *             If the argument is <code>null</code>.
		 **/
		public static StackTurnImageState fromName(final String name) {
			return Enum.valueOf(StackTurnImageState.class, name);
		}

		/**
		 * Returns a copy of the enum <tt>StackTurnImageState</tt>'s constants.
		 * 
		 * @return array containing the values of the enum constants of
		 *         <tt>StackTurnImageState</tt> in the order they are declared.
		 **/
		public static StackTurnImageState[] copyValues() {
			return values().clone();
		}

		/**
		 * Only NOTIFY calls the listener, with the identifier held at call time.
		 */
		void notifyListener(final NavigationUpdateListener listener) {
			if (equals(NOTIFY)) {
				listener.stackTurnImageTTF(stackImageTTF);
			}
		}
	}

	private enum TurnImageState {
		SAME, NOTIFY;

		/**
		 * Mutable field on a shared constant. updateTurnImage and notifyNavigationUpdateTo
		 * overwrite it, and every pending runnable reads the latest value.
		 */
		String imageTTF;

		/**
		 * Returns the <tt>TurnImageState</tt> instance with the specified name.
		 * The string must match <i>exactly</i> an identifier used to declare an
		 * enum constant in this type. (Extraneous whitespace characters are not
		 * permitted.)
		 * 
		 * @param name
		 *            The name of the enum constant to be returned.
		 * @return The enum constant with the specified name, never
		 *         <code>null</code>.
		 * @throws IllegalArgumentException
		 *             If this enum type has no constant with the specified
		 *             name.
		 * @throws NullPointerException
		 *             If the argument is <code>null</code>.
		 **/
		public static TurnImageState fromName(final String name) {
			return Enum.valueOf(TurnImageState.class, name);
		}

		/**
		 * Returns a copy of the enum <tt>TurnImageState</tt>'s constants.
		 * 
		 * @return array containing the values of the enum constants of
		 *         <tt>TurnImageState</tt> in the order they are declared.
		 **/
		public static TurnImageState[] copyValues() {
			return values().clone();
		}

		/**
		 * Only NOTIFY calls the listener, with the identifier held at call time.
		 */
		void notifyListener(final NavigationUpdateListener listener) {
			if (equals(NOTIFY)) {
				listener.maneuverImageId(imageTTF);
			}
		}
	}
}
