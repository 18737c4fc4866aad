/*
 * Asks the server for the current generation of the "placeinbox" sync source. The constructor
 * checks its arguments and builds one `SyncListenerImpl` that turns SDK callbacks into
 * `SyncListener` calls. `startRequest` creates a fresh SDK `ServiceRequest` and starts it.
 * `cancelRequest` and `isRequestInProgress` act on the latest inner request, so before the first
 * start they do nothing and return false.
 */
package com.evridor.appsupport.sync;

import com.evridor.appsupport.sync.internal.SyncListenerImpl;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;

import evridor.sdk.ServiceRequest;
import evridor.sdk.StringArrayHolder;

/**
 * Gets the current generation of user's sync entries from server.
 *
 * <code>
 *      SyncStatusRequest request = new SyncStatusRequest(ltkContext, listener);
 *      request.startRequest();
 * </code>
 */
public class SyncStatusRequest implements LTKObject, LTKRequest {
    private LTKContext ltkContext;
    /**
     * Stays null until `startRequest`, and each start replaces it.
     */
    private ServiceRequest innerRequest;
    /**
     * Built once in the constructor and reused by every `startRequest`.
     */
    private SyncListenerImpl syncListener;

    /**
     * Throws `IllegalArgumentException` for a null context or listener, so later methods need no
     * null checks on them.
     */
    public SyncStatusRequest(LTKContext context, SyncListener listener) {
        if (null == context) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (null == listener) {
            throw new IllegalArgumentException("listener is null");
        }
        this.ltkContext = context;
        syncListener = new SyncListenerImpl(this, listener);
    }

    /**
     * @see LTKRequest#cancelRequest()
     */
    @Override
    public void cancelRequest() {
        if (innerRequest != null) {
            innerRequest.cancelRequest();
        }
    }

    /**
     * @see LTKObject#getInternalObject()
     */
    @Override
    public Object getInternalObject() {
        // No SDK object is exposed; the inner request exists only after a start.
        return null;
    }

    /**
     * @see LTKRequest#isRequestInProgress()
     */
    @Override
    public boolean isRequestInProgress() {
        if (innerRequest != null) {
            return innerRequest.isRequestInProgress();
        }
        return false;
    }

    /**
     * @see LTKRequest#startRequest()
     */
    @Override
    public void startRequest() {
        // The context's internal object must be an `NBIContextImpl`, or this cast throws
        // `ClassCastException`. A second start replaces `innerRequest` without cancelling the
        // first, so `cancelRequest` reaches only the newest one.
        innerRequest = ServiceRequest.create(syncListener,
                                                        ((NBIContextImpl) ltkContext
                                                            .getInternalObject()).getNBContext());
        // Only the single source name "placeinbox" is queried.
        innerRequest.start(new StringArrayHolder(new String[] {"placeinbox"}));
    }
}
