/*
 * Shared state and helpers for a non-blocking TCP connection driven by a Selector. Outgoing data
 * goes into packageQueue, and the channel's interest set is updated so the selecting side acts on
 * it. Status goes out through notifyNetworkStatus with pTcpUserData, and connectClosed stops error
 * reports once close has begun.
 */
package com.jalnetec.pal.android.ndk;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import evridor.sdk.DebugLog2;

public abstract class BaseTCPConnection extends NetworkConnection {
	protected SocketChannel channel;
	protected Selector selector;
	protected PackageQueue packageQueue;

	protected String host;
	protected int port;
	
	protected long pTcpUserData;
	protected boolean connected = false;
	protected boolean connectClosed = false;

	/**
	 * Concatenates with bt1 first: lengths 3 and 2 give a 5-byte array with bt2 starting at index
	 * 3.
	 */
	protected static byte[] byteMerger(byte[] bt1, byte[] bt2) {
		byte[] bt3 = new byte[bt1.length + bt2.length];
		System.arraycopy(bt1, 0, bt3, 0, bt1.length);
		System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
		return bt3;
	}
	
	@Override
	public void close() {
		DebugLog2.logInfo("close");
		try {
			// The flags are set before anything is closed, so a ClosedChannelException in
			// fireEvent or fireReadEvent after this point returns without reporting status 7.
			connected = false;
			connectClosed = true;
			if (channel!=null && channel.isOpen()) {
				channel.close();
			}
			if (selector!=null && selector.isOpen()) {
				selector.close();
			}
			notifyNetworkStatus(9, pTcpUserData);
			DebugLog2.logInfo("close Finish!");
		} catch (Exception e) {
			DebugLog2.logInfo("[close]connectClosed:" + connectClosed);
			if(connectClosed) return;
			notifyNetworkStatus(7, pTcpUserData);
			e.printStackTrace();
		}
	}
	
	protected void fireEvent() {
		try {
			// Registering a channel that is already registered with this selector only replaces
			// its interest set. wakeup makes a blocked select() return so the new set takes
			// effect, but the closed-connection path returns before it.
			channel.register(selector, SelectionKey.OP_READ|SelectionKey.OP_WRITE);
		} catch (ClosedChannelException e) {
			DebugLog2.logInfo("[fireEvent]ClosedChannelException connectClosed:" + connectClosed);
			if(connectClosed) return;
			notifyNetworkStatus(7, pTcpUserData);
			e.printStackTrace();
		}
		selector.wakeup();
	}

	protected void fireReadEvent() {
		try {
			channel.register(selector, SelectionKey.OP_READ);
		} catch (ClosedChannelException e) {
			DebugLog2.logInfo("[fireEvent]ClosedChannelException connectClosed:" + connectClosed);
			if(connectClosed) return;
			notifyNetworkStatus(7, pTcpUserData);
			e.printStackTrace();
		}
		selector.wakeup();
	}
	
	/**
	 * Queues the data and then asks for write readiness, so the selecting side can drain the
	 * queue.
	 */
	@Override
	public void sent(byte[] data, int offset) {
		packageQueue.pushMsgs(data);
		fireEvent();
	}

}
