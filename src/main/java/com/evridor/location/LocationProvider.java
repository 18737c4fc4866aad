package com.evridor.location;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.ContextListener;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.connector.dispatch.MainLoopPosting;
import com.jalnetec.nb.location.AbstractLocationProvider;
import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;
import com.jalnetec.nb.location.NBLocationException;

import java.util.Vector;

import evridor.sdk.LocationStore;
import evridor.sdk.PlatformServices;
import evridor.sdk.PositionFix;

/**
 * The LocationProvider provides methods for requesting one or more location
 * fixes. Fixes are reported asynchronously to the LocationListener passed in
 * by the caller.
 * <p>
 * One-shot requests are fulfilled in the order received.
 * 
 */
public class LocationProvider {
	/**
	 * <code>LOCATION_FIX_FAST</code> - fast fix quality.
	 */
	final static public int LOCATION_FIX_FAST = 0;

	/**
	 * <code>LOCATION_FIX_NORMAL</code> - normal fix quality.
	 */
	final static public int LOCATION_FIX_NORMAL = 1;

	/**
	 * <code>LOCATION_FIX_ACCURATE</code> - accurate fix quality.
	 */
	final static public int LOCATION_FIX_ACCURATE = 2;

	/**
	 * <code>STATE_UNDEFINED</code> - LocationProvider state is unknown, or
	 * undefined.
	 */
	final static public int STATE_UNDEFINED = 0;

	/**
	 * <code>STATE_INITIALIZE_PENDING</code> - LocationProvider initialization
	 * is pending.
	 */
	final static public int STATE_INITIALIZE_PENDING = 1;
	/**
	 * <code>STATE_DESTROY_PENDING</code> - LocationProvider destroy is pending.
	 */
	final static public int STATE_DESTROY_PENDING = 2;

	/**
	 * <code>STATE_INITIALIZED</code> - LocationProvider is initialized and
	 * ready for operation.
	 */
	final static public int STATE_INITIALIZED = 3;

	/**
	 * <code>STATE_TRACKING_NETWORK</code> - LocationProvider is tracking
	 * in network mode.
	 */
	final static public int STATE_TRACKING_NETWORK = 4;
	/**
	 * <code>STATE_TRACKING_GPS</code> - LocationProvider is tracking
	 * in GPS mode.
	 */
	final static public int STATE_TRACKING_GPS = 5;

	/**
	 * <code>STATE_SUSPENDED</code> - LocationProvider has been suspended and
	 * is currently out of operation.
	 */
	final static public int STATE_SUSPENDED = 6;
	/**
	 * <code>STATE_RESUME</code> - LocationProvider has been resumed and is
	 * currently in operation.
	 */
	final static public int STATE_RESUME = 7;

	/**
	 * <code>STATE_TEMPORARILY_UNAVAILABLE</code> - LocationProvider state is
	 * temporarily unavailable
	 */
	final static public int STATE_TEMPORARILY_UNAVAILABLE = 8;

	/**
	 * <code>STATE_OUT_OF_SERVICE</code> - LocationProvider state is out of
	 * service and cannot continue to fix a location.
	 */
	final static public int STATE_OUT_OF_SERVICE = 9;

	/**
	 * One-shot listeners are removed once a fix or an error is delivered to them. The same
	 * listener may be queued more than once, and each copy is served separately.
	 */
	private Vector oneShotListeners = new Vector();
	/**
	 * Receiving listeners stay registered across fixes and errors until stopReceivingFixes or
	 * cancelGetLocation removes them. startReceivingFixes stores each listener at most once.
	 */
	private Vector receivingListeners = new Vector();
	private Location lastLocation = null;
	private int errorCode = 0;
	private int state = STATE_UNDEFINED;

	/**
	 * Single shared provider. onDestroy resets it to null, so the next getInstance builds a new
	 * one.
	 */
	private static LocationProvider instance = null;

	private PlatformServices sessionContext = null;
	private NBIContextImpl internalContext = null;
	private AbstractLocationProvider nbProvider = null;
	private LocationConfig2 nbConfig = null;

	private LocationObserver nbListener = new LocationObserver() {

		@Override
		public void onLocationChanged(PositionFix arg0) {
			// The fix is copied into lastLocation under the provider lock. Listeners are not
			// called from this callback; fixNotifier runs them later on the main loop.
			synchronized (LocationProvider.this) {
				lastLocation = new Location();
				lastLocation.setAltitude(arg0.getAltitude());
				lastLocation.setGpsTime(arg0.getGpsTime());
				lastLocation.setHeading(arg0.getHeading());
				lastLocation.setHorizontalVelocity(arg0.getHorizontalVelocity());
				lastLocation.setLatitude(arg0.getLatitude());
				lastLocation.setLongitude(arg0.getLongitude());
				lastLocation.setNumberOfSatellites(arg0.getNumberOfSatellites());
				lastLocation.setStatus(arg0.getStatus());
				lastLocation.setValid(arg0.getValid());
				lastLocation.setAccuracy(arg0.getAccuracy());
				lastLocation.setLocationType(arg0.getLocationType());
			}
			// fixNotifier reads lastLocation when it runs, not when it was posted. If two fixes
			// arrive before it runs, both posted runs deliver the newer fix.
			MainLoopPosting.getInstance().post(LocationProvider.this.fixNotifier);
		}

		@Override
		public void onLocationError(int arg0) {
			synchronized (LocationProvider.this) {
				errorCode = arg0;
			}
			MainLoopPosting.getInstance().post(LocationProvider.this.errorNotifier);
		}

		@Override
		public void onStatusUpdate(int newStatus) {
		}

		@Override
		public void providerStateChanged(int newState) {
			synchronized (LocationProvider.this) {
				state = newState;
			}
			
		}

	};

	Runnable stateNotifier = new Runnable() {

		public void run() {
			// for all one shot listeners
			for (int i = 0; i < oneShotListeners.size(); i++) {
				LocationListener l = (LocationListener) oneShotListeners.elementAt(i);
				if (l != null) {
					l.providerStateChanged(state);
				}
			}
			// for all receiving listeners
			for (int i = 0; i < receivingListeners.size(); i++) {
				LocationListener l = (LocationListener) receivingListeners.elementAt(i);
				if (l != null) {
					l.providerStateChanged(state);
				}
			}

		}

	};

	Runnable errorNotifier = new Runnable() {

		LocationListener temp = null;

		public void run() {
			// for all one shot listeners
			while (oneShotListeners.size() > 0) {
				temp = (LocationListener) oneShotListeners.firstElement();
				if (temp != null) {
					temp.onLocationError(errorCode);
				}
				// The first element is always removed, even when it is null. This shrinks the
				// vector on every pass, so the loop ends.
				oneShotListeners.removeElement(temp);
			}
			// for all receiving listeners
			for (int i = 0; i < receivingListeners.size(); i++) {
				temp = (LocationListener) receivingListeners.elementAt(i);
				if (temp != null) {
					temp.onLocationError(errorCode);
				}
			}
		}
	};

	Runnable fixNotifier = new Runnable() {

		public void run() {
			// Listener callbacks run while the provider lock is held. A concurrent
			// onLocationChanged waits until delivery finishes.
			synchronized (LocationProvider.this) {
				// Nothing is delivered before the first fix has arrived.
				if (lastLocation == null) {
					return;
				}
				LocationListener tempOne = null;
				// for all one shot listeners
				if (oneShotListeners != null) {
					while (oneShotListeners.size() > 0) {
						tempOne = (LocationListener) oneShotListeners.firstElement();
						if (tempOne == null) {
							break;
						}
						// Each listener receives its own Location object built from lastLocation,
						// rather than the shared field itself.
						tempOne.locationUpdated(new Location(lastLocation));
						oneShotListeners.removeElement(tempOne);
					}
				}
				LocationListener tempTwo = null;
				// for all receiving listeners
				if (receivingListeners != null) {
					for (int i = 0; i < receivingListeners.size(); i++) {
						tempTwo = (LocationListener) receivingListeners.elementAt(i);
						if (tempTwo != null) {
							tempTwo.locationUpdated(new Location(lastLocation));
						}
					}
				}
			}

		}
	};

	/**
	 * Every LocationConfig field is copied into the default LocationConfig2. With a null config
	 * that object's existing values are kept. The API key is always set, and getInstance has
	 * already rejected a null context.
	 */
	private LocationProvider(LTKContext context, LocationConfig config) {
		nbConfig = LocationConfig2.getDefaultInstance();
		if (config != null) {
			nbConfig.setCollectWiFiProbes(config.getCollectWiFiProbes());
			nbConfig.setLocationFilename(config.getLocationFilename());
			nbConfig.setEmulationMode(config.isEmulationMode());
			nbConfig.setRoaming(config.isRoaming());
			nbConfig.setEmuPlayStart(config.getEmuPlayStart());
			nbConfig.setWarmUpFix(config.isWarmUpFix());
			nbConfig.setCollectWiFiProbes(config.getCollectWiFiProbes());
			nbConfig.setUseOwnNetworkLocation(config.getUseOwnNetworkLocation());
			nbConfig.setAllowMockLocation(config.getAllowMockLocation());
			nbConfig.setLoopMode(config.isLoopMode());
		}
		nbConfig.setAPIKey(context.getAPIKey());

		// Failures here are printed and swallowed, so nbProvider can remain null. Later requests
		// then either throw 9002 or return without doing anything.
		try {
			nbProvider = AbstractLocationProvider.getInstance(nbConfig);
			internalContext = (NBIContextImpl) context.getInternalObject();
			if (internalContext != null) {
				internalContext.addContextListener(new ContextListener() {

					@Override
					public void onCancelLingerTimer() {
					}

					@Override
					public void onClearCache() {
						if (sessionContext != null) {
							LocationStore store = sessionContext.getDeviceInfo();
							if (store != null) {
								store.clear();
							}
						}
					}

					@Override
					public void onContextDestroy() {
						LocationProvider.this.onDestroy();
					}

					@Override
					public void onLowMemory() {
					}

					@Override
					public void onStartLingerTimer() {
					}

				});
				sessionContext = internalContext.getPlatformServices();
				if (sessionContext != null) {
					LocationStore store = sessionContext.getDeviceInfo();
					if (store != null) {
						// Stored location data is cleared at startup unless the sensor provider
						// allows location.
						if (!sessionContext.getSensorProvider().isLocationAllowed()) {
							store.clear();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LocationObserver getNbListener() {
		return nbListener;
	}

	/**
	 * This request a reference to a location provider based on the specified
	 * LTKContext and LocationConfig. At minimum, applications are required to
	 * supply a valid Application Programming Interface (API) key in the
	 * LTKContext in order to use this functionality.
	 * 
	 * DECISION: Assuming only one LocationProvider per application
	 * (LTKContext).
	 * 
	 * @param context
	 *            The LTKContext which provides an API key for this application
	 * @return The reference to the location provider instance
	 */
	public static LocationProvider getInstance(LTKContext context, LocationConfig config) throws LocationException,
			IllegalArgumentException {
		// The context is checked and used only on first creation. Later calls ignore it.
		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException("context can't be null!");
			}
			instance = new LocationProvider(context, config);
		}
		if (config != null && instance != null) {
			// On later calls only a changed location filename is applied, and the underlying
			// provider is rebuilt for it. All other config fields keep their first values. If the
			// rebuild fails, the previous provider stays in use.
			if (instance.nbConfig!=null && !instance.nbConfig.getLocationFilename().equals(config.getLocationFilename())) {
				instance.nbConfig.setLocationFilename(config.getLocationFilename());
				try {
					instance.nbProvider = AbstractLocationProvider.getInstance(instance.nbConfig);
				} catch (NBLocationException e) {
					e.printStackTrace();
				}
			}
		}
		return instance;
	}

	/**
	 * Cancels any prior Location requests associated with the specified
	 * LocationListener.
	 * 
	 * @param listener
	 *            The LocationListener being cancelled
	 */
	public void cancelGetLocation(LocationListener listener) throws LocationException {
		if (listener == null) {
			throw new LocationException(9002);
		}
		// remove every occurrence of the listener
		while (oneShotListeners != null && oneShotListeners.removeElement(listener))
			;
		while (receivingListeners != null && receivingListeners.removeElement(listener))
			;
	}

	/**
	 * Returns the API Version supported by this LocationProvider
	 * 
	 * @return the API Version
	 */
	public int getApiLevel() {
		// Constant API level reported by this class.
		return 2;
	}

	/**
	 * Requests the last (most recent) Location fix
	 * 
	 * @param listener
	 *            The LocationListener to be notified with the latest location
	 * @throws LocationException
	 *            if the listener is null or the request fails
	 */
	public void getLastLocationFix(LocationListener listener) throws LocationException {
		if (listener == null || nbProvider == null) {
			throw new LocationException(9002);
		}
		try {
			if (oneShotListeners == null) {
				this.getNbListener().onLocationError(2000);
				return;
			}
			// One-shot requests are queued in the order received. The next fix answers all of them
			// at once.
			oneShotListeners.addElement(listener);
			nbProvider.startListening(this.getNbListener());
		} catch (NBLocationException e) {
			e.printStackTrace();
			throw new LocationException(9002);
		}
	}

	/**
	 * Requests a single fix with the requested location quality. Once the
	 * requested fix is obtained, it will be returned to the specificed
	 * LocationListener.
	 * 
	 * @param listener
	 *            The LocationListener to be notified with the fix
	 * @param locationQuality
	 *            The requested location quality of service, LOCATION_FIX_FAST,
	 *            LOCATION_FIX_NORMAL, or LOCATION_FIX_ACCURATE
	 */
	public void getOneFix(LocationListener listener, int locationQuality) throws LocationException {
		// The quality must be 0 to 2, matching the LOCATION_FIX_* constants. Any other value is
		// rejected with 9002.
		if (listener == null || (locationQuality < 0 || locationQuality > 2)) {
			throw new LocationException(9002);
		}
		// Without an underlying provider the request returns silently and the listener is not
		// registered.
		if (nbProvider != null) {
			try {
				if (oneShotListeners == null) {
					this.getNbListener().onLocationError(2000);
					return;
				}
				oneShotListeners.addElement(listener);
				nbProvider.addListener(this.getNbListener(), locationQuality);
			} catch (NBLocationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the current state of the location provider
	 * 
	 * @return one of the STATE_ constants, or STATE_UNDEFINED if there is no
	 *         underlying provider
	 */
	public int getState() {
		// This asks the underlying provider directly, not the state field that
		// providerStateChanged records.
		if (nbProvider != null) {
			return nbProvider.getState();
		}
		return STATE_UNDEFINED;
	}

	/**
	 * Indicates to the LocationProvider that the singleton reference is no
	 * longer needed. Once this method is called, applications must not use
	 * objects derived from this location provider.
	 */
	public void onDestroy() {
		// Pending listeners are discarded without being notified.
		oneShotListeners.removeAllElements();
		receivingListeners.removeAllElements();
		if (nbProvider != null) {
			try {
				nbProvider.addListener(this.getNbListener());
			} catch (NBLocationException e) {
			}
			try {
				nbProvider.stopListening(this.getNbListener());
			} catch (NBLocationException e) {
			}
			nbProvider.onDestroy();
			nbProvider = null;
		}
		sessionContext = null;
		// Clearing the singleton lets the next getInstance create a fresh provider from its
		// context and config.
		instance = null;
	}

	/**
	 * Starts receiving fixes for the specified LocationListener.
	 * 
	 * @param listener
	 *            The LocationListener to be notified with the fix
	 */

	public void startReceivingFixes(LocationListener listener) throws LocationException {
		if (listener == null) {
			throw new LocationException(9002);
		}
		if (nbProvider != null) {
			try {
				if (receivingListeners == null) {
					this.getNbListener().onLocationError(2000);
					return;
				}
				// A listener that is already receiving is not added a second time.
				if (!receivingListeners.contains(listener)) {
					receivingListeners.addElement(listener);
				}
				nbProvider.removeListener(this.getNbListener());
			} catch (NBLocationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops delivering fixes to the specified LocationListener.
	 * 
	 * @param listener
	 *            The LocationListener which was originally passed into the
	 *            startReceivingFixes() call
	 */
	public void stopReceivingFixes(LocationListener listener) throws LocationException {
		if (listener == null) {
			throw new LocationException(9002);
		}
		if (nbProvider != null) {
			try {
				if (receivingListeners != null) {
				    receivingListeners.removeElement(listener);
				}
				// The provider is only called once no receiving listeners remain. While other
				// listeners are still registered, only this one is removed.
				if (receivingListeners == null || receivingListeners.isEmpty()) {
				    nbProvider.addListener(this.getNbListener());
				}
			} catch (NBLocationException e) {
				e.printStackTrace();
			}
		}
	}

}
