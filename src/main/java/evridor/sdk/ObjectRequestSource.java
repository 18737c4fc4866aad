/*
 * Routes dispatcher status updates to a SearchCallback. Status 91 passes the data as a Descriptor
 * and the request as a ResponseListener6, and any other status falls through to AppRequestAdapter.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * UI-side adapter of event 91 (ObjectRequestDispatcher): the status descriptor goes to the SearchCallback.
 */
public class ObjectRequestSource extends AppRequestAdapter {
    public ObjectRequestSource(SearchCallback listener) {
        super(listener);
    }

    @Override
    public void onRequestStatusUpdate(NBRequest request, int status, NBException e, int progress, Object data) {
        if (status == 91) {
            // With no listener, status 91 is dropped and is not passed to the superclass.
            if (listener != null)
                ((SearchCallback) listener).onResult((Descriptor) data, (ResponseListener6) request);
        } else {
            super.onRequestStatusUpdate(request, status, e, progress, data);
        }
    }
}
