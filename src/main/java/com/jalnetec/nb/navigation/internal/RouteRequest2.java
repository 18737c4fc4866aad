/*
 * Runs one route request at a time and turns its reply into navigation contexts for a
 * ListResultListener. setListener stores the request parameters, derives the detour and option
 * flags, and starts a RouteTask that reports back through the RequestStatusListener methods; each
 * of those clears the in-progress flag before forwarding. processRouteReply builds one NavContext
 * per route in the reply, parses them from the first route, chains endpoints between neighbours,
 * labels routes by their most distinctive road names, matches each route against the start point,
 * and then notifies the callback in the way the recalculate, detour and options-change flags
 * select. The previous trip and its route persist across requests so that detours and
 * recalculations can carry navigation state forward.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.data.DataFile;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.GpsFix;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import evridor.sdk.AnalyticsLogger;
import evridor.sdk.BaseListener;
import evridor.sdk.BinaryCodec;
import evridor.sdk.ConfigLog;
import evridor.sdk.CryptoUtil;
import evridor.sdk.DebugLog2;
import evridor.sdk.DebugLog3;
import evridor.sdk.EventReporter;
import evridor.sdk.GeoUtils;
import evridor.sdk.InternalManager;
import evridor.sdk.InvocationContext2;
import evridor.sdk.ListResultListener;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.LogFlags;
import evridor.sdk.NavigationConfig;
import evridor.sdk.NavigationSegmentProvider;
import evridor.sdk.PreferenceStoreImpl;
import evridor.sdk.RequestFactory4;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.RouteInfo2;
import evridor.sdk.RouteMatcher;
import evridor.sdk.RouteRequest4;
import evridor.sdk.ServiceRegistry;

/**
 * Passes itself to each RouteTask it creates, so the task's status reports arrive through the
 * overrides below.
 */
public class RouteRequest2 extends RouteRequest4 implements RequestStatusListener {
	private NavigationConfig routeSettings;
	private evridor.sdk.RouteRequest2 routeParams;

	private ListResultListener routeCallback;
	private RouteTask activeRequest;
	/**
	 * Set true in setListener just before the task starts and cleared by the cancel, error,
	 * timeout and completion callbacks; setListener refuses a new request while it is true.
	 */
	private volatile boolean inRequest;

	/**
	 * Set from outside before a request and cleared at the end of every processRouteReply, whether
	 * it succeeds or fails.
	 */
	private boolean recalculate = false;
	/**
	 * Taken from the request parameters' isComplete in setListener; selects the detour branches in
	 * processRouteReply, buildRouteLabels and notifyRouteProcessed.
	 */
	private boolean detour = false;
	private boolean routeOptionsChange = false;
	private boolean optionFlag = false;

	private int retryCount = 0;
	/**
	 * True only while processRouteReply runs; isActive reports it.
	 */
	private boolean routeReceived = false;
	/**
	 * buildRouteLabels skips labelling when more than this many contexts take part, which keeps
	 * disambiguateNames within its three fixed name slots.
	 */
	private final int maxRouteCount = 3;

	private NavContext previousTrip;
	private NavRoute previousRoute;

	private LogBase requestContext;

	private NavigationStateListener stateListener;

	/**
	 * newRouteWrapper uses this array when it is non-null and falls back to commandSet otherwise;
	 * getState reads its first two entries.
	 */
	private DataFile[] commandSets;
	private NavigationSegmentProvider commandSet;

	public RouteRequest2(ListResultListener routeCallback, LogBase requestContext,
						 NavigationConfig routeSettings) {
		// The public constructors differ only in which command source they pass; the other one is
		// null.
		this(routeCallback, requestContext, routeSettings, null, null);
	}

	public RouteRequest2(ListResultListener routeCallback, LogBase requestContext,
						 NavigationConfig routeSettings, NavigationSegmentProvider commandSet) {
		this(routeCallback, requestContext, routeSettings, null, commandSet);
	}

	public RouteRequest2(ListResultListener routeCallback, LogBase requestContext,
						 NavigationConfig routeSettings, DataFile[] commandSets) {
		this(routeCallback, requestContext, routeSettings, commandSets, null);
	}

	private RouteRequest2(ListResultListener routeCallback, LogBase requestContext,
						 NavigationConfig routeSettings, DataFile[] commandSets, NavigationSegmentProvider commandSet) {
		this.routeCallback = routeCallback;
		this.routeSettings = routeSettings;
		this.requestContext = requestContext;
		this.commandSets = commandSets;
		this.commandSet = commandSet;
	}

	private NavContext newRouteWrapper() {
		// A null commandSets array selects the provider form, even when the provider is null too.
		return commandSets != null ? new NavContext(routeParams, routeSettings, commandSets)
				: new NavContext(routeParams, routeSettings, commandSet);
	}

	private void logRoute(NavRoute route) {
		// All of the logging below runs only when network logging is on.
		if (LogFlags.networkEnabled) {

			ConfigLog.logRouteID(route.getRouteID());

			ConfigLog.writePlace("start", route.getStartPoint());
			ConfigLog.writePlace("dest", route.getCenter());
			double startLat, startLon;
			Place2 start = route.getStartPoint();

			// A route without its own start point is logged with the start coordinates of the
			// request.
			if (start == null) {
				startLat = routeParams.getStartCoordinates().getLatitude();
				startLon = routeParams.getStartCoordinates().getLongitude();
			} else {
				startLat = start.getLocation().getLatitude();
				startLon = start.getLocation().getLongitude();
			}

			ConfigLog.writeRouteReply(startLat, startLon,

			route.getCenter().getLocation().getLatitude(), route.getCenter().getLocation().getLongitude(),

			CryptoUtil.toHex(route.getRouteID()));
		}
	}/* logRoute */

	private void chainRoute(NavRoute rte1, NavRoute rte2) {
		// Rejects nulls before copying endpoints from the earlier route into the later one;
		// processRouteReply calls this for each consecutive pair of routes in reply order.
		if (rte1 == null || rte2 == null) {
			throw new IllegalArgumentException("invalid route info: null");
		}

		rte2.copyEndpointsFrom(rte1);
	}/* chainRoute */

	private void setStartupPoints(Vector contexts, evridor.sdk.RouteRequest2 routeReq) {
		// Each non-null context gets the request's start coordinates as a "StartupPoint" waypoint
		// and is then matched against that point with a fresh RouteMatcher.
		for (int k = 0, tot = contexts.size(); k < tot; ++k) {
			NavContext context = (NavContext) contexts.elementAt(k);
			if (context != null) {
				RouteMatcher matcher = new RouteMatcher(NavigationConfig
						.getInstance());
				GpsFix startPoint3 = new GpsFix();
				startPoint3.setLatitude(routeReq.getStartCoordinates().getLatitude());
				startPoint3.setLongitude(routeReq.getStartCoordinates().getLongitude());
				GeoPoint startPoint = new GeoPoint();
				startPoint.setLatitude(startPoint3.getLatitude());
				startPoint.setLongitude(startPoint3.getLongitude());
				((NavRoute) context.getRoute()).setWaypoint(new Place2(
						"StartupPoint", startPoint));

				// A failure in matching is printed and the loop moves on, so one bad route does
				// not stop the remaining ones from getting their start point.
				try {
					matcher.updateMatch(startPoint3, (NavRoute) context
							.getRoute(), context);
					((NavRoute) context.getRoute()).setRouteComplete(matcher
							.isRouteLost());
					((NavRoute) context.getRoute()).setRouteLabel(context
							.getSession().getFirstManeuverHeading());
					((NavRoute) context.getRoute()).setTurnPrefixFromSide(context
							.getSession().getDirectionToRoute());
				} catch (Exception le) {
					le.printStackTrace();
				}
			}

		}
	}

	/**
	 * Advances per-route indices into up to three distance-sorted name lists until the current
	 * names differ. Example: lists [Main, Oak] and [Main, Elm] start at Main and Main, which
	 * match, so both indices move to 1; the next round sees Oak and Elm, marks both completed, and
	 * stops with indices [1, 1, 0].
	 */
	private void disambiguateNames(Vector nameSets, int[] nameIndices,
			boolean[] completed) {

		// Completed or missing slots stay empty, so a route already marked complete no longer
		// blocks the others.
		String[] names = { "", "", "" };

		for (int j = 0; j < nameSets.size(); ++j) {
			if (!completed[j] && nameIndices[j] >= 0
					&& ((String[]) nameSets.elementAt(j)).length - 1 >= nameIndices[j]) {

				names[j] = (((String[]) nameSets.elementAt(j))[nameIndices[j]]);
			}
		}

		// All three checks below compare the names read at the start of this round, so an index
		// advanced in one check does not affect the others until the recursive call.
		boolean recur = false;

		// if the 0th names is the same as ...
		if (!completed[0]
				&& names[0].trim().length() > 0
				&& (names[0].equalsIgnoreCase(names[1]) || names[0]
						.equalsIgnoreCase(names[2]))) {
			// When a slot has no further name to try, it is marked complete even though it still
			// matches another route.
			if (((String[]) nameSets.elementAt(0)).length - 1 > nameIndices[0]) {
				++nameIndices[0];
				recur = true;
			} else {
				completed[0] = true;
			}
		} else {
			completed[0] = true;
		}

		if (!completed[1]
				&& names[1].trim().length() > 0
				&& (names[1].equalsIgnoreCase(names[0]) || names[1]
						.equalsIgnoreCase(names[2]))) {
			if (((String[]) nameSets.elementAt(1)).length - 1 > nameIndices[1]) {
				++nameIndices[1];
				recur = true;
			} else {
				completed[1] = true;
			}
		} else {
			completed[1] = true;
		}

		if (!completed[2]
				&& names[2].trim().length() > 0
				&& (names[2].equalsIgnoreCase(names[0]) || names[2]
						.equalsIgnoreCase(names[1]))) {
			if (((String[]) nameSets.elementAt(2)).length - 1 > nameIndices[2]) {
				++nameIndices[2];
				recur = true;
			} else {
				completed[2] = true;
			}
		} else {
			completed[2] = true;
		}

		// Each round either advances an index within its list or completes slots, so the recursion
		// ends once no index moved.
		if (recur) {
			disambiguateNames(nameSets, nameIndices, completed);
		}
	}/* disambiguateNames */

	/**
	 * contexts must be empty on entry, so the copy at the end puts the new context for index i at
	 * result[i].
	 */
	private void createRouteWrappers(Vector contexts, NavContext[] result) {
		int rc = result.length;
		for (int idx = 0; idx < rc; ++idx) {
			NavContext context = newRouteWrapper();
			preserveNavState(context);

			// pass avoid tolls to context
			if (routeParams.isAvoidTolls())
				context.setAvoidTolls(true);

			// Every context gets the factory held as the InternalManager's user data.
			context.setFactory((RequestFactory4) InternalManager.getInstance().getUserData());
			contexts.addElement(context);
		}
		contexts.copyInto(result);
	}/* createRouteWrappers */

	// Use insertion sort to sort in descending order of count for
	// each key in hashtable ht which contains accumulated distances
	// traveled for each name among names
	private void sortByDistance(String[] names, Hashtable ht, int n) {
		// n is the number of names already placed and is called with 0; names must have room for n
		// plus the number of keys. Example: Oak 800, Main 500, Elm 300 end up as [Oak, Main, Elm]
		// whatever order the keys arrive in.
		Enumeration keysEn = ht.keys();
		while (keysEn.hasMoreElements()) {
			String k = (String) keysEn.nextElement();
			if (n == 0) {
				// Only element, place it in first position
				names[n] = k;
			} else {
				// Not the only element, search for correct position before position n
				int i = 0;
				for (; i < n; i++) {
					// The strict comparison puts a key after any name with an equal distance, so
					// ties keep hashtable enumeration order.
					if ((Double) ht.get(k) > (Double) ht.get(names[i])) {
						// Correct position for k found
						break;
					}
				}
				// Move follower elements to the tail
				for (int j = n; j > i; j--) {
					names[j] = names[j - 1];
				}
				names[i] = k;
			}
			n++;
		}
	}

	private void buildRouteLabels(Vector contexts) {

		boolean hasDetour = (null != previousTrip && detour == true);
		// On a detour the previous trip is labelled together with the new routes; a copy is
		// extended so the caller's vector is left unchanged.
		if (hasDetour) {

			Vector newcon = new Vector(contexts);
			newcon.addElement(previousTrip);
			contexts = newcon;
		}
		if (contexts == null || contexts.isEmpty() || contexts.size() > maxRouteCount) {
			return;
		}

		Vector roadlists = new Vector(contexts.size());
		for (int idx = 0; idx < contexts.size(); ++idx) {
			String[] names = summarizeRoadNames(((NavContext) contexts
					.elementAt(idx)).getRoute());
			// If any route has no segments, no route gets a label.
			if (names.length == 0) {

				return;
			}
			roadlists.addElement(names);
		}

		setRouteLabels(contexts, roadlists);
	}/* buildRouteLabels */

	private void notifyRouteProcessed(Vector items) {
		// Options change takes precedence, then recalculation; a detour that is not a
		// recalculation reaches only the update callback.
		if (this.routeOptionsChange) {
			routeCallback.onItemsRemoved(items);
			DebugLog3.logLongMaskObject(1024L,
					"onChangeRouteOptionsProcessed complete");
		} else if (detour == false || recalculate == true) {
			if (recalculate == true) {
				// A recalculation reports only the first context.
				routeCallback.onItemResult((ServiceRegistry) items.elementAt(0));
				DebugLog3.logLongMaskObject(
						1024L,
						"onRecalcProcessed complete");
			} else {
				routeCallback.onItemsAdded(items);
				DebugLog3.logLongMaskObject(
						1024L,
						"onRouteProcessed complete");
			}
			// Both branches only check for a listener, so a set state listener enters state 2
			// after any new route or recalculation.
			if(optionFlag){
				if(stateListener == null){
					return;
				}
			}else if(stateListener == null){
				return;
			}
			stateListener.onStateEnter(2);
		} else {
			routeCallback.onItemsUpdated(items);
			DebugLog3.logLongMaskObject(1024L,
					"onDetourProcessed complete");

		}
	}

	private void computeRouteBounds(NavRoute route) {
		if (route == null) {
			return;
		}

		double destLat;
		double destLon;

		// The far point is the latest via-point fix if there is one, then the request origin, and
		// otherwise 0,0.
		if (routeParams.getViaPoints() != null && routeParams.getViaPoints().getLatestFix() != null) {
			destLat = routeParams.getViaPoints().getLatestFix().getLatitude();
			destLon = routeParams.getViaPoints().getLatestFix().getLongitude();

		} else if(routeParams.getOrigin() != null) {
			destLat = routeParams.getOrigin().getLocation().getLatitude();
			destLon = routeParams.getOrigin().getLocation().getLongitude();

		} else {
			destLat = 0.0;
			destLon = 0.0;
		}

		double startLat = 0.0;
		double startLon = 0.0;

		if (route != null && route.getSegmentCount() > 0) {
			Polyline2 geo = route.getStep(0).getRoad();
			if (geo != null && geo.getPointCount() > 0) {
				startLat = geo.getLatitudeAt(0);
				startLon = geo.getLongitudeAt(0);
			}
		}

		double minLength = -1.0;

		// A coordinate of exactly 0.0 counts as unknown, so minLength stays -1 unless all four
		// values are non-zero.
		if (destLat != 0.0 && destLon != 0.0 && startLat != 0.0 && startLon != 0.0) {
			double distance = GeoUtils.losDistance(destLat, destLon, startLat, startLon, null);
			// buffer out the distance
			minLength = Math.max(distance * 1.5, routeSettings.getMinRouteLength());
			if (LogFlags.networkEnabled) {
				ConfigLog.writeNavStartUpRegion(startLat, startLon, minLength, distance);
			}
		}

		// The three setters receive the buffered length and the start latitude and longitude, in
		// that order.
		route.setExtentMinLat(minLength);
		route.setExtentMinLon(startLat);
		route.setExtentMaxLon(startLon);
	}

	// assume roadlists.size() > 0
	private void setRouteLabels(Vector contexts, Vector roadlists) {
		// Every label search starts from the first, longest name of each route.
		int[] nameIndices = { 0, 0, 0 };
		boolean[] completed;
		// Pick up first name in each roadlist of new routes (contexts) to start
		switch (roadlists.size()) {
		// Slots for lists that do not exist start completed, so disambiguateNames compares them as
		// empty names.
		case 1: // 1 new route
			// the second and third road lists do not exist
			completed = new boolean[] {false, true, true};
			break;
		case 2: // 2 new routes
			// the third road list does not exist
			completed = new boolean[] {false, false, true};
			break;
		default:
			completed = new boolean[] {false, false, false};
			break;
		}
		disambiguateNames(roadlists, nameIndices, completed);

		for (int k = 0; k < roadlists.size(); ++k) {
			NavRoute qroute = (NavRoute) ((NavContext) contexts.elementAt(k))
					.getRoute();
			// we have summarized road names
			String[] names = (String[]) roadlists.elementAt(k);
			// k is k index in completed and nameIndices
			String label = nameIndices[k] == 0 ? names[0]
					: (nameIndices[k] == 1 ? names[0] + 
							"," + names[1] : names[0] + 
							"," + names[1] + 
									"," + names[nameIndices[k]]);
			qroute.setRouteDescription(label);
		}
	}/* setRouteLabels */

	// road names of the route, sorted by accumulated distance
	private String[] summarizeRoadNames(RouteInfo2 route) {
		if (route == null || route.getSegmentCount() == 0) {
			return new String[0];
		} else {
			// Distances are summed per primary name of each step's start point; Hashtable accepts
			// no null keys, so each step needs a primary name.
			Hashtable ht = new Hashtable();
			for (int i = 0; i < route.getSegmentCount(); ++i) {
				String val = route.getStep(i).getStartPoint().getPrimary();
				double dist = route.getStep(i).getDistance();
				if (ht.containsKey(val)) {
					dist += (Double) ht.get(val);
				}
				ht.put(val, new Double(dist));
			}
			String[] r = new String[ht.size()];
			sortByDistance(r, ht, 0);
			return r;
		}
	}
	private void prepareRecalc(NavContext context) {
		// The latest via-point fix becomes the context's last known fix before it is activated and
		// its bounds are computed.
		if (routeParams.getViaPoints() != null) {
			context.getStatus().setLastFix(routeParams.getViaPoints().getLatestFix());
		}

		if (optionFlag || !optionFlag) {
			context.setActive(true);

			computeRouteBounds((NavRoute) context.getRoute());
		}
	}/* prepareRecalc */

	private void preserveNavState(NavContext context) {
		// Copies the previous trip's navigation status into a new context, so progress carries
		// over to detours and recalculations.
		if (null != previousTrip) {
			DebugLog3.logInfo("Preserving old Navigation State from previous trip");
			context.getStatus().copyFrom(previousTrip.getStatus());
		}
	}/* preserveNavState */

	public evridor.sdk.RouteRequest2 getRouteParams() {
		return routeParams;
	}

	@Override
	public boolean isActive() {
		return this.routeReceived;
	}

	@Override
	public int getState() {
		// Reports the lower command-set version of the first two command files.
		return minCommandSetVersion(this.commandSets[0], this.commandSets[1]);
	}

	public RouteInfo2 getPreviousRoute() {
		return this.previousRoute;
	}

	public ListResultListener getRouteCallback() {
		return this.routeCallback;
	}

	public NavigationStateListener getStateListener() {
		return this.stateListener;
	}

	public ServiceRegistry getPreviousTrip() {
		return this.previousTrip;
	}

	public int minCommandSetVersion(DataFile commands1, DataFile commands2) {
		// Returned when either version cannot be read, for example when a file is null or lacks
		// the attribute.
		int xx = 103;

		try {
			int ver1 = (int) TypedAttrReader.readIntAttr((TpsNode) commands1.getContent(),
					"command-set-version");
			int ver2 = (int) TypedAttrReader.readIntAttr((TpsNode) commands2.getContent(),
					"command-set-version");
			return ver1 < ver2 ? ver1 : ver2;
		} catch (Exception ex) {
			return xx;
		}
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback caller) {
		// The flag is cleared before the callback, so the listener may start a new request from
		// inside it.
		inRequest = false;
		if (routeCallback != null) {
			routeCallback.onRequestCancelled(this);
		}
	}

	@Override
	public void onRequestProgress(LocationRequestCallback caller, int percent) {
		if (routeCallback != null) {
			routeCallback.onRequestProgress(percent, this);
		}
	}

	@Override
	public void onRequestError(LocationRequestCallback caller, NBException nbEx) {
		inRequest = false;
		routeCallback.onRequestError(nbEx, this);
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback caller, TpsNode resultNode) {

		// Completion only clears the flag and notifies; reply parsing happens in
		// processRouteReply.
		try {
			inRequest = false;
			if (routeCallback != null) {
				routeCallback.onRequestComplete(this);
			}
		} catch (Exception ex) {
			DebugLog2.logMessage("Internal Exception on route handling",
					1024L, (byte) 2);
			DebugLog2.logExceptionLevel(ex, 1024L,
					(byte) 2);
			if (routeCallback != null) {
				// Any exception thrown by the listener's completion handler is logged and turned
				// into an error report with code 66.
				routeCallback.onRequestError(new NBException(66,
						ex), this);
			}
		}
	}

	public void setRouteCallback(ListResultListener callback) {
		this.routeCallback = callback;
	}

	public void processRouteReply(TpsNode resultNode) {
		DebugLog3.logLongMaskObject(1024L,
			"Processing route reply");
		try {
			routeReceived = true;
			retryCount = 0;
			int rc = 1;
			// A reply that has a route-summary child is taken as one route; otherwise the route
			// count comes from the reply and fewer than one raises an error, which the catch
			// reports.
			if (!resultNode.findChild("route-summary").hasMoreElements()) {
				rc = NavRoute.countRoutes(resultNode);
				if (rc < 1) {
					throw new IllegalArgumentException("empty route");
				}
			}

			Vector routes = new Vector(rc);
			NavContext[] ncons = new NavContext[rc];
			createRouteWrappers(routes, ncons);
			NavRoute route;
			NavContext context = ncons[0];
			route = ((NavRoute) context.getRoute());
			// The first route parses the whole reply with the vector of all new contexts, which is
			// then emptied and refilled below in reply order.
			route.parseRouteReply(routes, resultNode,
					previousTrip, this.routeParams);
			routes.removeAllElements();

			for (int i = 0; i < rc; ++i) {
				if (i > 0) {
					chainRoute((NavRoute) ncons[i - 1].getRoute(),
							(NavRoute) ncons[i].getRoute());
				}

				context = ncons[i];
				route = ((NavRoute) context.getRoute());

				// Only routes carrying error code 3000 are prepared for guidance and logged; the
				// final notification also tests for this code.
				if (route.getRouteError() == 3000) {
					prepareRecalc(context);
					logRoute(route);
				}

				routes.addElement(context);
			}


			// With recalculation the first context becomes the previous trip, while route still
			// refers to the last route from the loop.
			if (recalculate == true) {
				context = ncons[0];
			}

			if (previousRoute != null && detour == true && route.getRouteError() != 3010) {

				previousRoute.setDestination(route.getCenter());

				BaseListener[] rawmans = route.getManeuvers();
				// Secondary endpoints are copied only when the new route has exactly two
				// maneuvers.
				if (rawmans != null && rawmans.length == 2) {
					previousRoute.setSecondaryEndpoints(rawmans[0], rawmans[1]);
				}
			}

			buildRouteLabels(routes);

			// With several new routes and no recalculation the previous trip is kept, so choosing
			// among them does not replace it.
			if (rc == 1 || recalculate) {
				setPreviousTrip(context);
			}

			setStartupPoints(routes, routeParams);

			// The outcome for all routes is decided by the error code of the last route.
			if (route.getRouteError() == 3000) {
				notifyRouteProcessed(routes);

				// record route action for analytics
				if (InternalManager.getInstance().getSettings().isEnabled(14)) {
					for (int i = 0; i < rc; ++i) {
						context = (NavContext)routes.elementAt(i);
						route = (NavRoute)context.getRoute();
						InvocationContext2 request = routeParams.getRoutePlanner();
						EventReporter.recordFloatsWith(route.getRouteID(), (int)route.getStepTime(0),
								(float)route.getTotalDistance(), request);

						// Fresh routes are recorded as "new-route" with speed 0; recalculations
						// and detours as "recalc" with the current speed.
						if (!recalculate && !detour) {
							AnalyticsLogger.logMeasuredAction(route.getRouteID(), "new-route", (int)route.getStepTime(0),
									(float)route.getTotalDistance(), 0.0F, request, context.getStatus().getCurrentPosition());
						} else {
							AnalyticsLogger.logMeasuredAction(route.getRouteID(), "recalc", (int)route.getStepTime(0),
									(float)route.getTotalDistance(), (float)context.getStatus().getSpeed(), request,
									context.getStatus().getCurrentPosition());
						}
					}
				}

			} else {
				onRequestError(activeRequest, new NBException(route
						.getRouteError()));
			}
			// These resets also run in the catch below, so isActive stays true only
			// while a reply is being processed.
			recalculate = false;
			routeParams.setStatus(0);
			routeReceived = false;
		} catch (Exception ex) {
			recalculate = false;
			routeReceived = false;
			onRequestError(activeRequest, new NBException(66, ex));
		}

	}/* processRouteReply */

	@Override
	public void onRequestTimedOut(LocationRequestCallback caller) {
		inRequest = false;
		routeCallback.onRequestTimedOut(this);
	}



	public void setStateListener(NavigationStateListener listener) {
		this.stateListener = listener;
	}

	@Override
	public void cancelRequest() {
		// When no request is running, activeRequest is not consulted; the flag is cleared only if
		// the task accepts the cancel.
		if (inRequest && activeRequest.cancel()) {
			inRequest = false;
		}
	}

	public void setRecalculate(boolean bool) {
		this.recalculate = bool;
	}
	public void setRouteOptionsChange(boolean bool){
			this.routeOptionsChange = bool;
	}

	@Override
	public void setListener(evridor.sdk.RouteRequest2 params) {
		if (inRequest) {
			throw new IllegalStateException("Another request is in progress!");
		}

		// Used only as the recalculation timestamp in the session log.
		long startTime = System.currentTimeMillis();
		// set the params
		this.routeParams = params;
		// The detour flag follows isComplete of the new parameters.
		detour = routeParams.isComplete();

		optionFlag = params.getPreferences().contains(PreferenceStoreImpl.settingKey18);
		routeCallback.onRequestStart(this);

		NavigationConfig localSettings = this.routeSettings;
		// localSettings refers to the same NavigationConfig as routeSettings, so this traffic
		// setting stays on the shared configuration for later requests.
		if (detour == true) {
			localSettings.setNavTrafficFor((short) 1);
		}

		activeRequest = new RouteTask(routeParams, this, localSettings);
		// The task is created and the flag set before logging, and start comes last, so callbacks
		// from the task always find inRequest already true.
		inRequest = true;
		routeReceived = false;

		if (LogFlags.networkEnabled) {
			ConfigLog.writeRouteQuery(
					params.getRequestType(),

					params.getStartCoordinates().getLatitude(),
					params.getStartCoordinates().getLongitude(),

					params.getDestination().getLocation().getLatitude(), params.getDestination().getLocation().getLongitude(), params.getListener());

			if (params.getStatus() != 0) {
				ConfigLog.writeNavSessionRecalc((int) startTime, (byte) params.getStatus());
			}

			final float speedLimit = this.routeSettings
					.getCurrentSpeedLevel();
			ConfigLog.writeSpeedLimitInfo(
					params.getPreferences().contains(PreferenceStoreImpl.WANT_SPEED_REGIONS),
					this.routeSettings.isAvailableFlag(), this.routeSettings
							.isKeepRoute(), (byte) this.routeSettings
							.getVisibleCount(), this.routeSettings
							.getSpeedingWarningLevel(), this.routeSettings
							.isCacheTimeoutEnabled(), (byte) this.routeSettings
							.getHiddenCount(), speedLimit > 0,
					speedLimit > 0 ? (int) BinaryCodec.divideRounded((long) (speedLimit * 3600),
							1609L)
							: 0);
		}

		activeRequest.start();
	}

	@Override
	public boolean isRequestInProgress() {
		return inRequest;
	}

	public void setPreviousTrip(ServiceRegistry previousTrip) {
		// Values that are not NavContext instances throw ClassCastException; null clears the trip
		// but leaves previousRoute unchanged.
		this.previousTrip = (NavContext) previousTrip;
		if(this.previousTrip != null)
			this.previousRoute = (NavRoute) this.previousTrip.getRoute();
		// processRouteReply calls this before notifyRouteProcessed, which may also send state 2 to
		// the same listener.
		if(stateListener != null){
			stateListener.onStateEnter(2);
		}
	}

}
