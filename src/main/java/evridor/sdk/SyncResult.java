package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * The loyalty-unenrol request RequestFactory3 gives for a SyncResultListener (StatusResponseHandler): started
 * with the program to leave; the status found goes to SyncResultListener.onSyncResult with this request.
 */
public interface SyncResult extends NBRequest {
    void startRequest(RequestHolder request);
}
