package evridor.sdk;

/**
 * Defines a response listener for an upload request.
 */
public interface UploadListener
    extends com.jalnetec.nb.RequestListener
{

    /**
     * Method called when the upload is complete.
     */
    void uploadComplete(String url, int echo, UploadRequest req);
}
