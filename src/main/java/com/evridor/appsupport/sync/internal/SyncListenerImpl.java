/*
 * Turns SDK `SyncListener2` callbacks into calls on the app's `SyncListener`, serving both
 * `SyncRequest` and `SyncStatusRequest`. Each raw array is copied into an array of wrappers with
 * the same length and order. Errors are handled by the base class and then logged to analytics.
 */
package com.evridor.appsupport.sync.internal;

import com.evridor.appsupport.analytics.AnalyticsRequest;
import com.evridor.appsupport.sync.SyncInformation;
import com.evridor.appsupport.sync.SyncListener;
import com.evridor.appsupport.sync.SyncStatusInformation;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.AsyncRequestBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

import evridor.sdk.ServerPlacesSource;
import evridor.sdk.ServiceRequest;
import evridor.sdk.SyncListener2;
import evridor.sdk.SyncRequest;
import evridor.sdk.Syncable;

/**
 * SyncListenerImpl.
 */
public class SyncListenerImpl extends AsyncRequestBase implements SyncListener2 {

    /**
     * Constructor.
     * @param ltkRequest  LTKRequest.
     * @param syncListener  syncListener.
     */
    public SyncListenerImpl(LTKRequest ltkRequest, SyncListener syncListener) {
        // The casts in the callbacks rely on `mListener` being this `SyncListener`.
        super(ltkRequest, syncListener);
    }

    @Override
    public void onRequestError(NBException error, NBRequest requestInfo) {
        // The base handling runs before the analytics log, matching the server-message listener.
        super.onRequestError(error, requestInfo);
        AnalyticsRequest.logAppError(error.getErrorCode(),
                     "sync request error, error message:" + error.getMessage());
    }

    @Override
    public void onStatusUpdate(Syncable[] data, ServiceRequest request) {
        // A null input stays null, so the listener can tell no data from an empty result; an input
        // of length 0 gives an empty array.
        SyncStatusInformation[] internalSyncableResultList = null;
        if (data != null) {
            internalSyncableResultList = new SyncStatusInformation[data.length];
            for (int i = 0; i < data.length; i++) {
                // For example, three `Syncable` entries give three wrappers at indexes 0 to 2. A
                // null entry is wrapped as-is and not skipped.
                internalSyncableResultList[i] = new SyncStatusInformation(data[i]);
            }
        }
        ((SyncListener) mListener).onStatusUpdate(internalSyncableResultList);
    }

    @Override
    public void onSync(ServerPlacesSource[] data, SyncRequest request) {
        // The same null-or-copy rule applies to sync results: each `ServerPlacesSource` becomes a
        // `SyncInformation` at the same index.
        SyncInformation[] internalSync = null;
        if (data != null) {
            internalSync = new SyncInformation[data.length];
            for (int i = 0; i < data.length; i++) {
                internalSync[i] = new SyncInformation(data[i]);
            }
        }
        ((SyncListener) mListener).onSync(internalSync);
    }
}
