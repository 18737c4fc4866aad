package evridor.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.LogBase;

public abstract class AbstractRequest2
        implements NBRequest {
    /**
     * Default constructor for a new <code>AbstractRequest2</code> instance.
     */
    protected AbstractRequest2() {
    }

    /**
     * Creates an instance of a concrete request implementation.
     *
     * @param listener the handler for the request's callbacks
     * @param filter  A <code>LogBase</code> to be used as the request filter.
     */
    public static AbstractRequest2 create(CallbackHandler listener, LogBase filter) {
        // Always returns a GeocodeRequest, whatever listener and filter are passed.
        return new GeocodeRequest(listener, filter);
    }
    
    public abstract void execute( RangeCursor control) throws IllegalStateException;
}
