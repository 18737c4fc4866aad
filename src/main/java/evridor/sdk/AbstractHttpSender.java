/*
 * Sends queued location requests over HTTP on a fixed port and fails the ones that expire. The
 * constructor installs a transport that reports POST as its request type and port 443 or 80
 * according to the secure flag. triage2 clears its re-run flag and marks the sender idle when the
 * queue is empty. It then starts a SendThread for each queued request that is not already running
 * and sweeps the queue for expired requests. It repeats if the flag was set again during the pass.
 * Requests whose setup throws get error 2000 and leave the queue; expired ones fail with error
 * 2002.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.util.stream.StreamException;

import java.util.Enumeration;
import java.util.Vector;

public abstract class AbstractHttpSender extends AbstractNetwork {

    /**
     * Creates an instance of this class.
     */
	protected AbstractHttpSender(PlatformServices platformServices, ResourceSource info, boolean secure) {
		super(platformServices, info, secure);
	    // Only the request type and the port are overridden; every other property and the host
	    // name come from the ServerAddress built on serverConfig.
	    transport = new ServerAddress(serverConfig, secure) {
	        @Override
	        public String getProperty(String key) {
	            if ("request.type".equals(key)) {
	                return "POST";
	            }
	            return super.getProperty(key);
	        }

	        @Override
	        public int getPort() {
	            // secure is the constructor argument captured by the anonymous class, so the port
	            // is fixed when the sender is built.
	            if (secure) {
	                return 443;
	            }
	            return 80;
	        }
	    };
	}

	@Override
	protected void checkTimeouts() {
	    if (LogFlags.infoEnabled) {
	        debugCheck();
	    }
        // The old vector is swapped out before it is walked, so it is never modified during
        // enumeration. Unexpired requests are re-added in their original order, and expired ones
        // simply are not re-added.
        Vector pending = pendingRequests;
        pendingRequests = new Vector();
        Enumeration requests = pending.elements();
        while (requests.hasMoreElements()) {
            LocationRequestCallback request = (LocationRequestCallback) requests.nextElement();
            if (request.isExpired(0L)) {
                // The failure carries a ConnectionConfig with host, port, network type, the "send"
                // operation and the request's status, so listeners can see where the timeout
                // happened.
                NBException ex = new NBException(2002);
                com.jalnetec.pal.network.NetworkProvider networkProvider = InternalManager.getInstance().getSession().getNetworkInfo();
                ConnectionConfig conConfig = new ConnectionConfig(transport.getHostName(), String.valueOf(transport.getPort()),
                        networkProvider.getNetworkType(), "send", null, String.valueOf(request.getStatus()), null);
                ex.setCustomData(conConfig);
                request.fail(ex);
            } else {
                pendingRequests.addElement(request);
            }
        }
	}

	@Override
	public void retryIfPending() {
	}

	@Override
	public void onConnectionEnd(NBException e) {
	}

    @Override
    protected synchronized void triage2() {
        triagePending = false;
        if (pendingRequests.isEmpty()) {
            markIdle();
        }
        // A StreamException from sendPending is dropped here so that the timeout sweep below still
        // runs on every pass.
        try {
            sendPending();
        } catch (StreamException e) {
        }
        checkTimeouts();
        // Because triage2 is synchronized and Java locks are reentrant, this recursive call runs
        // under the lock already held.
        if (triagePending) {
            triage2();
        }
    }

    @Override
    protected void sendPending() throws StreamException {
        if (LogFlags.infoEnabled) {
            debugCheck();
        }
        Enumeration requests = pendingRequests.elements();
        while (requests.hasMoreElements()) {
            LocationRequestCallback request = (LocationRequestCallback)requests.nextElement();
            // Running requests are skipped so that repeated passes never start the same request
            // twice.
            if (request.isRunning()) {
                continue;
            }
            SendThread thread = new SendThread(this, request.getStatus());
            // processStream and begin run before the thread starts. If either throws, the thread
            // is never started, and the request gets error 2000 wrapping the cause and is removed
            // from the queue.
            try {
                request.processStream(thread);
                request.begin();
            } catch (Exception e) {
                NBException ex = new NBException(2000, e);
                com.jalnetec.pal.network.NetworkProvider networkProvider = InternalManager.getInstance().getSession().getNetworkInfo();
                ConnectionConfig conConfig = new ConnectionConfig(transport.getHostName(), String.valueOf(transport.getPort()), 
                        networkProvider.getNetworkType(), "send");
                ex.setCustomData(conConfig);
                request.setError(ex);
                removePending(request);
                continue;
            }
            thread.start();
        }
    }
}
