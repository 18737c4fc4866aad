package com.jalnetec.pal.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * NetworkConnection gives access to the streams of a connection.
 * 
 * @see com.jalnetec.pal.network.HttpClient
 * @see com.jalnetec.pal.network.NetworkConfig
 *
 * @see #openInputStream InputStream
 * @see #openOutputStream OutputStream
 */
public interface NetworkConnection  {

    /**
     * Prefix for socket connections
     */
    public static final String SOCKET_PREFIX = "socket://";

    /**
     * Gets the url associated with this connection.
     *
     * @return Url connected
     */
    public String getUrl();

    /**
     * Opens the input stream of the connection.
     *
     * @return the response stream
     * @throws IOException if there is an I/O error
     */
    public InputStream openInputStream() throws IOException;

    /**
     * Returns an output stream for this connection.
     *
     * @return request output stream
     * @throws IOException if there is an I/O error
     */
    public OutputStream openOutputStream() throws IOException;

    /**
     * Closes this connection.
     * 
     * @throws IOException if for some reason the connection could not be closed.
     */
    public void close() throws IOException;

    /** Network type the connection went out on. */
    public String getNetworkType();

    /** Local address of the connection, or null where the transport does not expose it. */
    public String getLocalAddress();

}
