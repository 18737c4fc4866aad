/*
 * Handles request status updates. Code 90 is treated as a store result: its item count is logged
 * and it is forwarded to the listener. All other codes go to AppRequestAdapter's handling.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class StoreRequestHandler extends AppRequestAdapter
{

    public StoreRequestHandler(ResultListener5 listener)
    {
        super(listener);
    }

    protected void handleStoreResponse(SyncItemSource itemSource, StoreRequest request)
    {
        StringBuffer logbuff = new StringBuffer("StoreRequest: ");
        logbuff.append("count - ").append(itemSource.getItemCount()).append(" results;");
        logMessage(logbuff.toString());
        // The cast relies on the listener being the ResultListener5 given to the constructor. When
        // it is null, only the log line is written.
        if (listener != null)
        {
            ((ResultListener5) listener).onResult(itemSource, request);
        }
    }

    @Override
    public void onRequestStatusUpdate(NBRequest anRequest, int anCode, NBException anException,
                                      int statusData, Object contextData)
    {
        switch (anCode)
        {
            case 90:
                // For this code, contextData must be a SyncItemSource and the request a
                // StoreRequest, or the casts throw ClassCastException.
                handleStoreResponse((SyncItemSource) contextData, (StoreRequest) anRequest);
                break;

            default:
                super.onRequestStatusUpdate(anRequest, anCode, anException, statusData, contextData);
                break;
        }
    }
}
