package com.evridor.common;

/**
 * Notified of network events of an LTKContext.
 */
public interface LTKNetworkListener {
    void onConnectionLost();
}
