package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class LoyaltyUnenrollRequest extends AppRequestAdapter {
    public LoyaltyUnenrollRequest(SyncResultListener listener) {
        super(listener);
    }

    /**
     * Logs the title as the status and the description as the card description, then forwards to
     * the listener. The listener must be a SyncResultListener.
     */
    public void unenrollLoyaltyProgram(DescribedItem item, SyncResult request) {
        logMessage(new StringBuffer("UnenrollLoyaltyProgramRequest: ")
                .append("status - "       ).append( item.getTitle()).append(";")
                .append("card description - "           ).append( item.getDescription())
                .append(";").toString());
        if (listener != null) {
            ((SyncResultListener) listener).onSyncResult(item,
                    request);
        }

    }

    @Override
    public void onRequestStatusUpdate(NBRequest req, int reqId,
            NBException status, int eventType, Object eventData) {
        // Id 92 matches the event that AsyncRequestDispatcher posts. Its eventData must be a
        // DescribedItem and req a SyncResult. Other ids go to the base handler.
        switch (reqId) {
            // loyalty unenroll request
            case 92:
                unenrollLoyaltyProgram(
                        (DescribedItem) eventData, (SyncResult) req);
                break;
            default:
                super.onRequestStatusUpdate(req, reqId, status,
                        eventType, eventData);
        }
    }
}
