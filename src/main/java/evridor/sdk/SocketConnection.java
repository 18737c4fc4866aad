/*
 * Opens a plain TCP Socket to the configured host and port when the base class asks for a
 * connection. The optional idle_timeout property becomes the socket read timeout.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.network.NetworkConfig;

import java.io.IOException;
import java.net.Socket;

/**
 * TCP/IP socket connection for Android.
 */
public class SocketConnection extends AbstractSocketConnection {

    public SocketConnection(NetworkConfig data) throws java.io.IOException, SecurityException {
        this(data, null);
    }

    public SocketConnection(NetworkConfig data, Context android) throws IOException,
            SecurityException {
        super(data, android);
    }

    @Override
    protected void connect(NetworkConfig data) throws IOException, SecurityException {
        socket = new Socket(data.getHostName(), data.getPort());
        final String timeout = data.getProperty("idle_timeout");
        // An absent or empty property keeps the default timeout. A non-numeric value throws
        // NumberFormatException out of connect.
        if (timeout != null && timeout.length() != 0) {
            final int value = Integer.parseInt(timeout);
            if (socket.getSoTimeout() != value) {
                socket.setSoTimeout(value);
            }
        }
    }
}
