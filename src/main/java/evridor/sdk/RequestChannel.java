package evridor.sdk;

import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.tps.TemplateSource;

import java.util.Vector;

/**
 * A common interface for a channel that accepts requests.
 */
public interface RequestChannel {
    /**
     * Implicitly public, static and final, like every interface field.
     */
    int DEFAULT_LIMIT = 255;

    /**
     * Accepts a request.
     *
     * @param callback The callback instance to register
     */
    void enqueue(LocationRequestCallback callback);

    /**
     * Takes a request out of the queue.
     *
     * @return true if it was pending
     */
    boolean removeRequest(LocationRequestCallback callback);

    /**
     * Cancels any pending requests.
     */
    void cancelPendingRequests();

    /**
     * Shuts the channel down and hands back the requests still pending, to be submitted elsewhere.
     */
    Vector abortAll();

    /**
     * Gets the SdkConfig
     * 
     * @return SdkConfig
     */
    public abstract SdkConfig getServerConfig();

	public TemplateSource getEncoder();

	public HttpClient getNetwork();
}
