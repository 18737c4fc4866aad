/*
 * Abstract base for traffic incident searches. create checks its arguments and returns a
 * TrafficSearchImpl bound to the listener and context, and subclasses implement startSearch.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.search.BaseSearchRequest;
import com.jalnetec.nb.search.traffic.internal.TrafficSearchImpl;

public abstract class TrafficSearch extends BaseSearchRequest
{

    protected TrafficSearch()
    {
    }

    public static TrafficSearch create(TrafficSearchListener listener, NBContext context)
            throws IllegalArgumentException
    {
        // The context is checked first, so a call with both arguments null fails with "Invalid
        // Context". Either failure is an IllegalArgumentException.
        if (context == null || !context.isValid())
        {
            throw new IllegalArgumentException("Invalid Context");
        }
        if (listener == null)
        {
            throw new IllegalArgumentException("listener cannot be null");
        }
        else
        {
            return new TrafficSearchImpl(listener, context);
        }
    }

    public abstract void startSearch(TrafficIncidentSearch trafficincidentsearch)
            throws IllegalStateException;
}
