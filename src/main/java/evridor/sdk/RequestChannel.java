package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.tps.TemplateSource;

import java.io.InputStream;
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
    void submit(LocationRequestCallback callback);

    /**
     * Cancels any pending requests.
     */
    void cancelPendingRequests();

    /**
     * Adds a listener to the channel.
     *
     * @param items
     */
    void addListener(RequestResult items);

    /**
     * Removes a listener instance.
     *
     * @param items
     */
    void removeListener(RequestResult items);

    /**
     * Returns true if the specified callback is still pending on a response.
     *
     * @param srv
     * @return true if pending, otherwise false
     */
    boolean isPending(LocationRequestCallback srv);

    /**
     * Gets the limit of concurrent requests for a specific client.
     *
     * @param clientId
     * @return limit
     */
    int getLimitFor(int clientId);

    /**
     * Gets configured socket connect timeout
     * 
     * @return socket connect timeout
     */
    public abstract int getConnectTimeout();

    /**
     * Gets configured socket read timeout
     * 
     * @return socket read timeout
     */
    public abstract int getReadTimeout();

    /**
     * Gets the data of this request channel.
     * 
     * @return a byte[] data or null
     */
    public abstract byte[] getData();

    /**
     * Gets NetworkConfig of this request channel.
     * 
     * @return NetworkConfig or null
     */
    public abstract NetworkConfig getNetworkConfig();

    /**
     * Sets the name of the service.
     * 
     * @param serviceName
     */
    public abstract void setServiceName(String serviceName);

    /**
     * Gets the Retry Count
     * 
     * @return retry count
     */
    public abstract int getRetryCount();

    /**
     * Gets the listener vector of this channel
     * 
     * @return listener vector
     */
    public abstract Vector getListeners();

    /**
     * Gets the SdkConfig
     * 
     * @return SdkConfig
     */
    public abstract SdkConfig getConfig();

    /**
     * Gets the service ID.
     * 
     * @param serviceName - name of the service. e.g., "route"
     * @return service id
     */
    public abstract int getServiceId(String serviceName);

    /**
     * Returns an input stream from which data received from the server can be read.
     * 
     * @return an input stream
     */
    public abstract InputStream getStream();

    /**
     * Reports a request error.
     * @param error a NBException
     */
    public abstract void reportError(NBException error);

    /**
     * Marks the request as failed.
     */
    public abstract void fail(NBException error);

	/**
	 * These methods are implicitly public and abstract like the rest; the explicit modifiers above
	 * change nothing.
	 */
	public void reset();

	public void close();

	public TemplateSource getTemplateSource();

	public HttpClient getHttpClient();
}
