/*
 * Declares what a natively run request channel exposes beyond RequestChannel and ErrorListener:
 * payload, status, flags and retry getters, open, close, start and stop callbacks, result listener
 * registration, failures and warnings as NBException, and settings such as the user agent and URL.
 */
package com.jalnetec.nb;

import com.jalnetec.pal.network.NetworkConfig;
import evridor.sdk.RequestChannel;
import evridor.sdk.RequestResult;

import java.io.InputStream;

/**
 * A request channel run by the native network stack (implemented by NativeNetworkAdapter).
 */
public interface NetworkProvider extends RequestChannel, ErrorListener {
    byte[] getPayload();
    int getStatus();
    int getFlags();
    int getRetryCount();
    void reset();
    NetworkConfig getNetworkInfo();
    InputStream openInputStream();
    void onOpen();
    void onClose();
    void onIdentity(NavEvent identity);
    void addListener(RequestResult listener);
    void removeListener(RequestResult listener);
    void onStart();
    void onStop();
    int getMaxConnections(int protocol);
    void setUserAgent(String userAgent);
    int getIntProperty(String id);
    void onFailure(NBException e);
    void onWarning(NBException e);
    void setUrl(String url);
}
