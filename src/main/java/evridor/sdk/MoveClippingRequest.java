package evridor.sdk;

import com.jalnetec.nb.NBException;

public class MoveClippingRequest extends AppRequestAdapter {

    public MoveClippingRequest(FilesetListener filesetListener) {
        super(filesetListener);
    }

    /**
     * status must be non-null, since its title and secondary name are logged before the listener
     * is told. The listener held by the base class is cast to FilesetListener.
     */
    public void notifyMoveClipping(Description status, ProbeListener probeListener) {
        logMessage(new StringBuffer().append("MoveClippingRequest: ").append("status - ").append(status.getTitle())
            .append(";").append("clippingID - ").append(status.getSecondaryName()).append(";").toString());

        if (listener != null) {
            ((FilesetListener) listener).onProbe(status, probeListener);
        }
    }

    public void onRequestStatusUpdate(com.jalnetec.nb.NBRequest request, int requestReason, NBException exception,
        int percent, Object answer) {
        // Reason 95 expects answer to be a Description and request to be a ProbeListener, or
        // the casts throw. All other reasons go to the base class.
        switch (requestReason) {
            // move clipping event
            case 95:
                notifyMoveClipping((Description) answer, (ProbeListener) request);
                break;

            default:
                super.onRequestStatusUpdate(request, requestReason, exception, percent, answer);
                break;
        }
    }

}
