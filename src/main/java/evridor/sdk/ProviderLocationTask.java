/*
 * Requests a single location fix from the EmulatedGpsManager, using the accurate-fix timeout
 * supplied by the base request. start registers an internal observer as a pending listener. The
 * first non-null fix goes out through notifyFix, and the task then cancels itself, which removes
 * that observer. Errors and status updates set timedOut and go to handleError and handleTimeout,
 * while provider state changes pass straight through to the outer listener.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationObserver;

class ProviderLocationTask extends BaseLocationRequest
{
    private boolean locationReceived = false;

    public ProviderLocationTask(LocationObserver callback)
    {
        super(callback);
        timeoutMillis = super.getAccurateSgpsFixTimeout();
    }

    private boolean isProviderAvailable()
    {
        try
        {
            return EmulatedGpsManager.getInstance(getLocationSettings()) != null;
        }
        catch ( Exception e )
        {
            return false;
        }
    }

    @Override
    public boolean cancel()
    {
        // Detaches the internal observer first, then lets the base class finish cancelling and
        // supply the return value.
        EmulatedGpsManager manager = EmulatedGpsManager.getInstance(getLocationSettings());
        if ( manager != null )
        {
            manager.removeListener(providerListener);
        }
        return super.cancel();
    }

    @Override
    public boolean start()
    {
        repeating = false;
        // If getInstance returns null or throws, start returns false without calling the outer
        // listener.
        boolean available = isProviderAvailable();
        if ( !available )
        {
            return available;
        }
        EmulatedGpsManager manager = EmulatedGpsManager.getInstance(getLocationSettings());

        boolean result = manager != null ? manager
                .addPendingListener(providerListener, timeoutMillis) : false;

        // A failed registration, unlike an unavailable provider, is reported to the outer listener
        // before start returns false.
        if ( !result )
        {
            if ( listener != null )
            {
                listener.onLocationError(9031);
            }
            return false;
        }
        return true;
    }

    private LocationObserver providerListener = new LocationObserver()
    {
        @Override
        public void onLocationChanged(PositionFix fix)
        {
            if ( fix == null )
            {
                return;
            }
            timedOut = false;
            // The flag lets only the first fix through, even if more callbacks arrive before the
            // observer is removed.
            if ( !locationReceived )
            {
                locationReceived = true;
                notifyFix(fix);
            }
            // cancel runs for every non-null fix, so the observer is detached after the first
            // delivery.
            cancel();
        }

        @Override
        public void onLocationError(int errorCode)
        {
            timedOut = true;
            handleError(errorCode);
        };

        @Override
        public void providerStateChanged(int state)
        {
            if ( listener != null )
            {
                listener.providerStateChanged(state);
            }
        }

        @Override
        public void onStatusUpdate(int acceptableErrorRadius)
        {
            timedOut = true;
            handleTimeout(acceptableErrorRadius);
        };
    };

}
