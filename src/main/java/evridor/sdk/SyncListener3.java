/*
 * Adapts sync callbacks to a ResultsListener. onSync forwards the received ServerPlacesSource
 * array to the target's onResults, and the same target serves as the base class's event sink.
 * onStatusUpdate logs and then always throws.
 */
package evridor.sdk;

import android.util.Log;

public class SyncListener3 extends StatusListenerBase implements SyncListener2 {

    private static final String TAG = "JCCSyncListenerImpl";
    ResultsListener syncTarget;

    public SyncListener3(ResultsListener target) {
        this.syncTarget = target;
    }

    @Override
    protected EventSink getEventSink() {
        return syncTarget;
    }

    @Override
    public void onStatusUpdate(Syncable[] syncables, ServiceRequest stats) {
        // Logging only happens while the SdkConfig.useCustomTimeout flag is set.
        if (com.evridor.common.internal.SdkConfig.useCustomTimeout) {
            Log.d(TAG, "onStatusUpdate");
            
            for (Syncable sync : syncables) {
                Log
                    .d(TAG, sync.getSyncName() + " : " + sync.getSyncGeneration());
            }
        }
        // Thrown on every call, so status updates must not be routed to this listener.
        throw new RuntimeException(TAG +"::onStatusUpdate() should not be called here");
    }

    @Override
    public void onSync(ServerPlacesSource[] pessources, SyncRequest req) {
        if (com.evridor.common.internal.SdkConfig.useCustomTimeout) {
            Log.d(TAG, "onSync");
        }
        syncTarget.onResults(pessources);
    }

}
