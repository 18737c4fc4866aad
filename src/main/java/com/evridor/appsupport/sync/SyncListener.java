package com.evridor.appsupport.sync;

import com.evridor.common.LTKListener;

/**
 * Receives the server's answer to a SyncRequest (the synced lists) or a SyncStatusRequest (their generations),
 * besides the common request callbacks.
 */
public interface SyncListener extends LTKListener {
    void onSync(SyncInformation[] information);

    void onStatusUpdate(SyncStatusInformation[] information);
}
