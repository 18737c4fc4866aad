/*
 * Gets one location fix by running network positioning alongside a single GPS fix request, which
 * is made only when GPS is warm. start() returns at once if a recent fix exists; otherwise it
 * starts network listening, requests GPS and network fixes, and sets fallbackMode. Network fixes
 * are stored in lastLocation and are reported straight away only in fallback mode. A GPS fix is
 * reported at once and ends the request. If no GPS fix arrives within the SGPS fix timeout,
 * TimeoutTask switches to fallback and delivers the stored fix, or an error if there is none.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;

import java.util.Timer;
import java.util.TimerTask;

public class LocationFixer extends BaseLocationRequest {

	/**
	 * When true, network fixes are reported as soon as they arrive; start() clears it only while a
	 * warm GPS single fix is pending.
	 */
	private boolean fallbackMode = false;
	private Timer retryTimer = null;
	private Timer timeoutTimer = null;
	private int maxWait;
	private FixRequest networkProvider;
	/**
	 * Most recent fix from either listener; TimeoutTask delivers it when the GPS request times
	 * out.
	 */
	private PositionFix lastLocation;
	private boolean gpsFailed;
	private boolean networkFailed;
	private long lastFixTime;

	public LocationFixer(LocationObserver observer) {
		super(observer);
		// maxWait, the request's timeout, is the larger of the network timeout and the normal SGPS fix timeout.
		timeoutMillis = maxWait = getNetworkTimeout() > getNormalSgpsFixTimeout() ? getNetworkTimeout() : getNormalSgpsFixTimeout();
	}

	/**
	 * Succeeds only when both a network provider and a WifiLocator instance exist; any exception
	 * is swallowed and reported as false.
	 */
	private boolean startNetworkListening() {
		try {
			WifiLocator wifiLocator = WifiLocator.getInstance(null);
			networkProvider = super.getNetworkLocation();
			if (networkProvider != null && wifiLocator != null) {
				networkProvider.start(networkListener, getApiKey());
				return true;
			}

		} catch (Exception e) {
		}
		return false;
	}

	private void stopRetryTimer() {
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}
	}

	private void startTimeoutTimer() {
		// Cancelling first keeps at most one timeout pending when the timer is restarted.
		cancelTimeoutTimer();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimeoutTask(), getNormalSgpsFixTimeout());
	}

	private void cancelTimeoutTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	/**
	 * Runs once after the SGPS fix timeout, so from then on network fixes are reported directly.
	 */
	public class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			cancelTimeoutTimer();
			fallbackMode = true;
			if (lastLocation != null) {
				deliverFix(lastLocation);
			} else {
				handleError(NBLocationException.mapErrorCode(9032));
			}
			
		}
	}

	@Override
	public boolean cancel() {
		// Both timers and GPS tracking are stopped before the base cancel, so no late timeout or
		// GPS callback acts on a finished request.
		cancelTimeoutTimer();
		stopRetryTimer();
		WifiLocator wifiLocator = WifiLocator.getInstance(null);
		if(wifiLocator != null){
			wifiLocator.stopTracking(gpsListener);
		}
		return super.cancel();
	}

	@Override
	public boolean start() {
		// A fix within the normal SGPS age counts as success without starting any provider.
		if (hasRecentFix(getMaxNormalSgpsAge())) {
			return true;
		}
		boolean result, isGpsRequested = false;
		result = startNetworkListening();
		if (!result) {
			return result;
		}
		startTimeout();
		// Starts as true so network fixes are reported directly, unless the warm GPS branch below
		// clears it.
		fallbackMode = true;
		WifiLocator wifiLocator = WifiLocator.getInstance(null);
		if (wifiLocator != null && wifiLocator.isEnabled()) {
			if (wifiLocator.isGpsWarm()) {
				fallbackMode = false;
				// start a single update.
				isGpsRequested = wifiLocator.requestSingleFix(gpsListener,
						getNormalSgpsFixTimeout());
				startTimeoutTimer();
			} else {
				super.notifyProviderStateChanged();
				gpsFailed = true;
			}
		} else {
			gpsFailed = true;
		}
		WifiScanner wifiProvider = super.getPositionResult();
		if (wifiProvider != null) {
			if (wifiProvider.getWifiState() == 2) {
				wifiProvider.startScan();
			}
			result = networkProvider.requestLocationFix();
		} else {
			result = false;
		}

		// start fails and reports an error only when neither a GPS single fix nor a network fix
		// could be requested.
		if (!isGpsRequested && !result) {
			if (listener != null) {
				listener.onLocationError(NBLocationException.mapErrorCode(9030));
			}
			return false;
		}
		return true;
	}

	private LocationObserver gpsListener = new LocationObserver() {

		@Override
		public void onLocationChanged(PositionFix location) {
			if (location == null)
				return;
			// type 2 goes to the network listener, any other type is taken as a GPS fix
			switch (location.getLocationType()) {
			case 2:
				networkListener.onLocationUpdate(location);
				break;
			default:
			case 0:
				gpsFailed = false;
				lastFixTime = System.currentTimeMillis();
				lastLocation = location;
				notifyFix(lastLocation);
				cancel();
				break;
			}

		}

		@Override
		public void onLocationError(int errorCode) {
			gpsFailed = true;
			handleError(errorCode);
		}

		@Override
		public void onStatusUpdate(int codedLocation) {
			gpsFailed = true;
			handleTimeout(codedLocation);
		}

		@Override
		public void providerStateChanged(int state) {
		}
	};

	private LocationListener3 networkListener = new LocationListener3() {

		@Override
		public void onLocationUpdate(PositionFix location) {
			if (location == null)
				return;
			lastFixTime = System.currentTimeMillis();
			lastLocation = location;
			WifiLocator wifiLocator = WifiLocator.getInstance(null);
			// Reports the fix when fallbackMode is set, or when a WifiLocator exists but is
			// disabled; otherwise the fix is only stored for TimeoutTask.
			if (wifiLocator != null
					&& !wifiLocator.isEnabled() || fallbackMode) {
				notifyFix(lastLocation);
				cancel();
			}
		}

		@Override
		public void onLocationError(int errorCode) {
			networkFailed = true;
			handleError(NBLocationException.mapErrorCode(errorCode));
		}

		@Override
		public void providerStateChanged(int state) {
		}
	};
}
