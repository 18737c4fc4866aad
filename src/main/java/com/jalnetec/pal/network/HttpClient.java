package com.jalnetec.pal.network;

import java.io.IOException;

/**
 * The HttpClient is responsible to issue Http requests.
 */
public interface HttpClient {

    /**
     * Opens a connection based on a configuration.
     * @param config request configuration
     * @return NetworkConnection for the configured service.
     * @throws IOException
     * @throws SecurityException
     */
    public NetworkConnection openConnection(NetworkConfig config) throws IOException, SecurityException;

    /**
     * Releases all resources.
     */
    public void destroy();

    /**
     * Returns an HTTP connection for the configuration instead of a raw connection. It throws the
     * same exceptions as openConnection.
     */
    public HttpNetworkConnection request(NetworkConfig config) throws IOException, SecurityException;
}
