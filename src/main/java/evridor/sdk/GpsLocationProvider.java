/*
 * Wraps GPS access behind one shared instance: fix starts and stops are posted as runnables to a
 * LooperThread, where the GpsLocationProvider2 requester runs them, and the requester reports back
 * through the LocationListener2 callbacks that this class implements. Incoming fixes are tagged,
 * stored in the shared GpsFixManager and then passed to the single registered listener. Status
 * queries go to the GpsFixManager and return defaults when it is absent. destroy tears down the
 * thread, manager and requester and clears the static instance, so the next getInstance builds a
 * new one.
 */
package evridor.sdk;

import android.content.Context;
import android.provider.Settings;

public class GpsLocationProvider implements LocationProvider, LocationListener2 {

    private static final int SERIAL_VERSION = 1;

    /**
     * Built with this object as its listener, so its fixes and status changes come back through
     * onLocationUpdate and the other callbacks below; the posted runnables call it only on
     * handlerThread.
     */
    GpsLocationProvider2 fixRequester = null;
    /**
     * Shared manager from GpsFixManager.getInstance that keeps the last fix and answers the status
     * queries.
     */
    GpsFixManager provider = null;
    /**
     * Only one listener is kept; addListener overwrites any earlier one.
     */
    LocationListener2 listener = null;
    Context context = null;
    Toggle config = null;
    /**
     * Stays -1 until getTimeSinceLastFix reads a value from the manager, and keeps the last value
     * read once the manager is gone.
     */
    private long lastFixTime = -1;
    private boolean enabled = false;
    LooperThread handlerThread = null;

    public GpsLocationProvider(Context ctx, Toggle cfg) {
        context = ctx;
        config = cfg;

        // The thread is started before initialize so that runnables posted by later requests have
        // a running looper to go to.
        if (handlerThread == null) {
            handlerThread = new LooperThread();
        }
        if (handlerThread != null) {
            handlerThread.start();
        }

        initialize();
    }

    /**
     * Creates only the pieces that are still null, so repeated calls are harmless; after destroy,
     * addListener rebuilds the manager and requester here but not handlerThread, so request and
     * stop calls then return false.
     */
    private void initialize() {
        if (provider == null) {
            provider = GpsFixManager.getInstance(context, config);
        }
        if (fixRequester == null) {
            fixRequester = new GpsLocationProvider2(this, context, config);
        }
    }

	/**
	 * Posts the same request as tryRequestFix but gives the caller no result; getOneFix uses it.
	 */
	private static void postRequestFix(final GpsLocationProvider gps) {
			Runnable runnable = new Runnable() {
	    		public void run() {
	    			if (null != gps.fixRequester) {
	    				gps.fixRequester.requestLocationFix();
	    			}
	    		}};
	    	if (null != gps.handlerThread) {
	    		gps.handlerThread.post(runnable);
	    	}
    }
   
    
    /**
     * Returns true once the runnable is queued and false when there is no thread, as after
     * destroy; fixRequester is checked again when the runnable runs, so a destroy between posting
     * and running skips the call.
     */
    private static boolean tryRequestFix(final GpsLocationProvider gps) {
        Runnable runnable = new Runnable() {
        		public void run() {
        			if (null != gps.fixRequester) {
        				gps.fixRequester.requestLocationFix();
        			}
        		}};
        	if (null != gps.handlerThread) {
        		gps.handlerThread.post(runnable);
        		return true;
        	}
        	return false;
}
    
    /**
     * Lazy singleton: only the first call's ctx and cfg are used, and later arguments are ignored
     * until destroy clears instance.
     */
    public static GpsLocationProvider getInstance(Context ctx, Toggle cfg) {
        if (null == instance) {
            instance = new GpsLocationProvider(ctx, cfg);
            
        }
        
        return instance;
    }

    /**
     * Queued like tryRequestFix, so a stop runs after any start already waiting on the same
     * thread.
     */
    private static boolean tryStopFix(final GpsLocationProvider gps) {

        Runnable runnable = new Runnable() {
        		public void run() {
        			if (null != gps.fixRequester) {
        				gps.fixRequester.stopLocationFix();
        			}
        		}};

        if (null != gps.handlerThread) {
            gps.handlerThread.post(runnable);
            return true;
        }
        return false;
}
    
    private static GpsLocationProvider instance = null;
    
    @Override
    public void onLocationUpdate(PositionFix fix) {
        // Null fixes are dropped; the fix is stored before the listener runs, so getLocation
        // called from the listener already returns it.
        if (fix != null) {
            fix.setLocationType(1);
            if (provider != null) {
                provider.setLocation(fix);
            }
            if (listener != null) {
                listener.onLocationUpdate(fix);
            }
        }
    }

    @Override
    public boolean addListener(LocationListener2 l2) {
        // A null listener is refused with false and leaves the current one in place; the class
        // lock guards the swap together with initialize.
        if (l2 == null) {
            return false;
        }
        synchronized (GpsLocationProvider.class) {
            listener = l2;
            initialize();
        }
        return true;
    }

    @Override
    public PositionFix getLocation() {
        return (provider != null)? provider.getLastLocation() : null;
    }

    // true when mock locations are allowed in the system settings
    @Override
    public boolean hasLocation() {
        return (1 == Settings.Secure.getInt(context.getContentResolver(), "mock_location", 0));
    }

    @Override
    public void destroy() {

        // The listener is cleared first so callbacks that arrive during teardown go nowhere; the
        // requester is stopped before it is destroyed.
        listener = null;
        
        if (null != handlerThread) {
        	handlerThread.destroy();
        	handlerThread = null;
        }
        
        if (provider != null) {
            provider.destroy();
            provider = null;
        }
        if (fixRequester != null) {
            fixRequester.stopLocationFix();
            fixRequester.destroy();
            fixRequester = null;
        }   
        instance = null;
    }

	@Override
	public int getGpsStatus() {
		return (null == provider)? 0:provider.getGpsStatus();
	}

	@Override
	public void providerStateChanged(int state) {
		if (null != listener) {
			listener.providerStateChanged(state);
		}
	}

	@Override
	public int getNumberOfSatellites() {
		return (null == provider)? 0:provider.getMaxSatellites();
	}

	@Override
	public boolean requestLocationFix() {
		return tryRequestFix(this);
		
	}

	@Override
	public boolean stopLocationFix() {
		return tryStopFix(this);
	}

    /**
     * The fix is posted like requestLocationFix, and the timeout argument is not passed to the
     * requester.
     */
    @Override
    public void getOneFix(long timeout) {
    	GpsLocationProvider.postRequestFix(this);
    }

	@Override
	public long getTimeSinceLastFix() {
		// Refreshes the cached value from the manager when it exists, otherwise returns the last
		// cached value.
		if (null != provider)
			lastFixTime = provider.getTimeSinceLastFix();
		return lastFixTime;
	}

	@Override
	public boolean isEnabled() {
        // Reset on every call, so false is returned whenever no manager exists.
        enabled = false;
        if (null != provider) {
        	enabled = provider.isEnabled();
        }
        return enabled;
	}

	@Override
	public boolean isGpsWarm() {
		return (null == provider)? false:provider.isGpsWarm();
	}

	@Override
	public void onStatusUpdate(int fixStatus) {
		if (null != listener) {
			listener.onStatusUpdate(fixStatus);
		}
		
	}

	@Override
	public void onLocationError(int errorCode) {
		if (null != listener) {
			listener.onLocationError(errorCode);
		}
		
	}
}
