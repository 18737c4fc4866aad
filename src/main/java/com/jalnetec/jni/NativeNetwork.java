/*
 * Java side of a native network. Native methods create, destroy and drive requests, while the
 * public callbacks forward packet results, progress, errors, identity bytes and connection open or
 * close events to the adapter given at construction.
 */
package com.jalnetec.jni;

import evridor.sdk.NativeNetworkAdapter;

public class NativeNetwork {
    private long                   nativePtr;
    private NativeNetworkAdapter nativeWrapperNetwork; // A native network impl

    /**
     * The adapter is not checked, so with a null adapter every callback throws
     * NullPointerException.
     */
    public NativeNetwork(NativeNetworkAdapter adapter) {
	nativeWrapperNetwork = adapter;
    }

    public native boolean cancel(int requestID);
    public native void    request(NativeRequest req);
    public native void    cancelPendingRequests();
    public native void createNativeNetwork(long ptr);
    public native void destroyNativeNetwork();

    public void onError(int errorCode) {
	nativeWrapperNetwork.onNativeError(errorCode);
    }

    public void onPacketComplete(int id, byte[] packet) {
	nativeWrapperNetwork.onPacketComplete(id, packet);
    }
    
    public void onPacketProgress(int id, float bytesRecv) {
	nativeWrapperNetwork.onPacketProgress(id, bytesRecv);
    }

    /**
     * This two-argument overload goes to the adapter's onError, while the one-argument form goes
     * to onNativeError.
     */
    public void onError(int errorClass, int errorCode) {
	nativeWrapperNetwork.onError(errorClass, errorCode);
    }
    public void onIden(byte[] iden) {
	nativeWrapperNetwork.onIdentityReceived(iden);
    }
    public void doConnectionOpen() {
	nativeWrapperNetwork.doConnectionOpen();
    }
    public void doConnectionClose() {
	nativeWrapperNetwork.doConnectionClose();
    }
}
