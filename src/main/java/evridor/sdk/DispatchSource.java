/*
 * Routes dispatcher status updates to an OnResultListener. Status 89 passes the data as an
 * AppRequest and the request as an AppRequestListener, and any other status falls through to
 * AppRequestAdapter.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * UI-side adapter of event 89 (DispatchingRequest2): the store coupons go to the OnResultListener.
 */
public class DispatchSource extends AppRequestAdapter {
    public DispatchSource(OnResultListener listener) {
        super(listener);
    }

    @Override
    public void onRequestStatusUpdate(NBRequest request, int status, NBException e, int progress, Object data) {
        if (status == 89) {
            // With no listener, status 89 is dropped and is not passed to the superclass.
            if (listener != null)
                ((OnResultListener) listener).onResult((AppRequest) data, (AppRequestListener) request);
        } else {
            super.onRequestStatusUpdate(request, status, e, progress, data);
        }
    }
}
