package com.jalnetec.nb.location;

import com.jalnetec.nb.NavComponent;

import evridor.sdk.LocationProvider3;
import evridor.sdk.NavContext;

/**
 * Abstract class that retrieves device location.
 */
abstract public class AbstractLocationProvider implements NavComponent
{
	/**
	 * Fix modes run 0, 1 and 2 for fast, normal and accurate.
	 */
	public final static int LOCATION_FIX_FAST = 0;
	public final static int LOCATION_FIX_NORMAL = LOCATION_FIX_FAST + 1;
	public final static int LOCATION_FIX_ACCURATE = LOCATION_FIX_FAST + 2;
	public static final int STATE_UNDEFINED = 0;
	public static final int STATE_INITIALIZE_PENDING = 1;
	public static final int STATE_DESTROY_PENDING = 2;
	public static final int STATE_INITIALIZED = 3;
	/**
	 * STATE_ACTIVE equals STATE_INITIALIZED, and STATE_IDLE equals STATE_TRACKING_NETWORK. A
	 * switch cannot list both names of a pair as separate cases, because Java rejects duplicate
	 * labels.
	 */
	public static final int STATE_ACTIVE = 3;
	public static final int STATE_TRACKING_NETWORK = 4;
	public static final int STATE_IDLE = 4;
	public static final int STATE_TRACKING_GPS = 5;
	public static final int STATE_SUSPENDED = 6;
	public static final int STATE_RESUME = 7;
	public static final int STATE_TEMPORARILY_UNAVAILABLE = 8;
	public static final int STATE_OUT_OF_SERVICE = 9;
	
	public final static String REAL_GPS_PROVIDER_NAME = "Real GPS";
	
	protected LocationConfig2 locationSettings = null;
	private static AbstractLocationProvider sInstance;
	
	/**
	 * Get the instance with the location settings.
	 * The instance is created with the given settings on the first call.
	 * On later calls only the location filename of the given settings is applied.
	 * @param ls
	 * @return the instance
	 * @throws NBLocationException
	 */
	public static synchronized AbstractLocationProvider getInstance(LocationConfig2 ls) throws NBLocationException
	{
		// Runs under the class lock, so concurrent first calls create only one provider. The
		// settings passed here are used only at creation.
		if (sInstance == null)
		{
			sInstance = new LocationProvider3(ls);
			NavContext.getInstance().notifyEvent(sInstance);
		}
		// On later calls only the location filename is taken from ls. All other settings in ls are
		// ignored.
		if (sInstance.locationSettings != null && ls != null)
		{
			// Neither filename is null, because setLocationFilename stores an empty string in
			// place of null.
			if (!sInstance.locationSettings.getLocationFilename().equals(ls.getLocationFilename()))
			{
				sInstance.locationSettings.setLocationFilename(ls.getLocationFilename());
			}
		}
		return sInstance;
	}

	/**
	 * Adds a listener (LocationObserver instance) to the LocationProvider.
	 * @param listener The instance that will receive the positioning information.
	 * @param locationRequest The mode in which data is to be retrieved.
	 * @throws NBLocationException
	 */
	public abstract void addListener(LocationObserver listener, int locationRequest) throws NBLocationException;
	
	/**
	 * Adds a listener (LocationObserver instance) to the LocationProvider.
	 * @param listener The instance that will receive the positioning information.
	 * @throws NBLocationException
	 */
	public abstract void addListener(LocationObserver listener) throws NBLocationException;
	
	
	/**
	 * Remove a listener (LocationObserver instance) from the LocationProvider.
	 *
	 * @param listener The instance to be removed.
	 * @throws NBLocationException
	 * @see addListener
	 */
	public abstract void removeListener(LocationObserver listener) throws NBLocationException;
	
	/**
	 * Begins providing position fixes to the specified LocationObserver.
	 * @param aLocationObserver The observer to register with the LocationProvider.
	 * @throws NBLocationException
	 */
	public abstract void startListening(LocationObserver aLocationObserver) throws NBLocationException;

	/**
	 * Stops providing position fixes to the specified LocationObserver.
	 * @param aLocationObserver The observer.
	 * @throws NBLocationException
	 */
	public abstract void stopListening(LocationObserver aLocationObserver) throws NBLocationException;
	
	/**
	 * Get the state of LocationProvider.
	 * @return one of the STATE_ values
	 */
	public abstract int getState();

	@Override
	public void onNotify(short event)
	{
		switch(event)
		{
		case 1:
			// Event 1 destroys the shared provider and clears it, so the next getInstance creates
			// a new LocationProvider3.
			if(sInstance != null)//in case the destroy is called in sub-class
				sInstance.onDestroy();
			sInstance = null;
		break;
		}
	}
	
	public void onDestroy()
	{
		AbstractLocationProvider instance = sInstance;
		sInstance = null;
		if (instance != null)
			instance.onDestroy();
	}
}
