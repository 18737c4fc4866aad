/*
 * Request type that receives EventLog data through onDataReceived.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;

public interface DataListener extends NBRequest {
    void onDataReceived(EventLog data);
}
