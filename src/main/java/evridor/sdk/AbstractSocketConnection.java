/*
 * Wraps a java.net.Socket as a NetworkConnection. A subclass's connect opens the socket during
 * construction. The shared methods then use that one socket to hand out stream wrappers, report
 * the remote URL and local address, and close it. The network type is read once from
 * NetworkMonitor right after connecting and is returned unchanged for the life of the object.
 */
package evridor.sdk;

import android.content.Context;
import android.util.Log;

import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.NetworkConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This is the abstract class for socket connections.
 * 
 * The socket creation is defined in the abstract method, so other methods are
 * implemented in the superclass since they should be the same. 
 */
abstract class AbstractSocketConnection implements NetworkConnection {
    private String logTag = "AndroidSocketConnection";
    /**
     * Holds the network type, not a session value, and is set once in the constructor.
     */
    private String sessionId;
    protected Context context;

    /**
     * Assigned by the subclass's connect, and every other method dereferences it, so it must be
     * non-null once the constructor returns.
     */
    protected Socket socket;
    
    public AbstractSocketConnection(NetworkConfig config, Context context) throws IOException, SecurityException {
        Log.i(logTag, "[create]");
        this.context = context;
        // connect runs inside the superclass constructor, before subclass field initializers and
        // constructor bodies run, so it may rely only on its argument and on fields set above. If
        // it throws, the object is never built and the network type is never read.
        connect(config);
        sessionId = NetworkMonitor.getInstance(this.context).getNetworkType();
    }
    
    @Override
    public InputStream openInputStream() throws IOException {        
        // Closing the returned stream closes the socket's input stream, which in turn closes the
        // socket itself.
        return new InputStreamWrapper(socket.getInputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {        
        return new OutputStreamWrapper(socket.getOutputStream());  
    }
    
    protected abstract void connect(NetworkConfig config) throws IOException, SecurityException;

    @Override
    public void close() {
        try {
            // A failure to close is passed to the debug logger and swallowed, so close never
            // throws.
            socket.close();
        } catch (IOException e) {
            DebugLoggerFactory.logExceptionCategory(e, 1125899906842624L);
        }
    }

    @Override
    public String getNetworkType() {
        return sessionId;
    }

    @Override
    public String getUrl() {
        // Host name and port follow the prefix, so a peer named example.org on port 443 gives the
        // prefix followed by "example.org:443".
        return SOCKET_PREFIX + socket.getInetAddress().getHostName() + ":" + socket.getPort();
    }

    @Override
    public String getLocalAddress() {
        // Numeric address text of the local end of the socket.
        return socket.getLocalAddress().getHostAddress();
    }
    
    protected static class OutputStreamWrapper extends OutputStream {
        private OutputStream out;
        
        public OutputStreamWrapper(OutputStream out) {
            this.out = out;
        }
        
        @Override
        public void close() throws IOException {
            out.close();
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);         
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            out.write(buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            out.write(buffer, offset, count);          
        }
    }
    
    /**
     * Forwards each InputStream method unchanged, including mark and reset, so mark support is
     * whatever the socket stream offers.
     */
    protected static class InputStreamWrapper extends InputStream {
        private InputStream stream;
        
        public InputStreamWrapper(InputStream stream) {
            this.stream = stream;
        }
        
        @Override
        public int available() throws IOException {
            return stream.available();
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }

        @Override
        public void mark(int readlimit) {
            stream.mark(readlimit);          
        }

        @Override
        public boolean markSupported() {
            return stream.markSupported();         
        }

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return stream.read(buffer);
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            return stream.read(buffer, offset, count);
        }

        @Override
        public synchronized void reset() throws IOException {
            stream.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return stream.skip(byteCount);
        }
    }
}
