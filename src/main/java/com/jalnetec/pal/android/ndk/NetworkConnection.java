package com.jalnetec.pal.android.ndk;

/**
 * Connection driven by the native network layer: native code creates, connects, sends and closes
 * it, and the connection reports status and received data back with the user data from create().
 */
public abstract class NetworkConnection {

	public abstract void create(long userData);

	public abstract void connect(String host, int port);

	public abstract void connect(String host, int port, boolean secure);

	public abstract void sent(byte[] data, int size);

	public abstract void sent(byte[] data, int size, String method, String path, String host,
			String headers, long context);

	public abstract void close();

	protected native void notifyNetworkStatus(int status, long userData);

	protected native void notifyNetWorkRecvData(byte[] data, int size, long userData);
}
