/*
 * Keeps a queue of outgoing requests and drives them over one connection from a background triage
 * thread, which sleeps between passes or is woken whenever work arrives. Each pass opens the
 * connection if needed, sends requests not yet running, and checks for timeouts; once the queue is
 * empty it marks the start of idleness and closes the connection when the idle timeout passes.
 * Incoming replies are matched back to queued requests by target and phase. A reply that matches
 * none is read as an identity reply, which may carry a client GUID or an error that fails every
 * pending request. Two monitors are used: the object itself guards triage and the connection, and
 * a separate lock guards lookups and changes to the pending queue.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEvent;
import com.jalnetec.nb.NetworkHandler;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.NetworkInfo2;
import com.jalnetec.pal.network.NetworkListener;
import com.jalnetec.pal.network.NetworkProvider;
import com.jalnetec.tps.TemplateSource;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsSettings;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.util.stream.StreamException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import static evridor.sdk.DebugConfig.DEBUG;

/**
 * Acts as the handler for its own Connection and triage thread, as the store listener, and as the
 * request channel that callers enqueue into.
 */
public abstract class AbstractNetwork implements NetworkHandler, NetworkListener, RequestChannel {
    /**
     * Created lazily by getEncoder on first use.
     */
    private TemplateSource encoder;
    /**
     * Null whenever no connection is open; onConnectionEnd and abortAll set it back to null.
     */
    private Connection connection;
    /**
     * A non-null value means triage is running; setting it to null is what tells the thread's loop
     * to exit.
     */
    private Thread triageThread;

    protected String sessionId;

    /**
     * Shared with each queued request through setRequests; failPending replaces it with a new
     * Vector.
     */
    protected Vector pendingRequests = new Vector();

    /**
     * Next candidate tag for allocateId; advanceRequestId cycles it through 255 byte values and
     * skips -1.
     */
    private byte nextRequestId = (byte) 0;

    /**
     * Zero means the network is not idle; markIdle sets it only once per idle period and enqueue
     * clears it.
     */
    private long idleStartTime = 0;

    /**
     * Time of the last send or receive; isExpired on each request is measured against it, and
     * markIdle resets it to zero.
     */
    protected long lastActivityTime = 0;

    /**
     * Set by scheduleTriage and cleared at the start of triage2, so a request made during a pass
     * causes one more pass.
     */
    protected boolean triagePending = false;

    /**
     * Guards the pending queue for lookups and removals, separate from the object monitor used by
     * triage.
     */
    private Object lock = new Object();

    /**
     * Read from config flag 41; when set, new connections do not retry on failure.
     */
    private boolean closeOnIdle = false;

    private PlatformServices networkFactory;

    private ResourceSource config;

    protected SdkConfig serverConfig;

    protected ServerAddress transport;

    /**
     * Authentication token seen at the last refresh; buildHeader and ensureOpen compare it with
     * the current token to tell when the transport needs new host settings.
     */
    private String cachedHostKey;

    
    /**
     * Background loop that runs triage passes for its owner and then sleeps for getTriageDelay
     * milliseconds.
     */
    static class TriageThread extends ProtectedThread {
        AbstractNetwork owner;

        TriageThread(AbstractNetwork owner) {
            super("Triage Thread");
            this.owner = owner;
        }

        /* Thread main loop. this loop turns processing pending work and sleeping. */
        @Override
        public void runProtected() {
            if (DEBUG) {
                owner.debug.info("periodic network triage enabled");
            }

            // Holding the owner's monitor keeps triage2 from overlapping with enqueue and
            // scheduleTriage; wait releases it while sleeping, so those calls can still get in and
            // notify.
            synchronized (owner) {
                /* If triageThread == null then this thread is no longer needed. */
                while (owner.triageThread != null) {
                    // Runs one pass before the first sleep, so work queued before the thread
                    // started is handled at once.
                    owner.triage2();

                    // The sleep ends early when scheduleTriage or stopTriageThread calls notify,
                    // or after 5000 ms by default.
                    try {
                        /* Sleep waiting for notify or until time expired */
                        owner.wait(owner.getTriageDelay());
                    } catch (InterruptedException expected) {
                        /* An interrupt just wakes the loop early */
                    }
                }
            }

            if (DEBUG) {
                owner.debug.info("periodic network triage disabled");
            }
        }

        /**
         * Returns the owner as the handler for errors raised inside this thread.
         */
        @Override
        public NetworkHandler getErrorListener() {
            return owner;
        }

        @Override
        public void onFinished() {
            // Drops the back reference once the thread finishes, so a finished thread does not
            // keep the network object reachable.
            owner = null;
        }
    }

    protected DebugLogger debug
            = DebugLoggerFactory.createCategory(1125899906842624L);

    /**
     * Takes the cached SDK config and builds the server address from it, with isHttps choosing the
     * scheme.
     */
    protected AbstractNetwork(PlatformServices platformServices,
            ResourceSource config, boolean isHttps) {
        networkFactory = platformServices;
        this.config = config;
        serverConfig = config.getCache();
        transport = new ServerAddress(serverConfig, isHttps);
        // Saves the token so a later change can be detected by comparison.
        cachedHostKey = serverConfig.getAuthenticationToken();
        // Registers for store notifications through the NetworkListener callbacks.
        NavContext.getInstance().getStore().addListener(this);

        //initialize attributes
        closeOnIdle = config.isEnabled(41);
        // Sets a global flag on TpsSettings that affects every user of that class, not just this
        // instance.
        TpsSettings.enabledFlag = config.isEnabled(50);
    }

    private void clearLastActivity() {
        lastActivityTime = 0;
    }

    /**
     * Callers must have no open connection, or this throws; triage2 calls it only after checking
     * that connection is null.
     */
    private void openConnection() {
        if (DEBUG) {
            debugCheck();
        }

        if (connection != null) {
            throw new IllegalStateException("connection already open");
        }

        if (DebugConfig.networkEnabled) {
            NavLogger.logNetworkConfigInfo(
                    serverConfig.getAuthenticationToken(),
                    serverConfig.getHostName(),
                    serverConfig.getBufferSize(),
                    serverConfig.getCarrier());
        }

        connection = new Connection(this);
        connection.setListener(this);
        // With closeOnIdle set, failures are not retried, so the connection can simply end and be
        // reopened on the next triage.
        connection.setRetryOnFailure(!closeOnIdle);
    }

    /**
     * Ending without an error leads onConnectionEnd to retry pending requests instead of failing
     * them.
     */
    private void closeConnection() {
        endConnection(null);
    }

    private void clearIdleStart() {
        idleStartTime = 0;
    }

    /**
     * Example: idle since 10000 and a conn_idle_timeout of 30 gives true only once the clock
     * passes 40000 ms.
     */
    private boolean isIdle() {
        return (System.currentTimeMillis() - idleStartTime) > getIdleTimeout();
    }

    /**
     * Marks work as pending, then either starts the triage thread or wakes the one that is
     * sleeping.
     */
    private synchronized void scheduleTriage() {
        if (DEBUG) {
            debugCheck();
        }

        triagePending = true;
        // The first request starts the thread and tells the context that network activity has
        // begun.
        if (!isTriageRunning()) {
            startTriageThread();
            NavContext.getInstance().notifyStart();
        } else {
            // Wakes the waiting thread before its delay runs out; this method's synchronized
            // modifier provides the monitor that notify needs.
            notify();
        }
    }

    private void stopTriageIfActive() {
        if (DEBUG) {
            debugCheck();
        }

        if (isTriageRunning()) {
            stopTriageThread();
        }
    }

    /**
     * The new thread blocks on this object's monitor until the current holder releases it.
     */
    private void startTriageThread() {
        triageThread = new TriageThread(this);
        triageThread.start();
    }

    /**
     * Callers hold this object's monitor (triage2 through stopTriageIfActive, and onError in its
     * synchronized block), which notify requires.
     */
    private void stopTriageThread() {
        triageThread = null;
        // Wakes the sleeping thread so it sees the null and exits right away instead of after its
        // delay.
        notify();
    }

    private boolean isTriageRunning() {
        return triageThread != null;
    }

    /**
     * Stores the current token and passes the new config to the server address so later requests
     * use it.
     */
    private void refreshServerConfig() {
        cachedHostKey = serverConfig.getAuthenticationToken();
        transport.setHostConfig(serverConfig);
    }

    /**
     * Starts the search for a free tag at recursion depth zero.
     */
    private byte nextId() {
        return allocateId(0);
    }

    /**
     * Steps the tag forward, wrapping so that it never reaches -1.
     */
    private void advanceRequestId() {
        if (DEBUG) {
            debugCheck();
        }

        // Arithmetic is done in int, then cast back to a byte: 127 becomes (byte) 128, which is
        // -128, and the count then climbs through negative values.
        nextRequestId = (byte) ((nextRequestId + 1) % 255);

        // From -2 the step gives -1, which is replaced by 0, so the cycle is 0..127, then
        // -128..-2, which is 255 distinct tags.
        if (nextRequestId == -1) {
            nextRequestId = (byte) 0;
        }
    }

    /**
     * Suspends each running request; sendPending processes only requests whose isRunning is false,
     * so they can be sent again on the next pass.
     */
    private void retryPending() {
        for (int i = 0; i < pendingRequests.size(); i++) {
            LocationRequestCallback lr =
                    (LocationRequestCallback) pendingRequests.elementAt(i);
            if (lr.isRunning()) {
                lr.suspend();
            }
        }
    }

    /**
     * A response matches a request only when its body, read as a string with the platform charset,
     * equals the request's target and its status code equals the request's phase.
     */
    private static boolean matchesResponse(RequestResult result,
            LocationRequestCallback candidate) {

        String candidateTarget = candidate.getTarget();
        String resultTarget = new String(result.getBody());

        if (!candidateTarget.equals(resultTarget)) {
            return false;
        }

        int candidatePhase = candidate.getPhase();
        int resultCode = result.getStatusCode();
        if (candidatePhase != resultCode) {
            return false;
        }

        return true;
    }

    /**
     * Detects whether the current thread holds this object's monitor by calling notify and
     * catching the exception it throws when the monitor is not held.
     */
    private void assertNetworkLocked(boolean shouldBeLocked) {
        if (!DEBUG) {
            throw new IllegalStateException("assert in non-debug build");
        }

        boolean locked;

        // The notify is harmless when the monitor is held: at worst it wakes the triage thread for
        // an extra pass.
        try {
            /* Try to notify - this will throw
             * IllegalMonitorStateException if this does not synchronized on it
             */
            notify();
            locked = true;
        } catch (IllegalMonitorStateException e) {
            locked = false;
        }

        if (shouldBeLocked) {
            if (locked) {
                // all is OK
            } else {
                throw new IllegalMonitorStateException("want network locked");
            }
        } else {
            if (!locked) {
                // All is ok
            } else {
                throw new IllegalMonitorStateException("want network unlocked");
            }
        }
    }

    /**
     * Returns the current tag if no pending request already carries it; otherwise it advances and
     * tries again, one level deeper.
     */
    private byte allocateId(int depth) {
        if (DEBUG) {
            debugCheck();
        }

        // After more attempts than there are tags, every tag has been tried, so the search stops
        // with an exception.
        if (depth > 255) {
            throw new IllegalStateException("all IDs are in use");
        }

        byte tag = (byte) 0;

        boolean conflict = false;

        Enumeration requests = pendingRequests.elements();

        while (requests.hasMoreElements()) {
            LocationRequestCallback lr = (LocationRequestCallback) requests.nextElement();

            // Any one pending request holding the tag is enough to reject it.
            if (lr.hasFlag(nextRequestId)) {
                conflict = true;
                break;
            }
        }

        // On a conflict the tag is skipped and the next value is checked; on success the counter
        // still advances, so the next allocation starts past this tag.
        if (conflict) {
            advanceRequestId();
            tag = allocateId(depth + 1);
        } else {
            tag = nextRequestId;
            advanceRequestId();
        }

        return tag;
    }

    /**
     * Finds the pending request that a response belongs to, caching the match on the response so
     * later lookups are quick.
     */
    private LocationRequestCallback findRequest(RequestResult result) {
        synchronized (lock) {
            // A cached match counts only while the request still has a queue reference;
            // removePending clears it, so a request already removed gives null here.
            if (result.getNextRequest() != null) {
                if (result.getNextRequest().getRequests() != null) {
                    return result.getNextRequest();
                } else {
                    return null;
                }
            }
            // Without a cached match, the first pending request that passes matchesResponse wins.
            Enumeration requests = pendingRequests.elements();

            while (requests.hasMoreElements()) {
                LocationRequestCallback lr = (LocationRequestCallback) requests.nextElement();

                if (matchesResponse(result, lr)) {
                    result.setNextRequest(lr);
                    return lr;
                }
            }

            return null;
        }
    }

    /**
     * Removes the matching request from the queue and returns it, or returns null if nothing was
     * removed.
     */
    private LocationRequestCallback handleReply(RequestResult response) {
        synchronized (lock) {
            LocationRequestCallback lr = findRequest(response);

            boolean removed = false;

            if (lr != null) {
                removed = removePending(lr);
            } else {
                // A response that matches no pending request is treated as an identity reply,
                // whose element may hold a client GUID or an error child.
                TpsNode iden = response.getElement();

                //debug
                if (DEBUG) {
                    DebugLoggerFactory.logMessage("iden=" + iden,
                            2305843009213693952L,
                            (byte) 8);
                }

                byte[] guid = null;

                // The GUID is read only when the attribute is present and is used only when there
                // is no error node.
                if (iden.hasAttr("client-guid")) {
                    guid = iden.getAttr("client-guid");
                }

                // An error child takes precedence: its code decides which actions run, and its
                // code and description become the event.
                TpsNode errorNode = AttrChild.getChild(iden, "error");

                NavEvent tabbleEvent = null;

                removed = false;

                if (errorNode != null) {
                    int errorCode = NBException.getReplyErrorCode(errorNode);

                    // For these three codes every pending request is removed, given the error, and
                    // then abortAll closes the connection.
                    if (errorCode == 4046
                            || errorCode == 4026
                            || errorCode == 4040) {
                        removed = false;

                        // Removing from the front each time empties the queue; removePending marks
                        // the network idle once the last request goes.
                        while (pendingRequests.size() != 0) {
                            LocationRequestCallback pending = (LocationRequestCallback) pendingRequests.elementAt(0);
                            removed = removePending(pending);

                            if (removed) {
                                pending.setError(new NBException(errorCode));
                            }
                        }

                        // Runs after the loop, so it finds the queue empty and mainly stops triage
                        // and closes the connection.
                        abortAll();
                    }
                    // This code is reported as error 2001, which ends the connection and fails any
                    // requests still pending.
                    if (errorCode == 4045) {
                        reportError(new NBException(2001));
                    }

                    // The event is built from the node's own code and description strings,
                    // whatever the numeric code.
                    tabbleEvent = new NavEvent(AttrStrings.getString(errorNode, "code"),
                            AttrStrings.getString(errorNode, "description"));

                    if (DebugConfig.networkEnabled) {
                        NavLogger.logNetEventTotals("iden", response.getStatusCode(),
                                5,
                                errorCode);
                    }
                } else if (guid != null) {

                    // A GUID with no error is announced as an event and stored in the server
                    // config, where later identity headers can use it.
                    tabbleEvent = new NavEvent(guid);
                    serverConfig.setClientGuid(guid);
                }

                if (DebugConfig.networkEnabled && (errorNode == null)) {
                    NavLogger.logNetEventTotals("iden", response.getStatusCode(),
                            response.getRetryCount(),
                            1);
                }

                if (tabbleEvent != null) {
                    NavContext.getInstance().notifyEvent(tabbleEvent);
                }
                
            }

            // In the identity branch removed is never set to true, so this always returns null for
            // unmatched responses.
            if (!removed) {
                lr = null;
            }

            return lr;
        }
    }

    /**
     * Closes the connection, passing on the error, then runs the end handler, which must clear the
     * connection field.
     */
    private void endConnection(NBException e) {

        if (DEBUG) {
            debugCheck();
        }

        if (connection != null) {

            // The same error goes to both calls; null means a normal end, and a non-null error
            // means the pending requests fail.
            connection.closeWith(e);
            onConnectionEnd(e);
        }

        // onConnectionEnd sets connection to null in its finally block; if it is still set,
        // something broke that rule.
        if (connection != null) {
            throw new IllegalStateException("connEnd didn't close conn");
        }
    }

    /**
     * Ends the connection with this error, which fails pending requests through onConnectionEnd;
     * in debug builds it also logs the inner cause.
     */
    public void reportError(NBException e) {

        Exception exceptionToReport = e;
        String message = null;

        // Runs before logging, so the connection is already closed by the time the message is
        // written.
        endConnection(e);
        if (DEBUG) {
            message = "Connection error: ";
            if (e.hasInnerException()) {
                exceptionToReport = e.getInnerException();
            }
            debug.logTrace(message + exceptionToReport);
        }
    }

    /**
     * Starts the idle clock only if it is not already running, so repeated calls while idle keep
     * the first start time.
     */
    protected void markIdle() {
        if (idleStartTime == 0) {
            idleStartTime = System.currentTimeMillis();
        }
        clearLastActivity();
    }

    /**
     * Reports a 2002 timeout for the first pending request that has expired against
     * lastActivityTime; only one is reported per call.
     */
    protected void checkTimeouts() {
        if (DEBUG) {
            debugCheck();
        }

        boolean timeout = false;
        LocationRequestCallback timedOutRequest = null;

        // Only the scan runs under the lock; building and reporting the error happen outside it.
        synchronized (lock) {
            int count = pendingRequests.size();

            for (int i = 0; i < count; i++) {
                timedOutRequest = (LocationRequestCallback) pendingRequests.elementAt(i);
                // The loop stops at the first hit, so timedOutRequest is the expired request when
                // timeout is true.
                if (timedOutRequest.isExpired(lastActivityTime)) {
                    timeout = true;
                    break;
                }
            }
        }

        // Reporting ends the connection with the error, and onConnectionEnd then fails each
        // running request that is done once suspended.
        if (timeout) {
            NBException exception = new NBException(2002);
                                    
            ConnectionConfig customData = null;
            // The local address is recorded only when a connection is open.
            String localAddress = connection != null ? connection.getLocalAddress() : null;

                customData = new ConnectionConfig(transport.getHostName(),
                        String.valueOf(transport.getPort()),
                        localAddress, "send", null,
                        String.valueOf(timedOutRequest.getStatus()), null);
           

            exception.setCustomData(customData);

            if (DEBUG) {
                DebugLoggerFactory.logMessage("Request timed out: "
                        + timedOutRequest.getTarget()
                        + " Pending time: "
                        + timedOutRequest.getStatus(),
                        1125899906842624L,
                        (byte) 8);
                StringBuffer state = new StringBuffer();
                state.append("Pending requests: ");
                for (int i = 0; i < pendingRequests.size(); i++) {
                    LocationRequestCallback lr = (LocationRequestCallback)
                            pendingRequests.elementAt(i);
                    state.append(lr.getTarget() + "(" + lr.getStatus() + ")");
                }
                DebugLoggerFactory.logObject(state,
                        1125899906842624L,
                        (byte) 8);
            }
            // Called last, so the debug dump shows the queue as it was before failPending changes
            // it.
            reportError(exception);
            
        }
    }

    /**
     * Builds the identity header, then writes the encoder's raw data followed by the serialized
     * header.
     */
    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream bufferStream = null;
        byte[] result = null;

        try {
            bufferStream = new ByteArrayOutputStream();

            // Output is the encoder's raw data followed by the serialized header. The header is
            // packed first, so the raw data holds the templates of its element shapes too.
            byte[] header = RequestSerializer.serialize(getEncoder(), buildHeader());
            bufferStream.write(getEncoder().getRawData());
            bufferStream.write(header);

            result = bufferStream.toByteArray();
        } catch (IOException exception) {
            throw new RuntimeException("ByteArrayOutputStream IOException: " + exception);
        } finally {
            try {
                if (bufferStream != null) {
                    bufferStream.close();
                }
            } catch (IOException exception) {
            }

            bufferStream = null;
        }

        return result;
    }

    @Override
    public int getTriageDelay() {
        return 5000;
    }

    /**
     * The conn_idle_timeout property is given in seconds; for example "30" becomes 30000 ms.
     */
    @Override
    public int getIdleTimeout() {
        return Integer.parseInt(getServerConfig().getProperty("conn_idle_timeout")) * 1000;
    }

    @Override
    public int getReadTimeout() {
        return 5000;
    }

    @Override
    public int getWriteTimeout() {
        return getReadTimeout();
    }

    @Override
    public void ensureOpen() {
        // Refreshes the transport only when the authentication token has changed since it was last
        // cached.
        if (!cachedHostKey.equals(serverConfig.getAuthenticationToken())) {
            refreshServerConfig();
        }
    }

    @Override
    public byte[] getSealKey(String packetName) {
        return null;
    }

    
    @Override
    public void touch() {
        // Marks activity now, which pushes back each request's expiry check in checkTimeouts.
        lastActivityTime = System.currentTimeMillis();
    }

    @Override
    public NetworkConfig getTransport() {
        return transport;
    }

    /**
     * Removes and suspends every pending request, stops triage and closes the connection,
     * returning the requests that were removed.
     */
    @Override
    public Vector abortAll() {
        Vector result = new Vector();

        while (pendingRequests.size() != 0) {
            LocationRequestCallback lr = (LocationRequestCallback) pendingRequests.elementAt(0);

            // Only requests actually taken out of the queue are suspended and returned.
            if (removeRequest(lr)) {
                lr.suspend();

                result.addElement(lr);
            }
        }

        // No notify here, so a sleeping triage thread exits only after its current wait ends and
        // it sees the null.
        triageThread = null;

        // Closes the connection directly, without onConnectionEnd, so requests are neither retried
        // nor failed here.
        if (connection != null) {
            connection.close();
            connection = null;
        }

        return result;
    }

    /** Build header for request using config parameters
     * @return TpsNode built from config
     */
    protected TpsNode buildHeader() {
        // Picks up a changed token before building, so the header matches the current host
        // settings.
        if (!cachedHostKey.equals(serverConfig.getAuthenticationToken())) {
            refreshServerConfig();
        }

        // The header is built from both the resource config and the server config, including any
        // client GUID stored from an identity reply.
        TpsNode result = IdentityBuilder.build(config, serverConfig);

        if (DEBUG) {
            //debug
            DebugLoggerFactory.logMessage("iden=" + result,
                    2305843009213693952L,
                    (byte) 8);
        }

        return result;
    }

    public int getPort() {
        return serverConfig.getBufferSize();
    }

    protected void debugCheck() {
    }

    @Override
    public SdkConfig getServerConfig() {
        return serverConfig;
    }

    @Override
    public InputStream getInputStream() {
        return config.openStream();
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void retryIfPending() {
        // Nothing to resend when the queue is empty.
        if (!pendingRequests.isEmpty()) {
            retryPending();
        }
    }

    @Override
    public void onNotification(NavEvent event) {
    }

    /**
     * Receiving a final reply: the matched request is dequeued, and its listener for this result
     * is removed.
     */
    @Override
    public void onMessage(RequestResult result) {
        if (DEBUG) {
            assertNetworkLocked(false);
        }

        // Runs under lock; returns a request only if this call actually removed it from the queue.
        LocationRequestCallback lr = handleReply(result);

        if (lr != null) {
            lr.removeListener(result);
        }

        // A reply counts as activity even when it matches nothing.
        touch();
    }

    @Override
    public void onNetworkAvailable() {
        onNetworkChanged();
    }

    /**
     * Drops a live connection so the next triage opens a new one, and starts triage if work is
     * waiting and a network is connected.
     */
    @Override
    public void onNetworkChanged() {

        NetworkProvider networkInfoFactory = null;
        NetworkInfo2 cdma = null;
        NetworkInfo2 gprs = null;

        if (DEBUG) {
            debug.info("Network Status changed.");
        }

        // Only a connection that is still connected is closed here; onConnectionEnd is not called.
        if (connection != null && connection.isConnected()) {
            connection.close();
            connection = null;
        }

        // Network info is queried only when there is queued work to resume.
        if (!pendingRequests.isEmpty()) {

            networkInfoFactory = networkFactory.getNetworkInfo();
            cdma = networkInfoFactory.getNetworkInfo((byte) 1);
            gprs = networkInfoFactory.getNetworkInfo((byte) 0);

            // Either of the two networks, fetched with type bytes 1 and 0, being connected is
            // enough to schedule triage.
            if (cdma.isConnected() || gprs.isConnected()) {
                scheduleTriage();
            }
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * An intermediate response: finds the owning request without removing it and passes the result
     * to its listener.
     */
    @Override
    public void onResponseReceived(RequestResult result) {

        if (DEBUG) {
            assertNetworkLocked(false);
        }

        LocationRequestCallback lr = null;

        // Takes this object's monitor so the activity time and lookup do not interleave with a
        // triage pass.
        synchronized (this) {
            touch();

            lr = findRequest(result);
        }

        // The listener is called after the monitor is released, so a callback that enqueues work
        // cannot block on it.
        if (lr != null) {
            lr.notifyListener(result);
        }
    }
    
    /**
     * Tags the request with a free ID, queues it, and then makes sure triage runs to send it.
     */
    @Override
    public synchronized void enqueue(LocationRequestCallback request) {
        synchronized (lock) {
            // The ID comes from allocateId, which checks the queue, so it is allocated under the
            // lock before the request is added.
            request.addFlag(nextId());
            pendingRequests.addElement(request);
            // Gives the request a reference to the queue; findRequest and removePending treat this
            // reference as the request's queued state.
            request.setRequests(pendingRequests);
            clearIdleStart();
        }

        // Called after the lock is released; this method already holds the object monitor that
        // scheduleTriage needs.
        scheduleTriage();
    }

    @Override
    public void cancelPendingRequests() {
        LocationRequestCallback request = null;
        // Always removes the first element until the queue is empty; unlike abortAll, the removed
        // requests are not suspended.
        while (pendingRequests.size() != 0) {
            request = (LocationRequestCallback) pendingRequests.elementAt(0);
            removeRequest(request);
        }
    }

    /**
     * Public, locked form of removePending; returns false if the request was not queued.
     */
    @Override
    public boolean removeRequest(LocationRequestCallback lr) {
        synchronized (lock) {
            return removePending(lr);
        }
    }

    /**
     * Returns the wait before a retry in milliseconds: retry_interval, or 10000, adjusted for
     * network state.
     */
    @Override
    public int getRetryInterval(int attempt) {
        NetworkProvider networkInfoFactory = null;
        NetworkInfo2 cdma = null;
        NetworkInfo2 gprs = null;

        //amount of time to wait before sending new request
        int retry = 10000;

        try {
            // A missing or non-numeric value makes parseInt throw, which leaves the default 10000
            // in place.
            retry = Integer.parseInt(serverConfig.getProperty("retry_interval"));

            //ensure that retry >= 1
            if (retry < 1) {
                // Zero or negative values also fall back to the default.
                retry = 10000;
            }
        } catch (NumberFormatException e) {
        }

        // The attempt number is not used; only the current network state changes the result.
        networkInfoFactory = networkFactory.getNetworkInfo();
        cdma = networkInfoFactory.getNetworkInfo((byte) 1);
        gprs = networkInfoFactory.getNetworkInfo((byte) 0);

        // Both adjustments can apply: with 4000 configured, one network connecting and the other
        // connected gives 8000 and then 4000.
        if (cdma.isConnecting() || gprs.isConnecting()) {
            retry *= 2;
        }

        // Integer division, so an odd value such as 5 gives 2.
        if (cdma.isConnected() || gprs.isConnected()) {
            retry /= 2;
        }

        return retry;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Chooses a buffer size from the scheme prefix, based on 5 KB; performance mode brings several
     * schemes back to the base size.
     */
    @Override
    public int getBufferSize(String scheme) {
        int base = 5 * 1024;

        if (scheme == null) {
            return base;
        }

        // Prefixes are tested in order and the first match wins.
        if (scheme.startsWith("nav")) {
            if (DebugConfig.performanceEnabled) {
                return base;
            } else {
                return 23552;
            }
        }

        if (scheme.startsWith("map")) {
            if (DebugConfig.performanceEnabled) {
                return base;
            } else {
                // Example: 5120 * 6 / 5 = 6144 bytes; the multiplication comes first, so no
                // precision is lost.
                return base * 6 / 5;
            }
        }

        if (scheme.startsWith("vector-tile")) {
            return base * 4;
        }

        if (scheme.startsWith("proxpoi")) {
            return base * 3 / 5;
        }

        if (scheme.startsWith("sync-places-status")) {
            return base / 10;
        }

        if (scheme.startsWith("traffic-notify")) {
            return base;
        }

        if (scheme.startsWith("fileset-status")) {
            return base / 20;
        }

        // Must come before the "message" check, since "message-status" also starts with "message";
        // here the size is 5120 / 80 = 64 bytes.
        if (scheme.startsWith("message-status")) {
            return base / 80;
        }

        // Any other "message..." scheme gets 5120 / 5 = 1024 bytes.
        if (scheme.startsWith("message")) {
            return base / 5;
        }

        if (scheme.startsWith("fileset-download")) {
            if (DebugConfig.performanceEnabled) {
                return base;
            } else {
                return base * 2;
            }
        }

        return base;
    }

    /**
     * Callers should hold lock, as removeRequest and handleReply do; returns whether the request
     * was in the queue.
     */
    protected boolean removePending(LocationRequestCallback lr) {
        if (DEBUG) {
            debugCheck();
        }

        // Vector.removeElement removes only the first occurrence and returns false if the request
        // is absent.
        boolean result = pendingRequests.removeElement(lr);

        // Cleared even when the request was not found, so findRequest no longer accepts a cached
        // match for it.
        lr.setRequests(null);

        // Emptying the queue starts the idle clock, which lets triage2 close the connection once
        // the timeout passes.
        if (pendingRequests.isEmpty()) {
            
            markIdle();
        }

        return result;
    }

    
    /**
     * Called by endConnection after the connection closes; a normal end resends work, and an error
     * fails the running requests.
     */
    @Override
    public void onConnectionEnd(NBException error) {
        if (DEBUG) {
            debugCheck();
        }
        if (DEBUG) {
            debug.info("connection ending, " + error);
        }
        // The finally block clears the connection even if handling throws, which endConnection
        // checks afterwards.
        try {
            // With no error, running requests are suspended so the next pass can send them again
            // on a new connection.
            if (error == null) {
                retryIfPending();
                if (DebugConfig.networkEnabled) {
                    NavLogger.logNetEventPair("finished", "onConnectionEnd",
                            "TCPNetwork.java", 333);
                }
            } else {
                // With an error, only requests that are done after being suspended are failed; the
                // rest stay queued.
                failPending(error);
                if (DebugConfig.networkEnabled) {
                    NavLogger.logNetEventPair(
                            "failed (errorCode=" + error.getErrorCode() + ")",
                            "onConnectionEnd", "TCPNetwork.java", 338);
                }
            }
        } finally {
            // Clearing here is what lets openConnection create a new connection later.
            connection = null;
            NavContext.getInstance().notifyStop();
        }
    }

    /**
     * Rebuilds the queue, failing and dropping each running request that is done after being
     * suspended, and keeping every other request in its order.
     */
    @Override
    public void failPending(NBException error) {
        LocationRequestCallback request = null;
        Vector oldRequests = null;

        if (DEBUG) {
            debugCheck();
        }

        // Swaps in a new Vector first, so the loop reads the old queue while survivors are added
        // to the new one.
        oldRequests = pendingRequests;
        pendingRequests = new Vector();

        Enumeration requests = oldRequests.elements();
        while (requests.hasMoreElements()) {
            request = (LocationRequestCallback) requests.nextElement();

            // Requests not yet running are kept without being touched.
            if (request.isRunning()) {
                request.suspend();
                // A running request that is done once suspended is failed and not added to the new
                // queue.
                if (request.isDone()) {
                    request.fail(error);
                    continue;
                }
            }

            // Requests that are kept were not re-tagged; they keep their queue reference from
            // enqueue.
            pendingRequests.addElement(request);
        }
    }

    @Override
    public TemplateSource getEncoder() {
        // Creation is delayed until first use and then reused, so toBytes writes raw data from the
        // same encoder that serialized the header.
        if (encoder == null) {
            encoder = TemplateSourceFactory.create(this);
        }
        return encoder;
    }

    @Override
    public HttpClient getNetwork() {
        return networkFactory.getNetworkService();
    }

    
    /**
     * Turns a thread error into a 2000 error with connection details, ends the connection, stops
     * triage and forwards the error to the context.
     */
    @Override
    public void onError(Throwable exc) {
        ConnectionConfig customData = null;
        NBException exception = new NBException(2000,
                exc.getMessage());
        String localAddress = connection == null ? null : connection.getLocalAddress();

        customData = new ConnectionConfig(transport.getHostName(),
                String.valueOf(transport.getPort()),
                localAddress, "send");

        exception.setCustomData(customData);
        // Ends the connection and fails completed running requests before the triage thread is
        // stopped.
        reportError(exception);

        // stopTriageThread calls notify, which needs this monitor.
        synchronized (this) {
            stopTriageThread();
        }

        NavContext.getInstance().onError(exc);
    }

    @Override
    public void onStatus(String status) {
        
    }

    /** Do actual network triage job. */
    protected synchronized void triage2() {
        // Any exception in the pass is caught below and reported as error 2000.
        try {
            // Cleared first, so a scheduleTriage made during this pass sets it again and causes
            // the extra pass below.
            triagePending = false;

            // An empty queue means either wind down the connection or stop the thread.
            if (pendingRequests.isEmpty()) {
                if (connection != null) {
                    // Starts the idle clock on the first empty pass; later passes keep the first
                    // start time.
                    markIdle();
                    // The connection is closed only after a full idle timeout with nothing queued.
                    if (isIdle()) {
                        closeConnection();
                    }
                } else {
                    // With no queue and no connection there is nothing left to do, so the thread
                    // stops.
                    stopTriageIfActive();
                }
            } else {
                // Pending work always needs a connection, so one is opened on demand.
                if (connection == null) {
                    openConnection();
                }
                /* Try to send pendings */
                try {
                    // A stream failure across the whole send ends the connection with error 2000,
                    // which fails completed running requests.
                    sendPending();
                } catch (StreamException e) {
                    ConnectionConfig customData = null;
                    NBException exception = new NBException(2000, e);
                    String localAddress = connection == null ? null : connection.getLocalAddress();

                    customData = new ConnectionConfig(transport.getHostName(),
                            String.valueOf(transport.getPort()),
                            localAddress, "send");

                    exception.setCustomData(customData);
                    reportError(exception);
                }
                // Runs even after a send error, once connection details are recorded; by then
                // reportError may already have cleared the connection.
                checkTimeouts();
            }

            // Runs one more pass at once if new work was signalled during this one, instead of
            // waiting for the delay.
            if (triagePending) {
                triage2();
            }
        } catch (Exception e) {
            // Any other failure in the pass is wrapped as 2000 with connection details and ends
            // the connection the same way.
            ConnectionConfig customData = null;
            NBException exception = new NBException(2000, e);
            String localAddress = connection != null ? connection.getLocalAddress() : null;

            customData = new ConnectionConfig(transport.getHostName(),
                    String.valueOf(transport.getPort()),
                    localAddress, "send");

            exception.setCustomData(customData);
            reportError(exception);
                        
            if (DebugConfig.networkEnabled) {
                NavLogger.logNetEventPair("Exception caught: " + e.getMessage(),
                        "triage()", "TCPNetwork.java", 452);
            }
        }
    }

    /**
     * Sends each request that is not already running over the current connection, then marks it as
     * begun.
     */
    protected void sendPending() throws StreamException {
        LocationRequestCallback request = null;

        if (DEBUG) {
            debugCheck();
        }

        Enumeration requests = pendingRequests.elements();
        while (requests.hasMoreElements()) {
            request = (LocationRequestCallback) requests.nextElement();

            // Running requests are skipped, so each request is sent once until something suspends
            // it.
            if (!request.isRunning()) {
                try {
                    // Writes the request to the connection first; begin is called only if that
                    // succeeds.
                    request.processStream(connection);
                    request.begin();
                } catch (Exception e) {
                    NBException exception = new NBException(2000, e);
                    String addr = connection == null ? null : connection.getLocalAddress();
                    ConnectionConfig customData = new ConnectionConfig(
                            transport.getHostName(),
                            String.valueOf(transport.getPort()), addr,
                            "send");
                    exception.setCustomData(customData);
                    // A request that fails to send gets the error and leaves the queue, while the
                    // rest are still tried.
                    request.setError(exception);
                    removePending(request);
                }

                if (DebugConfig.networkEnabled) {
                    NavLogger.logNetEventPair("sent: " + request.getTarget(),
                            "triageOutput",
                            "TCPNetwork.java", 371);
                }
            }
        }
    }

}
