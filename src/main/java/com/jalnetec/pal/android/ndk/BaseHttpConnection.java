package com.jalnetec.pal.android.ndk;

/**
 * Native-driven HTTP connection: queues the requests and reports status, headers and body to
 * native code.
 */
public abstract class BaseHttpConnection extends NetworkConnection {

	protected native void notifyHttpNetworkStatus(int status, long userData);

	protected native void NotifyHttpResponseStatus(long request, int status, long userData);

	protected native void NotifyHttpResponseHeaders(long request, String headers, long userData);

	protected native void NotifyHttpDataReceived(long request, int status, byte[] data, int size,
			long userData);
}
