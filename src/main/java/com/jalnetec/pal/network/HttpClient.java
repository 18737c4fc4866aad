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
    public NetworkConnection open(NetworkConfig config) throws IOException, SecurityException;

    /**
     * Releases all resources.
     */
    public void destroy();

    /**
     * Returns a NetworkRequest for the configuration instead of a raw connection. It throws the
     * same exceptions as open.
     */
    public NetworkRequest request(NetworkConfig config) throws IOException, SecurityException;
}
