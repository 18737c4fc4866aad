package com.evridor.connector.dispatch;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * Receives a request's status events on the application side (EventProcessor.dispatchRequestEvent).
 */
public interface IAppRequestListener {
    void onRequestStatusUpdate(NBRequest request, int status, NBException exception, int progress, Object data);
}
