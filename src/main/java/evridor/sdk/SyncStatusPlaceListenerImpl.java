/*
 * Adapts sync status callbacks to a SyncableListener. Status updates pass the syncables array to
 * the listener's onResults, and the same listener is the event sink given to the base class. When
 * SdkConfig.useCustomTimeout is set, each update first logs every syncable's name and generation.
 * onSync is not supported here and always throws.
 */
package evridor.sdk;

import android.util.Log;

import com.evridor.common.internal.SdkConfig;

public class SyncStatusPlaceListenerImpl extends StatusListenerBase implements
    SyncListener2 {
    private static final String TAG = "SyncStatusPlaceListenerImpl";
    SyncableListener listener = null;

    public SyncStatusPlaceListenerImpl(SyncableListener resultListener) {
        this.listener = resultListener;
    }

    @Override
    protected EventSink getEventSink() {
        // The base class receives the result listener itself as its event sink.
        return this.listener;
    }

    @Override
    public void onStatusUpdate(Syncable[] syncables,
            ServiceRequest request) {
        if (SdkConfig.useCustomTimeout) {
            Log.d(TAG, "onStatusUpdate");
            // When logging is on, the array and each element are dereferenced here, before the
            // listener sees them.
            for (int i = 0; i < syncables.length; ++i) {
                Log.d(
                        TAG,
                        syncables[i].getSyncName() + " : "
                                + syncables[i].getSyncGeneration());
            }
        }
        this.listener.onResults(syncables);
    }

    @Override
    public void onSync(ServerPlacesSource[] sources,
            SyncRequest request) {
        if (SdkConfig.useCustomTimeout) {
            Log.d(TAG, "onSync");
        }
        // Throws whether or not logging is enabled, so this listener must not be used for sync
        // callbacks.
        throw new RuntimeException(
                "JCCSyncStatusListenerImpl::onSync should not be called here");
    }
}
