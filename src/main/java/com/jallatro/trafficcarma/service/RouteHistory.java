/*
 * Decides whether a stream of matched locations is on or off a route, with hysteresis: a candidate
 * in transitionRoute must stay on the same route, moving forward, and move far enough away from
 * where the candidate began before the state flips. Going on a route needs more than 482.803 m;
 * going off needs more than 160.934 m. goOnRoute and goOffRoute each clear the opposite state and
 * the candidate. The newly flags hold only for the add call that caused the switch. Every add
 * reports the current and detected routes to diagnosticService.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.util.ApplicationProperties;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class RouteHistory {

	private static final double OFF_ROUTE_DISTANCE = 160.934; // 0.1 mile, in meters
	private static final double ON_ROUTE_DISTANCE = 482.803; // 0.3 mile, in meters
	/**
	 * 150 × 1609.344 / 3600 = 67.056 m/s.
	 */
	private static final double MAX_SPEED = 150 * 1609.344 / 3600.0; // 150 mph, in meters per second
	@Bean ApplicationProperties properties;
	@Bean protected DiagnosticService diagnosticService;

	LocationOnRoute previousLocationOnRoute;
	LocationOnRoute onRoute;
	long onRouteTime;
	LocationOnRoute transitionRoute;
	long transitionRouteTime;
	LocationOnRoute offRoute = new LocationOnRoute();
	long offRouteTime;
	boolean newlyOnRoute;
	boolean newlyOffRoute;
	private int locationInterval;
	private double maxAnimatableDistance;

	public RouteHistory() {
		// Starts off-route, with a cleared point and the creation time.
		offRoute.clearPoint();
		offRouteTime = System.currentTimeMillis();
	}

	@AfterInject
	protected void afterInject() {
		locationInterval = properties.getIntegerProperty("locationInterval");
		// locationInterval is treated as milliseconds: 5000 gives 5 × 67.056 = 335.28 m.
		maxAnimatableDistance = (double)locationInterval / 1000 * MAX_SPEED;
	}

	private boolean routesAreSame(LocationOnRoute newLocationOnRoute, LocationOnRoute oldLocationOnRoute) {
		return (newLocationOnRoute.route == null && oldLocationOnRoute.route == null)
			|| (newLocationOnRoute.route != null && oldLocationOnRoute.route != null && newLocationOnRoute.route.id.equals(oldLocationOnRoute.route.id));
	}

	/**
	 * Callers pass the candidate first and the newer location second, so the result is true when
	 * the newer location has the same or a higher segment index, or the same segment and the same
	 * or a higher point index. For example, a candidate at segment 2, point 5 and a new location
	 * at segment 2, point 7 gives true; a new location at segment 1 gives false.
	 */
	private boolean correctDirection(LocationOnRoute newLocationOnRoute, LocationOnRoute oldLocationOnRoute) {
		if (newLocationOnRoute.getSegmentIndex() > oldLocationOnRoute.getSegmentIndex())
			return false;
		if (newLocationOnRoute.getSegmentIndex() < oldLocationOnRoute.getSegmentIndex())
			return true;
		if (newLocationOnRoute.getPointIndex() <= oldLocationOnRoute.getPointIndex())
			return true;
		return false;
	}

	private boolean jumpedLocations(LocationOnRoute newLocationOnRoute) {
		return previousLocationOnRoute != null
				&& !previousLocationOnRoute.notFound()
				&& newLocationOnRoute != null
				&& !newLocationOnRoute.notFound()
				&& previousLocationOnRoute.getLocation().distanceTo(newLocationOnRoute.getLocation()) > maxAnimatableDistance;
	}

	private void goOnRoute(LocationOnRoute newLocationOnRoute) {
		offRoute = null;
		offRouteTime = -1;
		transitionRoute = null;
		transitionRouteTime = -1;
		onRoute = newLocationOnRoute;
		onRouteTime = System.currentTimeMillis();
		newlyOnRoute = true;
	}

	private void goOffRoute(LocationOnRoute newLocationOnRoute) {
		onRoute = null;
		onRouteTime = -1;
		transitionRoute = null;
		transitionRouteTime = -1;
		offRoute = newLocationOnRoute;
		offRouteTime = System.currentTimeMillis();
		newlyOffRoute = true;
	}

	/**
	 * When already off route, the off-route location just follows the newest point. Otherwise a
	 * different route or a backward move restarts the candidate. The distance is measured from the
	 * candidate's first location, because transitionRoute is not advanced on later matches.
	 */
	private void addNotFoundLocation(LocationOnRoute newLocationOnRoute) {
		if (offRoute != null) {
			offRoute = newLocationOnRoute;
			transitionRoute = null;
			transitionRouteTime = -1;
		} else if (transitionRoute == null
				|| !routesAreSame(transitionRoute, newLocationOnRoute)
				|| !correctDirection(transitionRoute, newLocationOnRoute)) {
			transitionRoute = newLocationOnRoute;
			transitionRouteTime = System.currentTimeMillis();
		} else if (transitionRoute.getLocation().distanceTo(newLocationOnRoute.getLocation()) > OFF_ROUTE_DISTANCE) {
			goOffRoute(newLocationOnRoute);
		}
	}

	private void addFoundLocation(LocationOnRoute newLocationOnRoute) {
		// Staying on the same route refreshes onRoute and drops any pending candidate.
		if (onRoute != null && routesAreSame(onRoute, newLocationOnRoute)) {
			onRoute = newLocationOnRoute;
			transitionRoute = null;
			transitionRouteTime = -1;
		} else if (transitionRoute == null
				|| !routesAreSame(transitionRoute, newLocationOnRoute)
				|| !correctDirection(transitionRoute, newLocationOnRoute)) {
			transitionRoute = newLocationOnRoute;
			transitionRouteTime = System.currentTimeMillis();
		} else if (transitionRoute.getLocation().distanceTo(newLocationOnRoute.getLocation()) > ON_ROUTE_DISTANCE) {
			goOnRoute(newLocationOnRoute);
		}
	}

	private void updateHud(LocationOnRoute newLocationOnRoute) {
		diagnosticService.setCurrentRoute(onRoute == null ? null : onRoute.route);
		diagnosticService.setDetectedRoute(newLocationOnRoute == null ? null : newLocationOnRoute.route);
	}

	public void add(LocationOnRoute newLocationOnRoute) {

		// Reset first so that they report only a switch caused by this call.
		newlyOnRoute = false;
		newlyOffRoute = false;
		// This local copy shadows the field onRoute, and the copy is what gets stored.
		LocationOnRoute onRoute = new LocationOnRoute(newLocationOnRoute);

		if (onRoute.found()) {
			addFoundLocation(onRoute);
		} else {
			addNotFoundLocation(onRoute);
		}
		updateHud(onRoute);
		previousLocationOnRoute = onRoute;
	}

	public boolean isOffRoute() {
		return offRoute != null;
	}

	public boolean isOnRoute() {
		return onRoute != null;
	}

	public boolean isNewlyOnRoute() {
		return newlyOnRoute;
	}

	public boolean isNewlyOffRoute() {
		return newlyOffRoute;
	}

	public LocationOnRoute getLocationOnRoute() {
		// Can be null after clear() if no location had been added, because both states are then
		// null.
		return onRoute != null ? onRoute : offRoute;
	}

	/**
	 * Goes off route at the last processed location. If there was none, onRoute and offRoute both
	 * end up null, so isOnRoute and isOffRoute are both false.
	 */
	private void clear(LocationOnRoute newLocationOnRoute) {
		goOffRoute(newLocationOnRoute);
		updateHud(null);
		previousLocationOnRoute = null;
	}

	public void clear() {
		clear(previousLocationOnRoute);
	}

	/**
	 * Sets the on-route state at once, skipping the distance threshold, and sets newlyOnRoute.
	 */
	public void initialize(LocationOnRoute newLocationOnRoute) {
		goOnRoute(newLocationOnRoute);
		updateHud(newLocationOnRoute);
		previousLocationOnRoute = newLocationOnRoute;
	}
}
