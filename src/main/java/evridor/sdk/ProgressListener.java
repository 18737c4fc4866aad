package evridor.sdk;

/**
 * <p>
 * The interface defining a progress listener to receive progress event
 * updates about a request.
 * </p>
 * 
 */
public interface ProgressListener extends com.jalnetec.nb.NBRequestListener {

    /**
     * <p>
     * This callback is invoked with the recognition result (the N-best list) of a speech stream.
     * </p>
     * 
     * @param info
     *            an {@link ErrorReporter} instance holding the recognized texts
     *            and the completion code
     *            
     */
    public void onResult(ErrorReporter info);
}
