/*
 * Gathers diagnostic values and tells registered observers when any of them changes. The values
 * are GPS accuracy and fix time, route names, drive status, incident counts, closest signal lanes
 * and the last error. They arrive from LocationService callbacks and streams, from network
 * connectivity broadcasts, and from setters and travel-mode callbacks called by other code. Each
 * setter stores its value and then notifies, so observers read the new state through the getters.
 * Connectivity is not stored; isConnected queries it live.
 */
package com.jallatro.trafficcarma.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.iface.IApplicationService;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.route.KeyRouteCommon;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.util.collection.WeakCollection;
import com.jallatro.trafficcarma.util.error.ApplicationException;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class DiagnosticService extends LocationListenerAndroidAdapter implements IApplicationService, ILocationStatusObserver, ITravelModeObserver {

	@Bean
	protected LocationService locationService;
	@RootContext
	protected Context context;


	protected final Collection<IApplicationServiceObserver> observers = new WeakCollection<>(LinkedHashSet.class);

	/**
	 * Time of the last location fix, as Location.getTime reports it. When location becomes
	 * unavailable this keeps its old value, since only accuracy is reset.
	 */
	private long locationTime;
	/**
	 * Accuracy of the last fix. It is 0 when no location is available, because both the
	 * UNAVAILABLE status and a non-available stream event set it to 0.
	 */
	private float gpsAccuracy;

	private String selectedRouteName;
	private TravelModeService.RouteDriveStatus driveStatus = TravelModeService.RouteDriveStatus.NO_ROUTE;
	private String currentRouteName;
	private String detectedRouteName;
	private int incidentsInRange, incidentsPreviouslyInRange, incidentsOutOfRange, incidentsPreviouslyOutOfRange;
	private SignalLane closestLane, previousClosestLane;
	private String lastError;

	/**
	 * Registers the location listener, the status observer, the connectivity receiver and then the
	 * location info stream. The stream subscription updates the fields but does not notify
	 * observers, unlike locationUpdate and onStatusChanged.
	 */
	@AfterInject
	protected void afterInject() {
		locationService.addOnLocationChangedListener(this);
		locationService.addLocationStatusObserver(this);
		// Every connectivity change broadcast triggers a notification, so observers can call
		// isConnected again.
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		locationService.getLocationInfo().subscribe(locationArgs -> {
			if (locationArgs.getFirst() == LocationService.LocationStatus.AVAILABLE){
				locationTime = locationArgs.getSecond().getTime();
				gpsAccuracy = locationArgs.getSecond().getAccuracy();
			} else {
				gpsAccuracy = 0;
			}
		});
	}

	@Override
	public void addObserver(IApplicationServiceObserver observer) {
		observers.add(observer);
	}

	@Override
	public void removeObserver(IApplicationServiceObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Calls each observer directly on the calling thread, so observers run on whatever thread
	 * invoked the setter or callback.
	 */
	private void notifyDataChanged(){
		for(IApplicationServiceObserver observer : observers) {
			observer.onServiceDataChanged();
		}
	}

	@Override
	public void locationUpdate(Location location) {
		gpsAccuracy = location.getAccuracy();
		locationTime = location.getTime();
		notifyDataChanged();
	}

	@Override
	public void onLocationOnRouteChanged(LocationOnRoute locationOnRoute) {

	}

	@Override
	public void onRouteTrafficChanged(RouteTraffic traffic) {

	}

	@Override
	public void onStatusChanged(LocationService.LocationStatus status) {
		// Only UNAVAILABLE is handled: accuracy drops to 0 and observers are told. Other statuses
		// change nothing until the next location update.
		if (status == LocationService.LocationStatus.UNAVAILABLE) {
			gpsAccuracy = 0;
			notifyDataChanged();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyDataChanged();
		}
	};

	/**
	 * Queries ConnectivityManager at call time. With no active network the info is null and the
	 * result is false; a network that is still connecting counts as connected.
	 */
	public boolean isConnected() {
		ConnectivityManager connnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connnManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	@Override
	public void onSelectedRouteChanged(Route route) {
		// A KeyRouteCommon gets its direction appended, so name "Route 9" with direction "North"
		// gives "Route 9 North". Other routes use only their name, and null clears it.
		if (route == null) {
			selectedRouteName = null;
		}
		else if (route instanceof KeyRouteCommon){
			KeyRouteCommon keyRoute = (KeyRouteCommon) route;
			selectedRouteName = String.format("%s %s", keyRoute.name, keyRoute.getDirection());
		}
		else {
			selectedRouteName = route.name;
		}
		notifyDataChanged();
	}

	@Override
	public void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus status) {
		driveStatus = status;
		notifyDataChanged();
	}

	/**
	 * Only the route's name is kept, not the route object; null clears the name.
	 */
	public void setCurrentRoute(Route currentRoute) {
		if (currentRoute == null) {
			currentRouteName = null;
		} else {
			currentRouteName = currentRoute.name;
		}
		notifyDataChanged();
	}

	public void setDetectedRoute(Route detectedRoute) {
		if (detectedRoute == null) {
			detectedRouteName = null;
		} else {
			detectedRouteName = detectedRoute.name;
		}
		notifyDataChanged();
	}

	/**
	 * The four counts are stored as given without checks, and observers are notified once for all
	 * of them.
	 */
	public void setIncidentsInRange(int inRange, int previousInRange, int outOfRange, int previousOutOfRange) {
		this.incidentsInRange = inRange;
		this.incidentsPreviouslyInRange = previousInRange;
		this.incidentsOutOfRange = outOfRange;
		this.incidentsPreviouslyOutOfRange = previousOutOfRange;
		notifyDataChanged();
	}

	/**
	 * Both lanes are set before the single notification, so observers always see a matching pair.
	 */
	public void setClosestLane(SignalLane closestLane, SignalLane previousClosestLane) {
		this.closestLane = closestLane;
		this.previousClosestLane = previousClosestLane;
		notifyDataChanged();
	}

	/**
	 * Each setLastError overload replaces the previous error rather than appending to it.
	 */
	public void setLastError(String lastError) {
		this.lastError = lastError;
		notifyDataChanged();
	}

	/**
	 * Category forms produce "category: message", so "Network" and "timeout" give "Network:
	 * timeout". A null message prints as "null".
	 */
	public void setLastError(String category, String message){
		this.lastError = String.format("%s: %s", category, message);
		notifyDataChanged();
	}

	/**
	 * This overload takes the exception's getUserMessage; the Exception overload below uses
	 * getMessage.
	 */
	public void setLastError(String category, ApplicationException e){
		this.lastError = String.format("%s: %s", category, e.getUserMessage());
		notifyDataChanged();
	}

	public void setLastError(String category, Exception e){
		this.lastError = String.format("%s: %s", category, e.getMessage());
		notifyDataChanged();
	}

	/**
	 * Getters return the last stored values and never trigger a refresh.
	 */
	public long getLocationTime() {
		return locationTime;
	}

	public float getGpsAccuracy() {
		return gpsAccuracy;
	}

	public String getSelectedRouteName() {
		return selectedRouteName;
	}

	public TravelModeService.RouteDriveStatus getDriveStatus() {
		return driveStatus;
	}

	public String getCurrentRouteName() { return currentRouteName; }

	public String getDetectedRouteName() { return detectedRouteName; }

	public int getIncidentsInRange() { return incidentsInRange; }

	public int getIncidentsPreviouslyInRange() { return incidentsPreviouslyInRange; }

	public int getIncidentsOutOfRange() { return incidentsOutOfRange; }

	public int getIncidentsPreviouslyOutOfRange() { return incidentsPreviouslyOutOfRange; }

	public SignalLane getClosestLane() { return closestLane; }

	public SignalLane getPreviousClosestLane() { return previousClosestLane; }

	public String getLastError() { return lastError; }
}
