package com.evridor.appsupport.sync;

import com.evridor.appsupport.sync.internal.SyncListenerImpl;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;

import evridor.sdk.ItemArray;
import evridor.sdk.ResultEntry;
import evridor.sdk.SyncRecord;

/**
 * Requests a sync of the "placeinbox" source with the server.
 * To sync the client with server,
 * A SyncRequest object need to be created
 * and startRequest() need to be called with this created object.
 */
public class SyncRequest implements LTKObject, LTKRequest {
    private LTKContext ltkContext;
    private evridor.sdk.SyncRequest innerRequest;
    private SyncListenerImpl syncListener;
    private ItemArray requestData;

    /**
     * Constructor SyncRequest.
     * @param context  The LTKContext instance.
     * @param listener  The SyncListener instance.
     * @param currentGeneration  The generation passed with the sync record.
     * @param size The size passed with the sync record.
     * @param ids The identifiers of the entries added to the sync record.
     * @see SyncListener
     */
    public SyncRequest(LTKContext context, SyncListener listener, long currentGeneration,
                       long size, String[] ids) {
        // Both checks run before any field is set, so a bad argument leaves no partly built
        // request.
        if (null == context) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (null == listener) {
            throw new IllegalArgumentException("listener is null");
        }
        this.ltkContext = context;
        // The wrapper is made once and shared by every startRequest call on this object.
        syncListener = new SyncListenerImpl(this, listener);
        // There is always exactly one record, for the "placeinbox" source. The generation and size
        // are passed through unchanged.
        SyncRecord[] sourceArgs = new SyncRecord[] {
            new SyncRecord("placeinbox", currentGeneration, size)
        };
        // A null or empty ids array gives a record with no entries. Duplicate ids are kept, each
        // as its own ResultEntry.
        if (ids != null) {
            for (String nextId : ids)  {
                sourceArgs[0].addSyncEntry(new ResultEntry(nextId));
            }
        }
        // This is built once, so every startRequest sends the same record.
        requestData = new ItemArray(sourceArgs);
    }

    /**
     * @see LTKRequest#cancelRequest()
     */
    @Override
    public void cancelRequest() {
        // Before the first startRequest there is nothing to cancel, so the call does nothing.
        if (innerRequest != null) {
            innerRequest.cancelRequest();
        }
    }

    /**
     * @see LTKObject#getInternalObject()
     */
    @Override
    public Object getInternalObject() {
        return null;
    }

    /**
     * @see LTKRequest#isRequestInProgress()
     */
    @Override
    public boolean isRequestInProgress() {
        // This reports false until startRequest has been called.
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
        // Each call creates a new handler and replaces the stored one. After that, cancelRequest
        // and isRequestInProgress act only on the newest handler. The context's internal object
        // must be an NBIContextImpl, or the cast throws.
        innerRequest = evridor.sdk.SyncRequest.create(syncListener,
                                                    ((NBIContextImpl) ltkContext
                                                    .getInternalObject()).getNBContext());
        innerRequest.execute(requestData);
    }
}
