package com.jalnetec.nb;

import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.tps.TemplateSource;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.RequestResult;
import evridor.sdk.SdkConfig;

import java.io.InputStream;
import java.util.Vector;

/**
 * The socket network's side towards its Connection and threads (implemented by AbstractNetwork).
 */
public interface NetworkHandler extends ErrorListener {
    byte[] toBytes();
    int getTriageDelay();
    int getIdleTimeout();
    int getReadTimeout();
    int getWriteTimeout();
    void touch();
    NetworkConfig getTransport();
    Vector abortAll();
    SdkConfig getServerConfig();
    InputStream getInputStream();
    void onIdle();
    void retryIfPending();
    void onNotification(NavEvent event);
    void onMessage(RequestResult result);
    void onReset();
    void onResponseReceived(RequestResult result);
    void enqueue(LocationRequestCallback request);
    void cancelPendingRequests();
    boolean removeRequest(LocationRequestCallback request);
    int getRetryInterval(int attempt);
    void setSessionId(String sessionId);
    int getBufferSize(String scheme);
    void onConnectionEnd(NBException error);
    void failPending(NBException error);
    TemplateSource getEncoder();
    HttpClient getNetwork();
    void onStatus(String status);
    /** Brings the server address up to date before a socket is opened. */
    void ensureOpen();
    /** Key that unseals replies of the named packet; null reads them as sent. */
    byte[] getSealKey(String packetName);
}
