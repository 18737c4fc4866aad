/*
 * Runs a non-blocking TCP client on its own thread using an NIO selector. create opens the channel
 * and selector and registers for connect readiness; connect then stores the address and starts
 * NetworkThread, so the call order is create, then connect. The thread starts the connect and
 * loops on select. A connectable key completes the connection, a readable key gathers all
 * available bytes and hands them to notifyNetWorkRecvData, and a writable key drains packageQueue.
 * Progress and failures are reported through notifyNetworkStatus codes.
 */
package com.jalnetec.pal.android.ndk;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import evridor.sdk.DebugLog2;

public class TCPConnection extends BaseTCPConnection {

	private String tag = "TCPConnection";
	private NetworkThread networkThread;
	/**
	 * Holds a message that a previous write sent only in part; it must finish before anything new
	 * is taken from packageQueue.
	 */
	private ByteBuffer pendingWrite;

	public TCPConnection() {
		packageQueue = new PackageQueue();
	}

	/**
	 * Each call starts a new NetworkThread on the channel and selector opened by create.
	 */
	public void connect(String host, int port) {

		this.host = host;
		this.port = port;

		networkThread = new NetworkThread("NetworkThread");
		networkThread.start();
	}

	class NetworkThread extends Thread {

		public NetworkThread(String name) {
			super(name);
		}

		public void run() {
			try {
				if (!connected) {
					notifyNetworkStatus(4, pTcpUserData);
					// A non-blocking connect returns at once; completion is handled when the key
					// becomes connectable.
					channel.connect(new InetSocketAddress(host, port));
				}
			} catch (Exception e) {
				DebugLog2.logInfo("[NetworkThread][Exception]"
					+ "connectClosed:" + connectClosed);
				// A failure after the connection was closed ends quietly; otherwise it reports 6
				// and the thread ends without entering the select loop.
				if (connectClosed) {
					return;
				}
				notifyNetworkStatus(6, pTcpUserData);
				e.printStackTrace();
				return;
			}
			while (!connectClosed) {
				try {
					selector.select();
					Set<SelectionKey> readyType = selector.selectedKeys();
					Iterator<SelectionKey> it = readyType.iterator();

					while (it.hasNext()) {
						SelectionKey key = it.next();
						// Removing the key means the selector reports it again only when it
						// becomes ready anew.
						it.remove();
						handleKey(key);
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					DebugLog2.logInfo("[NetworkThread][Exception]"
						+ "select connectClosed:" + connectClosed);
					if (connectClosed) {
						return;
					}
					// A failed select reports 7 but keeps looping until connectClosed is set.
					notifyNetworkStatus(7, pTcpUserData);
					e.printStackTrace();
				}
			}
		}

		private void handleKey(SelectionKey key) throws IOException {
			if (!connectClosed && key.isValid()) {

				try {
					// One key can be connectable, readable and writable at once, so the three
					// checks are independent.
					if (key.isConnectable()) {
						channel = (SocketChannel) key.channel();
						if (channel.isConnectionPending()) {
							channel.finishConnect();
						}
						notifyNetworkStatus(5, pTcpUserData);
						fireEvent();
					}
					if (key.isReadable()) {
						channel = (SocketChannel) key.channel();
						readChannel();
						// Notify that we are getting something
						fireEvent();

					}
					if (key.isWritable()) {
						channel = (SocketChannel) key.channel();
						flushWriteQueue();
						// Notify that we are writing something
						fireEvent();

					}
				} catch (Exception e) {
					DebugLog2.logInfo("Key cancelled... Closing channel.");
					if (connectClosed) {
						return;
					}
					notifyNetworkStatus(7, pTcpUserData);
					e.printStackTrace();
					// Closes the key's channel unless the connection was already closed.
					key.channel().close();
				}
			}

		}

	}

	/**
	 * Reads 2048-byte chunks until read returns 0 or -1 and merges them, so 3000 available bytes
	 * arrive as 2048 plus 952 and are delivered once as 3000.
	 */
	private void readChannel() throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(2048);
		byte[] destination = null;
		int count;

		while ((count = channel.read(buffer)) > 0) {

			buffer.flip();
			if (destination == null) {
				destination = new byte[buffer.limit()];

				buffer.get(destination, buffer.position(), buffer.limit());
			} else {
				byte[] tmp = new byte[buffer.limit()];
				buffer.get(tmp, buffer.position(), buffer.limit());
				destination = byteMerger(destination, tmp);
			}
			buffer.clear();
		 }
		
		if (destination != null && destination.length > 0) {
			notifyNetWorkRecvData(destination, destination.length,
				pTcpUserData);

		}

		// Thrown after any data is delivered, so handleKey's catch reports 7 and closes the
		// channel.
		if (count < 0) {
			throw new IOException("End of stream");
		}

	}

	private void flushWriteQueue() throws IOException {

		if (pendingWrite != null) {
			channel.write(pendingWrite);
			// Returning here keeps bytes in order, since new messages wait until the pending one
			// is fully written.
			if (pendingWrite.hasRemaining()) {
				return;
			}
			pendingWrite = null;
		}

		if (packageQueue.isEmpty()) {
			return;
		}

		byte[] buffer = packageQueue.takeMsgs();
		ByteBuffer bb = ByteBuffer.allocate(buffer.length);
		bb.put(buffer);
		bb.flip();
		channel.write(bb);
		if (bb.hasRemaining()) {
			pendingWrite = bb;
		}

	}

	@Override
	public void create(long tcpUserData) {
		DebugLog2.logInfo("[create]");
		try {
			pTcpUserData = tcpUserData;
			pendingWrite = null;

			// The non-blocking channel is watched only for connect at first; any failure reports 6
			// instead of 1.
			channel = SocketChannel.open();
			channel.configureBlocking(false);

			selector = Selector.open();
			channel.register(selector, SelectionKey.OP_CONNECT);

			notifyNetworkStatus(1, tcpUserData);

		} catch (Exception e) {
			e.printStackTrace();
			notifyNetworkStatus(6, tcpUserData);
		}
	}

	public void connect(String host, int port, boolean isSecurityConnection) {

	}

	

	public void sent(byte[] buffer, int lenght, String uid, String login,
			String password, String method, long data) {
		
	}

}
