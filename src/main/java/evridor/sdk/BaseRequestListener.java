/*
 * Routes request status callbacks to a ResultListener3. Statuses 80, 81 and 82 carry an Overlay
 * and go to onLayerReceived, onLayerUpdated and onLayerRemoved; status 19 carries KeyedBytes and
 * goes to onBytesReceived. In each case the request is cast to KeyValueStore. Every other status
 * is passed to the AppRequestAdapter superclass, and each forward method does nothing while no
 * listener is set.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public class BaseRequestListener extends AppRequestAdapter {
    protected BaseRequestListener() {
        // Passes a null listener, so each forward method skips its call.
        this(null);
    }

    protected BaseRequestListener(ResultListener3 listener) {
        super(listener);
    }

    protected void forwardResult(KeyedBytes result, KeyValueStore request) {
        if (listener != null)
            ((ResultListener3) listener).onBytesReceived(result, request);
    }

    protected void forwardStart(Overlay overlay, KeyValueStore request) {
        if (listener != null)
            ((ResultListener3) listener).onLayerReceived(overlay, request);
    }

    protected void forwardProgress(Overlay overlay, KeyValueStore request) {
        if (listener != null)
            ((ResultListener3) listener).onLayerUpdated(overlay, request);
    }

    protected void forwardCancel(Overlay overlay, KeyValueStore request) {
        if (listener != null)
            ((ResultListener3) listener).onLayerRemoved(overlay, request);
    }

    @Override
    public void onRequestStatusUpdate(
            com.jalnetec.nb.NBRequest request, int status,
            NBException e, int progress, Object data) {

        // The casts of data and request are fixed per status, so a payload of another type for
        // that status throws ClassCastException before any listener call.
        switch (status) {
        case 80:
            forwardStart((Overlay) data, (KeyValueStore) request);
            break;
        case 81:
            forwardProgress((Overlay) data, (KeyValueStore) request);
            break;
        case 19:
            forwardResult((KeyedBytes) data, (KeyValueStore) request);
            break;
        case 82:
            forwardCancel((Overlay) data, (KeyValueStore) request);
            break;
        default:
            // Statuses not handled here keep the superclass behaviour unchanged.
            super.onRequestStatusUpdate(request, status, e, progress, data);
            break;
        }
    }
}
