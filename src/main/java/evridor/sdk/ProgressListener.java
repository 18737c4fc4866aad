package evridor.sdk;

/**
 * <p>
 * The interface defining a progress listener to receive progress event
 * updates about a request.
 * </p>
 * 
 */
public interface ProgressListener extends com.jalnetec.nb.NBListener {

    /**
     * <p>
     * This callback is invoked if a request has made progress.
     * </p>
     * 
     * @param info
     *            an {@link ProgressInfo} instance providing information about
     *            the current request's progress
     *            
     */
    public void onProgress(ProgressInfo info);
}
