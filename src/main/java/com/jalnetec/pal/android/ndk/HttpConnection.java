/*
 * Runs HTTP requests on one background thread and reports each result through the inherited notify
 * callbacks, each tagged with the userData handle given to create. create starts the thread,
 * connect stores the host, port and scheme, and each sent call wraps a request in HttpParameters,
 * queues it and wakes the thread through lock. The thread holds lock except while it waits. It
 * drains the queue in processRequest: generateConnection opens the HttpURLConnection, initPost
 * writes a POST body, and handleRequest reads the response and reports status, headers and body.
 * close sets closed, which ends the loop and silences most later callbacks.
 */
package com.jalnetec.pal.android.ndk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import evridor.sdk.DebugLog2;

public class HttpConnection extends BaseHttpConnection {

    /**
     * Opaque handle from create, passed back unchanged with every status and data callback.
     */
    private long                userData;
    /**
     * Monitor guarding state; the network thread waits on it, and connect, sent and close notify
     * it.
     */
    private Object              lock            = new Object();
    private String              host            = null;
    private int                 port            = 0;
    private boolean             secure          = false;
    /**
     * Set by close; it ends the network loop after its next wake-up and makes
     * onNotifyHttpDataReceived and onNotifyHttpNetworkStatus drop further callbacks.
     */
    private boolean             closed          = false;

    /**
     * Connection of the request in progress, replaced by each generateConnection call; close
     * disconnects whichever one it still holds.
     */
    private HttpURLConnection   connection      = null;
    /**
     * True only after generateConnection has opened the connection and set its headers; when it is
     * false, processRequest skips both the POST body and the response.
     */
    private boolean             connectionReady = false;

    /**
     * States of the network loop; state is written under lock everywhere except create, which sets
     * it before starting the thread.
     */
    private static final int STATE_IDLE             = 0;
    private static final int STATE_CREATED          = 1;
    private static final int STATE_CONNECTED        = 2;
    private static final int STATE_REQUEST_PENDING  = 3;
    private int                 state               = STATE_IDLE;

    protected HttpPackageQueue  httpPackageQueue    = new HttpPackageQueue();


    /**
     * Takes the next queued request and runs it; together with processRequest this recurses until
     * the queue is empty.
     */
    private void processQueuedRequests() {
        HttpParameters request = httpPackageQueue.takeMsgs();
        processRequest(request);
    }

    private void handleConnectState() {

    }

    /**
     * Joins the response headers into "Name: value\r\n" lines. The null key, which
     * HttpURLConnection uses for the status line, is skipped, and getHeaderField gives one value
     * per name, so a repeated header contributes only its last value.
     */
    private String getResponseHeaders(HttpURLConnection httpConnection) {
        StringBuffer buffer = new StringBuffer();
        String key = "";
        Set<String> keys = httpConnection.getHeaderFields().keySet();

        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            if (key == null) {
                continue;
            }
            String line = key + ": " + httpConnection.getHeaderField(key) + "\r\n";
            buffer.append(line);
        }
        return buffer.toString();
    }

    private void processRequest(HttpParameters request) {
        this.generateConnection(request);
        // The POST body has to be written before handleRequest asks for the response code, because
        // that call sends the request.
        if (connectionReady && request.getMethod().equalsIgnoreCase("POST")) {
            initPost(request);
        }
        if (connectionReady) {
            this.handleRequest(request);
        }

        // Requests queued while this one ran are drained here, so a single wake-up of the network
        // loop can handle several requests.
        if (!this.httpPackageQueue.isEmpty()) {
            this.processQueuedRequests();
        }
    }

    private void generateConnection(HttpParameters request) {

        String urlPath = request.getScheme() + request.getHost();
        urlPath += ":" + request.getPort();

        if (request.getMethod().equalsIgnoreCase("GET")) {
            urlPath += request.getParemeters();
        }

        // Cleared first, so a failure below leaves connectionReady false and the request is not
        // sent.
        connectionReady = false;
        URL url = null;
        try {
            url = new URL(urlPath);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            DebugLog2.logInfo("MalformedURLException");
            onNotifyHttpNetworkStatus(6, userData);
            return;
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
            // The two optional headers are set only when initHeaders found them; the client id
            // header is set unconditionally.
            if(request.geteTag() != null) {
                connection.setRequestProperty("If-None-Match", request.geteTag());
            }
            if(request.getActiveSessionID() != null) {
                connection.setRequestProperty("active-session", request.getActiveSessionID());
            }
            connection.setRequestProperty("X-NAVBUILDER-CLIENTID", request.getGuid());
            connectionReady = true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog2.logInfo("[generateConnection]openConnection faild!");
            onNotifyHttpNetworkStatus(6, userData);
        }
    }

    private void handleRequest(HttpParameters request) {
        int readBytesSize = 0;
        InputStream is = null;
        try {
            // A status of 400 or above is passed in the second argument with no body. The early
            // return skips the status 7 report at the end, but the finally block still closes the
            // connection.
            int statusCode = connection.getResponseCode();
            if (statusCode >= 400) {
                onNotifyHttpDataReceived(request.getcPointer(), statusCode, null, 0, userData);
                return;
            }
            is = connection.getInputStream();
            int contentLength = connection.getContentLength();

            // A length of -1 means the server sent no Content-Length. In that case status and
            // headers are reported and the body is never read, followed by the empty data call
            // that ends the response.
            if(contentLength == -1) {
                int responseCode = connection.getResponseCode();
                String responseheaders = getResponseHeaders(connection);

                NotifyHttpResponseStatus(request.getcPointer(), responseCode, this.userData);
                NotifyHttpResponseHeaders(request.getcPointer(), responseheaders, this.userData);
                onNotifyHttpDataReceived(request.getcPointer(), 0, null, 0, this.userData);

                is.close();
                connection.disconnect();
                return;
            }
            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Reads exactly contentLength bytes in chunks of at most 8192: for 20000 bytes the
            // reads ask for 8192, 8192 and then 3616. If the stream ends early, status 7 is
            // reported.
            while (readBytesSize < contentLength) {
                int bytesRead = is.read(chunk, 0, Math.min(chunk.length, contentLength - readBytesSize));
                if (bytesRead == -1) {
                    onNotifyHttpNetworkStatus(7, userData);
                    return;
                }
                bodyStream.write(chunk, 0, bytesRead);
                readBytesSize += bytesRead;
            }
            byte[] responseBody = bodyStream.toByteArray();

            int size = responseBody.length;

            int responseCode = 0;
            try {
                responseCode = connection.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog2.logInfo("[HandleRequest]Get ResponseCode Faild!");
                onNotifyHttpNetworkStatus(7, userData);
                return;
            }

            // Any code other than 200, such as 304 after a matching If-None-Match, is passed on
            // without body or headers.
            if (responseCode != 200) {
                onNotifyHttpDataReceived(request.getcPointer(), responseCode, null, 0, userData);
            } else {
                // For 200 the callbacks come in a fixed order: status, then the body with 0 in the
                // second argument, then headers, then an empty data call that marks the end.
                String responseheaders = getResponseHeaders(connection);
                NotifyHttpResponseStatus(request.getcPointer(), responseCode, this.userData);
                onNotifyHttpDataReceived(request.getcPointer(), 0, responseBody, size, userData);
                NotifyHttpResponseHeaders(request.getcPointer(), responseheaders, this.userData);
                onNotifyHttpDataReceived(request.getcPointer(), 0, null, 0, userData);
            }
            is.close();
            connection.disconnect();
            return;
        } catch (FileNotFoundException e) {
            DebugLog2.logInfo("[NetworkThread]FileNotFoundException:" + connection.getURL());
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog2.logInfo("[NetworkThread]handleRequest Faild! ");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The finally block also runs after the returns above, so the stream and the
            // connection are released on every path.
            connection.disconnect();
        }
        onNotifyHttpNetworkStatus(7, userData);
    }

    /**
     * Output has to be enabled before connect, and the whole body is written before the response
     * is read. A failure reports status 7 but leaves connectionReady set, so processRequest still
     * calls handleRequest.
     */
    private void initPost(HttpParameters request) {
        try {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");

            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);

            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());

            out.write(request.getPostMessages());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog2.logInfo("[generateConnection]initPost faild!");
            onNotifyHttpNetworkStatus(7, userData);
        }
    }

    /**
     * Runs on the network thread with lock held. Each wait releases lock so other threads can
     * change state, and every case waits again after its work, so one notify drives one pass. IDLE
     * falls through to CREATED without a break. Only closed ends the loop, and close notifies so
     * the wait returns.
     */
    private void runNetworkLoop() throws InterruptedException {
        while (!closed) {
            synchronized (lock) {
                switch (state) {
                    case STATE_IDLE:

                        state = STATE_CREATED;
                    case STATE_CREATED:

                        lock.wait();
                        break;
                    case STATE_CONNECTED:

                        handleConnectState();

                        lock.wait();
                        break;
                    case STATE_REQUEST_PENDING:


                        // Only one request is taken here; processRequest drains the rest.
                        if (!httpPackageQueue.isEmpty()) {
                            HttpParameters request = httpPackageQueue.takeMsgs();
                            processRequest(request);
                        }

                        lock.wait();
                        break;
                    default:
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Holds lock for its whole run, so while a request executes, other threads block on lock until
     * the loop waits again. An exception that leaves the loop, such as an interrupt during a wait
     * in a named state, ends the thread and reports status 7.
     */
    class NetworkThread extends Thread {

        public NetworkThread(String string) {
            super(string);
        }

        @Override
        public void run() {
            synchronized (lock) {
                try {
                    runNetworkLoop();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog2.logInfo("[NetworkThread]InterruptedException!");
                    onNotifyHttpNetworkStatus(7, userData);
                }
            }
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
        closed = true;
        onNotifyHttpNetworkClosed(9, userData);
        synchronized (lock) {
            lock.notifyAll();
        }
    }


    @Override
    public void connect(String host, int port, boolean secure) {
        this.host = host;
        this.port = port;
        this.secure = secure;
        synchronized (lock) {
            state = STATE_CONNECTED;
            lock.notifyAll();
        }
        notifyHttpNetworkStatus(5, userData);
    }


    @Override
    public void connect(String ip, int port) {

    }


    @Override
    public void create(long userData) {
        DebugLog2.logInfo("[create]");
        this.userData = userData;
        state = STATE_CREATED;
        NetworkThread networkThread = new NetworkThread("HttpConnection-NetworkThread");
        networkThread.start();
        notifyHttpNetworkStatus(1, userData);

    }

    /**
     * After close, data callbacks are dropped; the second argument carries the HTTP status code,
     * or 0 on the success path.
     */
    public void onNotifyHttpDataReceived(long pointer, int size, byte[] data,
            int length, long data0) {
        if(closed) {
            return;
        }
        NotifyHttpDataReceived(pointer, size, data, length, data0);
    }

    public void onNotifyHttpNetworkClosed(int status, long data) {
        notifyHttpNetworkStatus(status, data);
    }

    /**
     * Logs every status, but forwards it only while the connection is not closed.
     */
    public void onNotifyHttpNetworkStatus(int statusCode, long pHttpUserData) {
        DebugLog2.logInfo("onNotifyHttpNetworkStatus status:"+statusCode+",pHttpUserData:"+pHttpUserData);
        if(closed) {
            return;
        }
        notifyHttpNetworkStatus(statusCode, pHttpUserData);
    }

    @Override
    public void sent(byte[] pData, int pDataSize) {
    }

    @Override
    public void sent(byte[] pData, int pDataSize, String pMethod, String pPath,
            String pHost, String pHeaders, long context) {
        HttpParameters request = new HttpParameters();
        request.setHost(host);
        request.setPort(port);
        request.setPostMessages(pData);

        request.setScheme(this.secure ? "https://" : "http://");
        request.setMethod(pMethod);
        request.setParemeters(pPath);
        request.initHeaders(pHeaders);
        request.setcPointer(context);

        httpPackageQueue.pushMsgs(request);

        synchronized (lock) {
            state = STATE_REQUEST_PENDING;
            lock.notifyAll();
        }
    }
}
