/*
 * Decides which position to report to the listener after a new location arrives. When shouldUpdate
 * rejects the new position, the last reported position is sent again. A counter in the trip's
 * DataCache tracks these rejections, and once it reaches limit the new position is sent anyway.
 * Each run then stores the reported position as the cache's last location.
 */
package evridor.sdk;

import com.jalnetec.nb.data.DataCache;
import com.jalnetec.nb.data.NavPosition;

public class TripUpdateTask extends PositionCallbackTask
{

    private ServiceRegistry trip;
    private ResultCollector listener;
    private NavPosition location;
    private int limit;

    /**
     * Trip and collector must not be null; newLocation is not checked.
     */
    public TripUpdateTask(ServiceRegistry servicegroup, ResultCollector resultcollector, NavPosition newLocation)
    {
        if(servicegroup == null)
            throw new IllegalArgumentException("Trip is null.");
        if(resultcollector == null)
        {
            throw new IllegalArgumentException("NavListener is null.");
        } else
        {
            trip = servicegroup;
            listener = resultcollector;
            location = newLocation;
            return;
        }
    }

    /**
     * With the default limit of 0, the first rejected update already reaches the limit, so the new
     * position is always reported.
     */
    public void setLimit(int newLimit)
    {
        limit = newLimit;
    }

    @Override
    public void run()
    {
        NavPosition current = location;
        DataCache cache = trip.getDataCache();
        NavPosition last = cache.getLastLocation();
        boolean accepted = shouldUpdate(current, last);
        if(accepted)
        {
            cache.resetUpdateCount();
        } else
        {
            NavPosition previous = cache.getPreviousLocation();
            // The counter restarts when the last location is no longer the one saved on the
            // previous rejection (compared by reference), so only consecutive rejections count.
            // With limit 3, the first two rejections resend the last position and the third sends
            // the new one.
            if(previous != last)
                cache.resetUpdateCount();
            cache.incrementUpdateCount();
            // after too many skipped updates the new location is reported anyway
            if(cache.getUpdateCount() >= limit)
            {
                cache.resetUpdateCount();
                if(DebugConfig.errorEnabled)
                    ConfigLog.logMessage(current.getX() + "," + current.getY());
            } else
            {
                // On a rejection below the limit, the listener gets the unchanged last position.
                current = cache.getLastLocation();
            }
            cache.setPreviousLocation(last);
        }
        if(isDebug())
            logError((new StringBuilder("UpdateNavUpdateComplete Postiont to APP:")).append(current).toString());
        if(DebugConfig.errorEnabled)
            ConfigLog.writeNavUpdatePosFull(current);
        // The position stored here is the one just reported, even when it is the old position sent
        // again.
        cache.setLastLocation(current);
        listener.onItemResult(trip, current);
    }
}
