package com.jalnetec.pal.network;

/**
 * NetworkConnection over HTTP, giving access to the reply headers.
 */
public interface HttpNetworkConnection extends NetworkConnection {

    public String getHeaderField(String name);
}
