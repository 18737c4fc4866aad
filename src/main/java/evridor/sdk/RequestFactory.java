/*
 * Abstract NBRequest whose static create factory always returns a new GeocodeRequestImpl bound to
 * the given listener and log.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBRequest;

public abstract class RequestFactory
    implements NBRequest
{

    protected RequestFactory()
    {
    }

    public static RequestFactory create(SearchResultListener listener, LogBase log)
    {
        return new GeocodeRequestImpl(listener, log);
    }

    public abstract void process(GeocodeParams params)
        throws IllegalStateException;
}
