/*
 * Singleton that passes fixes from one LocationProvider to two listener lists: continuous
 * observers get every update, and one-shot observers are dropped after the first fix, error, state
 * change or status update sent to them. The provider comes from the configuration or, failing
 * that, from the NavContext session; most public accessors call ensureProvider first, so a missing
 * provider is looked up again. Both lists are guarded by this object's monitor. Fixes and status
 * updates are sent under the lock, while errors and state changes go through copies.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GpsLocation;
import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;

import java.util.Vector;

public class WifiLocator implements LocationListener2
{

    /**
     * Selectors for the private list helpers. TYPE_ALL means both lists, but addListener adds
     * nothing for it and getListenersCopy returns an empty Vector.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_CONTINUOUS = 1;
    private static final int TYPE_ONE_SHOT = 2;
    /**
     * Created lazily by getInstance; destroy resets it to null only when a provider was set.
     */
    private static WifiLocator instance;
    /**
     * Fixes whose horizontal velocity exceeds this value get the 0x08 bit ORed into their valid
     * flags in onLocationUpdate.
     */
    private float speedThreshold = 5.5f;
    /**
     * Raw Vectors of LocationObserver, cast on read; after construction they are changed only in
     * code synchronized on this instance.
     */
    private Vector continuousListeners = new Vector();
    private Vector oneShotListeners = new Vector();
    private LocationProvider alternateProvider = null;
    /**
     * A new PositionFix built from the latest update rather than the provider's object; null until
     * the first update arrives.
     */
    private PositionFix lastLocation = null;
    private LocationConfig2 locationProvider = null;

    /**
     * Registers this object directly with the provider. Any exception is printed only in debug
     * builds and swallowed, leaving the fields as far as they were assigned; ensureProvider looks
     * up a provider again while alternateProvider is still null.
     */
    private WifiLocator(LocationConfig2 provider)
    {
        continuousListeners = new Vector();
        oneShotListeners = new Vector();
        if (provider != null)
        {
            try
            {
                locationProvider = LocationConfig2.getInstance(provider);
                alternateProvider = provider.getAlternateGPSLocationProvider();
                if (alternateProvider == null)
                {
                    alternateProvider = getDefaultProvider();
                }

                if (alternateProvider != null)
                {
                    alternateProvider.addListener(this);
                }
            }
            catch (Exception e)
            {
                if (DebugConfig.DEBUG)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fallback provider: the session's getAudioProvider result, or null while NavContext has no
     * session.
     */
    protected static LocationProvider getDefaultProvider()
    {
        PlatformServices session = NavContext.getInstance().getSession();
        if (session != null)
        {
            return session.getAudioProvider();
        }
        return null;
    }

    /**
     * Copies element by element, so callers can iterate without holding the lock while the
     * original list changes.
     */
    private static Vector copyVector(Vector data)
    {
        Vector temp = new Vector(data.size());
        for (int i = 0; i < data.size(); i++)
        {
            temp.addElement(data.elementAt(i));
        }
        return temp;
    }

    /**
     * Returns whether any listener is left in the selected list or lists; stopTracking stops the
     * provider on false. Removing an absent observer changes nothing.
     */
    private synchronized boolean removeListener(int approach,
                                                LocationObserver observer)
    {
        switch (approach)
        {
            case TYPE_CONTINUOUS:
                continuousListeners.removeElement(observer);
                return continuousListeners.size() != 0;
            case TYPE_ONE_SHOT:
                oneShotListeners.removeElement(observer);
                return oneShotListeners.size() != 0;
            case TYPE_ALL:
                continuousListeners.removeElement(observer);
                oneShotListeners.removeElement(observer);
                return continuousListeners.size() != 0
                       || oneShotListeners.size() != 0;
            default:
                return false;
        }
    }

    /**
     * A duplicate in the target list is ignored, and TYPE_ALL or unknown selectors add nothing.
     */
    private synchronized void addListener(int approach,
                                          LocationObserver observer)
    {
        Vector targetListeners = null;
        switch (approach)
        {
            case TYPE_CONTINUOUS:
                if (continuousListeners.contains(observer))
                {
                    return;
                }
                targetListeners = continuousListeners;
                break;

            case TYPE_ONE_SHOT:
                if (oneShotListeners.contains(observer))
                {
                    return;
                }
                targetListeners = oneShotListeners;
                break;

            case TYPE_ALL:
            default:
                return;
        }
        targetListeners.addElement(observer);
    }

    /**
     * TYPE_ALL empties the continuous list here and then shares the final removeAllElements with
     * the one-shot case.
     */
    private synchronized void clearListeners(int approach)
    {
        Vector targetListeners = null;
        switch (approach)
        {
            case TYPE_CONTINUOUS:
                targetListeners = continuousListeners;
                break;

            case TYPE_ONE_SHOT:
                targetListeners = oneShotListeners;
                break;
            case TYPE_ALL:
                continuousListeners.removeAllElements();
                targetListeners = oneShotListeners;
                break;

            default:
                return;
        }
        targetListeners.removeAllElements();
    }

    private synchronized boolean hasListeners(int approach)
    {
        switch (approach)
        {
            case TYPE_CONTINUOUS:
                return continuousListeners.size() != 0;
            case TYPE_ONE_SHOT:
                return oneShotListeners.size() != 0;
            case TYPE_ALL:
                return continuousListeners.size() != 0
                       || oneShotListeners.size() != 0;
            default:
                return false;
        }
    }

    /**
     * Snapshot for the error and state callbacks, which notify outside the lock; observers may
     * then add or remove listeners without disturbing the loop.
     */
    private synchronized Vector getListenersCopy(int approach)
    {
        switch (approach)
        {
            case TYPE_CONTINUOUS:
                return copyVector(continuousListeners);
            case TYPE_ONE_SHOT:
                return copyVector(oneShotListeners);
            case TYPE_ALL:
            default:
                return new Vector();
        }
    }

    /**
     * Copies a PositionFix into a GpsLocation field by field, casting altitude to int; a null fix
     * gives null rather than an empty object.
     */
    private static GpsLocation convertLocation(PositionFix location)
    {
        GpsLocation converted = new GpsLocation();
        if (location != null)
        {
            converted.setHeading(location.getHeading());
            converted.setHorizontalVelocity(location.getHorizontalVelocity());
            converted.setTime(location.getGpsTime());
            converted.setLatitude(location.getLatitude());
            converted.setLongitude(location.getLongitude());
            converted.setAltitude((int) location.getAltitude());
            converted.setAccuracy(location.getAccuracy());
        }
        else
        {
            converted = null;
        }
        return converted;
    }

    /**
     * Not synchronized; the provider argument is used only on the first call, and later calls
     * return the existing instance whatever is passed.
     */
    public static WifiLocator getInstance(LocationConfig2 provider)
    {
        if (instance == null)
        {
            instance = new WifiLocator(provider);
        }
        return instance;
    }

    /**
     * Falls back to the session provider when none is set, then registers a
     * MainThreadLocationListener that wraps this object with whatever provider is present.
     */
    private void ensureProvider()
    {
        if (alternateProvider == null)
        {
            alternateProvider = getDefaultProvider();
        }

        if (alternateProvider != null)
        {
            alternateProvider.addListener(new MainThreadLocationListener(this));
        }
    }

    /**
     * Returns false when no provider exists or when starting the fix stream throws.
     */
    private boolean requestLocationFix()
    {
        ensureProvider();
        if (alternateProvider != null)
        {
            try
            {
                alternateProvider.requestLocationFix();
                return true;
            }
            catch (Exception e)
            {
                if (DebugConfig.DEBUG)
                {
                    e.printStackTrace();
                }
                return false;
            }
        }
        return false;
    }

    private boolean stopLocationFix()
    {
        if (alternateProvider != null)
        {
            alternateProvider.stopLocationFix();
            return true;
        }
        return true;
    }

    /**
     * Flagging, storing and delivery happen under the lock; stopping the provider and logging run
     * after it is released.
     */
    @Override
    public void onLocationUpdate(PositionFix location)
    {
        boolean stopContinuousFix = false;
        synchronized (this)
        {
            // A null fix is ignored entirely: nothing is stored and no observer is called.
            if (location == null)
            {
                return;
            }
            if (location.getHorizontalVelocity() > speedThreshold)
            {
                // This changes the caller's object before the copy is made, so both the stored fix
                // and the listeners see the bit.
                location.setValid(location.getValid() | 8);
            }
            lastLocation = new PositionFix(location);

            // With no continuous observers left, the fix stream is stopped, but only after the
            // synchronized block ends.
            if (continuousListeners.size() == 0)
            {
                stopContinuousFix = true;
            }
            else
            {
                for (int i = 0; i < continuousListeners.size(); i++)
                {
                    LocationObserver target = (LocationObserver) continuousListeners.elementAt(i);
                    if (target != null)
                    {
                        target.onLocationChanged(location);
                    }
                }
            }

            // A non-null one-shot observer is taken off the front of the list before it is called,
            // so it leaves the list with this fix.
            while (oneShotListeners.size() > 0)
            {
                LocationObserver target = (LocationObserver) oneShotListeners.elementAt(0);
                if (target != null)
                {
                    oneShotListeners.removeElementAt(0);
                    target.onLocationChanged(location);
                }
            }
        }

        if (stopContinuousFix)
        {
            stopLocationFix();
        }
        if (DebugConfig.networkEnabled)
        {
            ConfigLog.writeGpsFixInternal(convertLocation(location));
        }
    }

    /**
     * A one-shot fix with the given timeout is requested only when both lists are empty. Otherwise
     * the observer joins the list and gets the next update from the pending or running request.
     * Returns false for a null observer or when no provider can be found.
     */
    public boolean requestSingleFix(LocationObserver observer, long timeout)
    {
        ensureProvider();
        if (observer != null && alternateProvider != null
            && oneShotListeners != null)
        {
            synchronized (this)
            {
                if (continuousListeners.size() == 0
                    && oneShotListeners.size() == 0)
                {
                    if (DebugConfig.networkEnabled)
                    {
                        ConfigLog.writeNbiLocationEvent(ConfigLog.NBI_LOCATION_EVENT_REQUEST);
                    }
                    boolean hasListeners = hasListeners(TYPE_ALL);
                    if (hasListeners == false)
                    {
                        alternateProvider.getOneFix(timeout);
                    }
                }

                boolean found = false;
                for (int i = 0; i < oneShotListeners.size(); i++)
                {
                    if ((LocationObserver) oneShotListeners.elementAt(i) == observer)
                    {
                        found = true;
                        break;
                    }
                }

                if (found == false)
                {
                    oneShotListeners.addElement(observer);
                }
                addListener(TYPE_ONE_SHOT, observer);
                return true;
            }
        }
        return false;
    }

    /**
     * Null before the first update.
     */
    public PositionFix getLastLocation()
    {
        ensureProvider();
        return lastLocation;
    }

    /**
     * Stops fixes and empties both lists; the provider is destroyed and the singleton reset only
     * when a provider is present.
     */
    public void destroy()
    {
        stopLocationFix();
        clearListeners(TYPE_ALL);
        if (alternateProvider != null)
        {
            alternateProvider.destroy();
            alternateProvider = null;
            locationProvider = null;
            instance = null;
        }
    }

    /**
     * The first continuous observer restarts the fix stream (stop, then request) and later ones
     * just join. Returns false for a null observer or a missing or disabled provider.
     */
    public boolean startTracking(LocationObserver observer)
    {
        ensureProvider();
        if (observer == null || alternateProvider == null
            || alternateProvider.isEnabled() == false)
        {
            return false;
        }

        if (!hasListeners(TYPE_CONTINUOUS))
        {
            stopLocationFix();
            requestLocationFix();
        }

        addListener(TYPE_CONTINUOUS, observer);
        return true;
    }

    /**
     * Removes the observer from both lists; the provider is stopped only when no listener of
     * either kind remains.
     */
    public void stopTracking(LocationObserver observer)
    {
        if (!removeListener(TYPE_ALL, observer))
        {
            stopLocationFix();
        }
    }

    /**
     * This and the following accessors pass the call to the provider and return 0 or false when
     * none can be found.
     */
    public int getGpsStatus()
    {
        ensureProvider();
        if (alternateProvider != null)
        {
            return alternateProvider.getGpsStatus();
        }
        return 0;
    }

    public int getNumberOfSatellites()
    {
        ensureProvider();
        if (alternateProvider != null)
        {
            return alternateProvider.getNumberOfSatellites();
        }
        return 0;
    }

    public long getTimeSinceLastFix()
    {
        ensureProvider();
        if (alternateProvider != null)
        {
            return alternateProvider.getTimeSinceLastFix();
        }
        return 0;
    }

    public boolean isEnabled()
    {
        ensureProvider();
        if (alternateProvider != null)
        {
            return alternateProvider.isEnabled();
        }
        return false;
    }

    public boolean isGpsWarm()
    {
        ensureProvider();
        if (alternateProvider != null)
        {
            return alternateProvider.isGpsWarm();
        }
        return false;
    }

    /**
     * Every observer gets the error, and one-shot observers are then removed, so an error ends
     * their request just as a fix would.
     */
    @Override
    public void onLocationError(int errorStatus)
    {
        Vector temp = getListenersCopy(TYPE_CONTINUOUS);
        for (int i = 0; i < temp.size(); i++)
        {
            LocationObserver target = (LocationObserver) temp.elementAt(i);
            if (target != null)
            {
                target.onLocationError(errorStatus);
            }
        }
        temp = getListenersCopy(TYPE_ONE_SHOT);
        for (int i = 0; i < temp.size(); i++)
        {
            LocationObserver target = (LocationObserver) temp.elementAt(i);
            if (target != null)
            {
                target.onLocationError(errorStatus);
                removeListener(TYPE_ONE_SHOT, target);
            }
        }
    }

    /**
     * State changes are passed on like errors and also end every pending one-shot request.
     */
    @Override
    public void providerStateChanged(int newState)
    {
        Vector temp = getListenersCopy(TYPE_CONTINUOUS);
        for (int i = 0; i < temp.size(); i++)
        {
            LocationObserver target = (LocationObserver) temp.elementAt(i);
            if (target != null)
            {
                target.providerStateChanged(newState);
            }
        }
        temp = getListenersCopy(TYPE_ONE_SHOT);
        for (int i = 0; i < temp.size(); i++)
        {
            LocationObserver target = (LocationObserver) temp.elementAt(i);
            if (target != null)
            {
                target.providerStateChanged(newState);
                removeListener(TYPE_ONE_SHOT, target);
            }
        }
    }

    /**
     * Unlike the error path, this notifies under the lock from the live lists; a one-shot observer
     * is removed only after its callback returns.
     */
    @Override
    public void onStatusUpdate(int status)
    {
        synchronized (this)
        {
            for (int i = 0; i < continuousListeners.size(); i++)
            {
                LocationObserver target = (LocationObserver) continuousListeners.elementAt(i);
                if (target != null)
                {
                    target.onStatusUpdate(status);
                }
            }

            while (oneShotListeners.size() > 0)
            {
                LocationObserver target = (LocationObserver) oneShotListeners.elementAt(0);
                if (target != null)
                {
                    target.onStatusUpdate(status);
                    oneShotListeners.removeElementAt(0);
                }
            }
        }
    }
}
