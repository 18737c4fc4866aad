package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Listener that is notified about the progress and results of a request.
 */
public interface RequestListener2
{

    /**
     * The callback to notify listener when a service starts.
     */
    void onStart();

    /**
     * The callback to notify listener when a service finishes.
     */
    void onFinish();

    /**
     * The call back is notified when some data is received by request.
     *
     * @param anInfo the result info containing any received data
     * @see MessageInfo
     */
    void onResult(MessageInfo anInfo);

    /**
     * Called when request returns an error.
     *
     * @param anException NBException that contains the error code.
     * @see NBException
     */
    void onError(NBException anException);
}
