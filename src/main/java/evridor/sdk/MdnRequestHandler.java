/*
 * Sends service requests over HTTP on a background thread and passes the parsed replies to a
 * listener. submit first checks an hourly limit for type-1 requests, using send times kept in a
 * persistent store. A throttled request is answered with a wait-time response and sends nothing
 * over the network. Otherwise a RequestThread builds an XML body, opens a connection with nested
 * retries, writes the body, then reads and parses the reply. Every listener call is posted as a
 * task to the shared worker. Type-0 replies are reconciled with the MDN kept in a second
 * persistent store before they are delivered.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.store.NimStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

/**
 * Sends asynchronous requests to the server and passes the parsed responses to the listener
 */
public class MdnRequestHandler extends AsyncRequest3 {

    /**
     * Storage name for MDN
     */
    private static final String MDN_STORE = "mvs_mdn_store";
    /**
     * Storage name for timestamps
     */
    private static final String TIMESTAMPS_STORE = "mvs_timestamps_store";
    /**
     * The 1 hour time span in milliseconds
     */
    private static final long ONE_HOUR_MS = 3600000;
    /**
     * The count of stored timestamps after which requests are limited
     */
    private static final long MIN_TIMESTAMP_COUNT = 5;

    /**
     * Receives every outcome: onResult, onError, onFinish and onStart. Each call is made from a
     * task posted to the worker, never directly from submit or the request thread.
     */
    private final RequestListener2 callback;
    private final com.jalnetec.nb.NBContext context;

    /**
     * Holds only the thread started most recently. submit replaces it without stopping an earlier
     * thread, so cancelRequest reaches only the latest one.
     */
    private RequestThread activeRequest;
    private PersistentStore mdnStore;
    private PersistentStore timestampStore;


    public MdnRequestHandler(com.jalnetec.nb.NBContext context,
                             RequestListener2 cb) {
        this.context = context;
        this.callback = cb;
        // Both stores stay open for the handler's lifetime. Each holds at most one record, because
        // every write clears the store before appending, and every read looks only at the first
        // record.
        mdnStore = PersistentStore.openStore(MDN_STORE, true);
        timestampStore = PersistentStore.openStore(TIMESTAMPS_STORE, true);
    }

    /**
     * Checks if requests are sent too often and calculates the time after which a new request can be sent
     * @param request the request which is checked
     * @param time the current time used to calculate the difference
     * @return milliseconds which should be waited before a new request can be sent, or -1 if no waiting is needed
     */
    private long getThrottleRemaining(ServiceRequest2 request,
		    long time) {
	    // Only type-1 requests are limited; every other type returns -1 here and is sent at once.
	    byte requestType = request.getRequestType();
        switch (requestType) {
            case 1:
                break;
            default:
                return -1;
        }
	    // Secure requests bypass the limit entirely, even when they are type 1.
	    if (request.isSecure()) {
		    return -1;
	    }

        // Calculate remaining waiting
        Vector timestamps = readTimestamps();
        // Fewer than five recorded sends never throttles. With five, the wait is measured from the
        // oldest of them.
        if (timestamps != null
                && timestamps.size() >= MIN_TIMESTAMP_COUNT) {

            // Element 0 is the oldest send, because recordTimestamp appends at the end and drops
            // from the front.
            long oldest = ((Long) timestamps.elementAt(0)).longValue();
            if (time - oldest < ONE_HOUR_MS) {
                // Example: oldest = 1,000,000 and time = 2,800,000 gives a difference of
                // 1,800,000, which is below one hour, so 1,000,000 + 3,600,000 − 2,800,000 =
                // 1,800,000 ms is returned.
                return oldest + ONE_HOUR_MS - time;
            }
        }

        return -1;
    }

    private com.jalnetec.pal.network.HttpNetworkConnection openConnection(
            final NetworkConfig netConfig)
            throws IOException {
        return getConnectionFactory().request(netConfig);
    }

    /**
     * Performs postprocessing for the response before passing it to the listener
     * @param info response from server
     * @param request the request which was sent to retrieve this response
     */
    private void updateInfo(MessageInfo info, ServiceRequest2 request) {
        // A missing parse result is turned into a type-4 response for the same request, so the
        // listener always gets a non-null info.
        if (info == null) {
            ActivationResponse.Builder builder = new ActivationResponse.Builder((byte) 4,
                    request);
            info = builder.build();
        } else if (request.getRequestType() == 0) {
		    String storedMdn = readStoredMdn();
		    String receivedMdn = info.getMDN();

		    // If a stored MDN exists and the reply has none, the reply is rebuilt with the stored
		    // MDN filled in.
		    if (!StringUtils2.stringEmpty(storedMdn)) {
			    if (StringUtils2.stringEmpty(receivedMdn)) {
				    ActivationResponse.Builder builder = new ActivationResponse.Builder(info);
				    builder.withMdn(storedMdn);
				    info = builder.build();
			    } else {
				    // If the two MDNs differ, onFinish fires first and the received MDN then
				    // replaces the stored one, before onResult is called below.
				    if (!storedMdn.equals(receivedMdn)) {
					    callback.onFinish();
					    storeMdn(receivedMdn);
				    }
			    }
		    } else if (!StringUtils2.stringEmpty(receivedMdn)) {
			    storeMdn(receivedMdn);
			}
        }

        callback.onResult(info);
    }

    private void postTask(TimedTask task) {
        InternalManager.getInstance().getWorker().post(task);
    }

    /**
     * Stores MDN in the store
     * @param mdn to be stored
     */
    private void storeMdn(String mdn) {
	    // An empty or null MDN never overwrites the MDN already stored.
	    if (StringUtils2.stringEmpty(mdn)) {
		    return;
	    }

	    // Encoded with the platform default charset. readStoredMdn decodes with the same default,
	    // so the two stay matched.
	    byte[] mdnBytes = mdn.getBytes();
        try {
	        mdnStore.clearRecords();
            mdnStore.appendRecord(mdnBytes, 0, mdnBytes.length);
        } catch (NimStoreException e) {
            DebugLog3.logObjectBit42Level2("MDN can't be stored");
            DebugLog3.logExceptionBit42Level2(e);
        }

    }

	/**
	 * Stores the time when a request was sent to the server.
	 * @param request to be checked
	 * @param time when request was sent
	 */
	private void recordTimestamp(ServiceRequest2 request, long time) {
		// Only type-1 sends are recorded, matching the only type that getThrottleRemaining limits.
		switch (request.getRequestType()) {
            case 1:
                Vector timestamps = readTimestamps();
                if (timestamps == null) {
                    timestamps = new Vector();
                } else if (timestamps.size() >= MIN_TIMESTAMP_COUNT) {
                    timestamps.removeElementAt(0);
                }

                timestamps.addElement(new Long(time));
                writeTimestamps(timestamps);
                break;
        }
    }

	/**
	 * Get the MCC for the HTTP request
	 * @param request for which the MCC will be received
	 * @return MCC as clear string with 0x at the beginning, or null if it is unknown
	 */
	private String resolveMcc(ServiceRequest2 request) {
		String mccAsString = null;

		// A sequence number of -1 makes the MCC come from the GSM cell info. Any other value is
		// itself used as the MCC.
		if (request.getSequenceNumber() == -1) {
            int mcc = -1;
            CellInfoSource ci = InternalManager.getInstance().getSession().getSensorProvider();
            if (ci != null) {
                CellId ce = null;
                ce = ci.getGsmCellInfo();
                if (ce != null) {
                    mcc = ce.getMcc();
	                // A zero or negative MCC from the cell is treated as unknown, so null is
	                // returned without a prefix.
	                if (mcc > 0) {
		                mccAsString = String.valueOf(mcc);
	                }
                }
            }
        } else {
            int mcc = request.getSequenceNumber();
			mccAsString = String.valueOf(mcc);
        }

		if (mccAsString != null) {
			// The decimal digits are only prefixed, not converted: an MCC of 310 becomes "0x310".
			mccAsString = "0x" + mccAsString;
		}

		DebugLog3.logObjectBit42Level8("Use MCC=" + mccAsString);
		
	    return mccAsString;
    }

    /**
     * The error is delivered on the worker, not on the calling thread.
     */
    private void notifyError(final NBException error) {
        postTask(new TimedTask() {
            @Override
            public void execute() {
                callback.onError(error);
            }
        });
    }

    private String getUdid() {
        CellInfoSource ci = InternalManager.getInstance().getSession().getSensorProvider();
        String udid;
        if (ci != null) {
            udid = ci.getDeviceId();
        } else
            udid = null;

		// Without a device ID, a new random value is produced on each call, so two requests made
		// without one carry different UDIDs.
		if (StringUtils2.stringEmpty(udid)) {
			DebugLog3.logObjectBit42Level4("UDID is empty. Use most sugnificant bits of random UUID");
            // The random value is rendered as a signed decimal long and may start with '-'.
            udid = Long.toString(UUID.randomUUID().getMostSignificantBits());
        }
		DebugLog3.logObjectBit42Level8("Use UDID=" + udid);
        return udid;
    }
	/**
	 * Reads MDN from the store. The MDN was stored as byte array
	 * @return if stored in the store it returns the MDN as String, otherwise null
     */
	private String readStoredMdn() {
		try {
			com.jalnetec.pal.store.RecordEnumeration enumerator =
					mdnStore.enumerate(null);
			// Only the first record is read; an empty store yields null.
			if (enumerator != null) {
				if (enumerator.hasNextElement()) {
					int id = enumerator.nextRecordId();

					byte[] recordData = mdnStore.getRecord(id);
					if (recordData != null) {
						return new String(recordData);
					}
				}
			}
		} catch (NimStoreException e) {
			DebugLog3.logObjectBit42Level2("MDN can't be read");
			DebugLog3.logExceptionBit42Level2(e);
		}

        return null;
    }
	/**
	 * Reads the times when requests were sent to the server. The timestamps were stored as byte array
	 * @return vector with timestamps or null if nothing was stored or error situation
     */
	private Vector readTimestamps() {
        // Kept outside the try block so the finally clause can close the stream on every exit
        // path.
        DataInputStream dis = null;
        try {
            com.jalnetec.pal.store.RecordEnumeration enumerator =
                    timestampStore.enumerate(null);
            if (enumerator != null) {
                if (enumerator.hasNextElement()) {
                    int id = enumerator.nextRecordId();

                    byte[] recordData = timestampStore.getRecord(id);
                    if (recordData != null) {
                        ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
                        dis = new DataInputStream(bis);

                        // Record layout, as written by writeTimestamps: a big-endian int count
                        // followed by that many big-endian longs. For example, two entries take 4
                        // + 16 = 20 bytes.
                        int count = dis.readInt();
                        Vector v = new Vector(count);
                        for (int i = 0; i < count; ++i) {
                            v.addElement(new Long(dis.readLong()));
                        }

                        return v;
                    }
                }
            }
        } catch (NimStoreException e) {
            DebugLog3.logObjectBit42Level2("Timestamps can't be read");
            DebugLog3.logExceptionBit42Level2(e);
        } catch (IOException e) {
            DebugLog3.logObjectBit42Level2("Timestamps can't be read");
            DebugLog3.logExceptionBit42Level2(e);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    private HttpClient getConnectionFactory() {
        NavContext internalManager =
                InternalManager.getInstance();
        PlatformServices session = internalManager
                .getSession();

        return session.getNetworkService();
    }
	/**
	 * Stores the times when requests were sent to the server. The timestamps are stored as byte array
	 * @param timestamps the timestamps to be stored
     */
	private void writeTimestamps(Vector timestamps) {
        OutputStream os = null;
        try {
            // A null vector would throw here and fail the caller; both callers pass a non-null
            // vector.
            int size = timestamps.size();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            os = dos;

            dos.writeInt(size);
            for (int i = 0; i < size; ++i) {
                dos.writeLong(((Long) timestamps.elementAt(i)).longValue());
            }
            byte[] timestampsData = bos.toByteArray();

	        // The whole list is rewritten as one record, replacing the previous one.
	        timestampStore.clearRecords();
            timestampStore.appendRecord(timestampsData, 0, timestampsData.length);
        } catch (NimStoreException e) {
            DebugLog3.logObjectBit42Level2("Timestamps can't be stored");
            DebugLog3.logExceptionBit42Level2(e);
        } catch (IOException e) {
            DebugLog3.logObjectBit42Level2("Timestamps can't be stored");
            DebugLog3.logExceptionBit42Level2(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void submit(ServiceRequest2 request) {
	    // Validation runs before any throttling or threading.
	    ServiceRequest2.validate(request);
        long now = System.currentTimeMillis();

	    // Sampled once so that the throttle check and the wait it reports use the same instant.
	    long remainingTime = getThrottleRemaining(request, now);

	    // -1 is the sentinel for "send now"; any other value is the remaining wait in
	    // milliseconds.
	    if (remainingTime != -1) {
		    // A type-9 response carries the wait time. It passes through updateInfo on the worker,
		    // so the listener is never called synchronously from submit.
		    ActivationResponse.Builder builder = new ActivationResponse.Builder((byte) 9,
				    request);
		    builder.withWaitTime(remainingTime);
		    final MessageInfo messageInfo = builder.build();
		    postTask(new TimedTask() {
			    @Override
			    public void execute() {
				    updateInfo(messageInfo, request);
			    }
		    });
		    return;
	    }

        // Each unthrottled submit starts a fresh thread; the request is sent and answered off the
        // caller's thread.
        activeRequest = new RequestThread(request);
        activeRequest.start();
    }

	@Override
	public boolean dispatch(String userAgent, MessageInfo info) {
		if (info == null) {
			throw new IllegalArgumentException("info is null");
		}
		// Null-safe match: a null user agent matches only an info whose user agent is also null.
		boolean result =
				(userAgent != null) ? userAgent.equals(
						info.getUserAgent()) : (info.getUserAgent() == null);

		if(!result)
			return false;

		ServiceRequest2 location = info.getLocation();
		// storeMdn ignores an empty MDN, so a match without an MDN leaves the stored value
		// unchanged but still returns true.
		storeMdn(location.getMdn());

		return true;
	}

    @Override
    public void cancelRequest() {
        // Only a thread that has not finished is cancelled. After a cancel, onStart is posted to
        // the listener.
        if (activeRequest != null && activeRequest.isInProgress()) {
            activeRequest.cancel();
            activeRequest = null;
            postTask(new TimedTask() {
                @Override
                public void execute() {
                    callback.onStart();
                }
            });
        }
    }

    /**
     * Runs one request. The fields running and connection are shared with cancel, which may be
     * called from another thread.
     */
    private class RequestThread extends com.jalnetec.nb.NBThread {
        private final ServiceRequest2 request;

        /**
         * Set by openOutputStream and read by run and cancel. Each reader copies it into a local
         * before use, because cancel may set it to null at any moment.
         */
        private com.jalnetec.pal.network.HttpNetworkConnection connection;
        /**
         * Cleared by a successful reply, by cancel, or after final failure. Once cleared, run
         * stops looping and reports no further errors.
         */
        private volatile boolean running = true;

        public RequestThread(ServiceRequest2 request) {
            this.request = request;
        }

        private String readResponse(InputStream is, String _encoding)
                throws IOException {
            // The whole body is buffered in memory, read in 1000-byte chunks until end of stream.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] b = new byte[1000];
            int r = -1;
            while ((r = is.read(b, 0, b.length)) != -1) {
                data.write(b, 0, r);
            }
            data.flush();

            String xmlResponse;
            if (_encoding != null) {
                // An unknown or malformed charset name falls back to the platform default instead
                // of failing the read.
                try {
                    xmlResponse = new String(data.toByteArray(), _encoding);
                } catch (Exception uee) {
                    xmlResponse = new String(data.toByteArray());
                }
            } else {
                xmlResponse = new String(data.toByteArray());
            }

            return xmlResponse;
        }

        private OutputStream openOutputStream(NetworkConfig config) throws NBException, IOException {
            int retryTimes = 3;
            int retryInterval = 10000;
            OutputStream outStream = null;

            try {
                // A missing value reaches Integer.valueOf as null and throws
                // NumberFormatException, so the defaults apply. Example: "2" and "-5" give two
                // attempts with no pause between them.
                retryTimes = Integer.valueOf(config.getProperty("retry_times"));
                if (retryTimes < 1) {
                    retryTimes = 1;
                }
                retryInterval = Integer.valueOf(config.getProperty("retry_interval"));
                if (retryInterval < 0) {
                    retryInterval = 0;
                }
            } catch (NumberFormatException e) {
                // If the retry_times parse fails, the interval keeps its 10,000 ms default. If
                // only retry_interval fails, retryTimes is reset to 3 even though it parsed.
                retryTimes = 3;
            }

            for (int attempt = 0; attempt < retryTimes; ++attempt) {
                try {
                    connection = openConnection(config);
                    // This NBException is not caught by the IOException handler below, so a null
                    // connection ends these retries immediately.
                    if (connection == null) {
                        throw new NBException(
                                2004,
                                "Connection can't be opened: "
                                        + config.getHostName());
                    }

                    outStream = connection.openOutputStream();
                    return outStream;
                } catch (IOException e) {
                    // The last failed attempt rethrows its IOException to run, which applies its
                    // own outer retry count.
                    if (attempt >= retryTimes - 1) {
                        throw e;
                    }
                    // The failed connection is closed and cleared before sleeping, so the next
                    // attempt starts from a fresh connection.
                    com.jalnetec.pal.network.HttpNetworkConnection failed = connection;
                    if (failed != null) {
                        try {
                            failed.close();
                        } catch (IOException e2) {
                            // ignore
                        }
                        connection = null;
                    }
                    try {
                        // An interrupt only shortens the pause; the next attempt still runs.
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException e1) {
                    }
                }
            }

            return outStream;
        }

        private byte[] buildRequestBody() {
            byte[] requestBody = null;
            byte requestType = request.getRequestType();
            // Types 0, 1 and 2 each get their own XML body. resolveMcc is consulted for all three,
            // and getUdid only for type 1.
            switch (requestType) {
            case 0: {
                String language = request.getLanguage();
                String productName = request.getProductName();
                String mcc = resolveMcc(request);
                requestBody = SmsXmlCodec.buildCountryExtractRequest(language,
                        productName, mcc);
            }
                break;

            case 1: {
                String language = request.getLanguage();
                String mdn = request.getMdn();
                String productName = request.getProductName();
                String udid = getUdid();
                String mcc = resolveMcc(request);
                requestBody = SmsXmlCodec.buildMdnVerificationRequest(language,
                        mdn, productName, udid, mcc);
            }
                break;

            case 2: {
                String productName = request.getProductName();
                String mcc = resolveMcc(request);
                requestBody = SmsXmlCodec.buildGetApnRequest(productName, mcc);
            }
                break;

            default:
                requestBody = null;
                break;
            }

            return requestBody;
        }

        public void cancel() {
            // Cleared before the close so that the failures the close causes in run are not
            // reported as errors.
            running = false;
            com.jalnetec.pal.network.HttpNetworkConnection current = connection;
            if (current != null) {
                try {
                    current.close();
                    connection = null;
                } catch (IOException ex) {
                    // ignore
                }
            }
        }

        public boolean isInProgress() {
            return running;
        }

        @Override
        public void run() {
            // A thread cancelled before it started does nothing.
            if (!running) {
                return;
            }

            // Built once and reused unchanged by every retry.
            byte[] requestBody = buildRequestBody();
            NetworkConfig config = new ConnectionProperties(request);

	        int retryCount;
	        try {
	            // A missing or non-numeric value gives 0, which the check below raises to a single
	            // attempt.
	            retryCount = Integer.valueOf(config.getProperty("retry_times"));
	        } catch (NumberFormatException e) {
	            retryCount = 0;
	        }
            if (retryCount <= 0) {
                retryCount = 1;
            }

	        // openOutputStream retries on its own using the same property, so with retry_times 3 a
	        // connection may be tried up to nine times.
	        DebugLog3.logObjectBit11Level8("retry count: "
                            + retryCount);

            boolean retry = false;
	        com.jalnetec.pal.network.NetworkConnection protocolConnection = null;
	        OutputStream dataOutputStream = null;
            InputStream dataInputStream = null;
            // Exits after a reply is parsed, after cancel, or once retryCount reaches 0.
            while (running && (retry || retryCount > 0)) {
                try {
                    dataOutputStream = openOutputStream(config);
                    if (dataOutputStream == null) {
                        throw new NBException(
                                2005,
                                "Output stream can't be opened: "
                                        + config.getHostName());
                    }
                    dataOutputStream.write(requestBody);
                    dataOutputStream.flush();
			        // Recorded right after the body is flushed, so an attempt that fails later
			        // while reading still counts toward the hourly limit.
			        recordTimestamp(request, System.currentTimeMillis());

                    // cancel may have nulled the connection after the body was written; that case
                    // is handled as an I/O failure.
                    com.jalnetec.pal.network.HttpNetworkConnection httpConnection = connection;
                    if (httpConnection == null) {
                        throw new IOException("Connection closed");
                    }
                    dataInputStream = httpConnection.openInputStream();
                    if (dataInputStream == null) {
                        throw new NBException(
                                2006,
                                "Input stream can't be opened: "
                                        + config.getHostName());
                    }

                    // Process received data from connection.
                    String encoding = null;
                    // Everything after "charset=" is taken as the encoding: "text/xml;
                    // charset=UTF-8" yields "UTF-8".
                    String contentType = httpConnection.getHeaderField("Content-Type");
                    if (contentType != null) {
                        final String charsetStr = "charset=";
                        int pos = contentType.indexOf(charsetStr);
                        if (pos != -1) {
                            encoding = contentType.substring(pos + charsetStr.length());
                        }
                    }
		            DebugLog3.logObjectBit42Level8("encoding: " + encoding);
                    String xmlResponse = readResponse(dataInputStream, encoding);
                    // The response has been received, so the request is not sent again
                    retry = true;
		            DebugLog3.logObjectBit42Level8("xmlResponse: "
                            + xmlResponse);

                    // If parsing yields null, updateInfo substitutes a type-4 response.
                    final MessageInfo messageInfo = SmsXmlCodec.parseResponse(
                            xmlResponse, request);
                    postTask(new TimedTask() {
                        @Override
                        public void execute() {
                            updateInfo(messageInfo, request);
                        }
                    });

                    // Ending the run here keeps the final failure report after the loop from
                    // firing.
                    running = false;
                    break;
                } catch (NBException e) {
                    DebugLog3.logObjectBit42Level2("Network error");
                    DebugLog3.logExceptionBit42Level2(e);

			        // The count is checked before it is decremented. With retry_times 1, the first
			        // failure leaves 0, the loop ends, and the error is reported after the loop
			        // instead.
			        if (running && retryCount <= 0) {
                        notifyError(e);
			        }
                    --retryCount;
                } catch (IOException e) {
                    DebugLog3.logObjectBit42Level2("Network error");
                    DebugLog3.logExceptionBit42Level2(e);

                    if (running && retryCount <= 0) {
                        notifyError(new NBException(
                                51,
                                e));
                    }
                    --retryCount;
                }
				catch (SecurityException e)
				{
					DebugLog3.logObjectBit42Level2("Network error");
					DebugLog3.logExceptionBit42Level2(e);

					if (running && retryCount <= 0)
					{
						notifyError(new NBException(
								5403,
								e));
					}
					--retryCount;
				}
				finally {
                    // The streams and the connection are closed after every attempt, successful or
                    // not, so each retry reopens everything.
                    if (retry) {
                        running = false;
                    }

                    if (dataInputStream != null) {
                        try {
                            dataInputStream.close();
                            dataInputStream = null;
                        } catch (IOException e1) {
                            // ignore
                        }
                    }

                    if (dataOutputStream != null) {
                        try {
                            dataOutputStream.close();
                            dataOutputStream = null;
                        } catch (IOException e1) {
                            // ignore
                        }
                    }

                    // Read through the shared field, because cancel may already have closed and
                    // cleared it.
                    protocolConnection = connection;
                    if (protocolConnection != null) {
                        try {
                            protocolConnection.close();
                            connection = null;
                        } catch (IOException e1) {
                            // ignore
                        }
                    }
                }
            }

            // Still running here means every attempt failed without a cancel, so exactly one final
            // 2004 error is posted.
            if (running) {
	            DebugLog3.logObjectBit42Level1("Attempts to connect to the server reached the end");
                notifyError(new NBException(
                        2004,
                        "Can't connect to server, attempts to connect to the server reached the end "));
                running = false;
            }
		}

        /**
         * Supplies the connection settings for one request. Host and session ID come from the
         * request; retry and timeout values come from the transport info.
         */
        private class ConnectionProperties implements NetworkConfig {
            private final ServiceRequest2 request;

            public ConnectionProperties(
                    ServiceRequest2 request
            ) {
                this.request = request;
            }

            @Override
            public boolean getFlag(String name) {
                return false;
            }

            @Override
            public String getHostName() {
                return request.getHostName();
            }

            @Override
            public int getPort() {
                // The port value is taken from the request's getMaxResults.
                return request.getMaxResults();
            }

	        @Override
	        public Object getObject(String key) {
		        if ("default_apn".equals(key)) {
			        return InternalManager.getInstance().getTransportInfo().getValidServices();
		        } else {
			        return null;
		        }
	        }

            @Override
            public String getProperty(String key) {

                // Fixed keys give a POST request with text/xml content and one reply expected. Any
                // key not listed here returns null.
                if (key == "request.type") {
                    return "POST";
                } else if (key == "replies_count") {
                    return "1";
                } else if (key == "content_type") {
                    return "text/xml";
			    } else if (key == "x-up-calling-line-id") {
				    // An empty or missing session ID falls through to null, so no calling-line
				    // value is supplied.
				    if (!StringUtils2.stringEmpty(request.getSessionId())) {
					    return request.getSessionId();
				    }
				} else if (key == "retry_interval") {
				    return InternalManager.getInstance().getTransportInfo().getProperty("retry_interval");
				} else if (key == "retry_times") {
				    return InternalManager.getInstance().getTransportInfo().getProperty("retry_times");
				} else if (key == "idle_timeout") {
					// The idle_timeout key is answered with the transport's
					// connection_read_timeout setting.
					return InternalManager.getInstance().getTransportInfo().getProperty("connection_read_timeout");
			    }

                return null;
            }

						/**
						 * Get ClientGuid
						 *
						 * @return client guid as hex string, or null if it is not set
						 */
						@Override
						public String getClientId()
						{
						    // The transport's client GUID bytes are rendered as hex through
						    // CryptoUtil for each call.
						    byte[] clientGuidBytes = InternalManager.getInstance().getTransportInfo().getClientGuid();

						    String clientGuid = null;
						    if (clientGuidBytes != null)
						    {
						        clientGuid = CryptoUtil.toHex(clientGuidBytes);
						    }
						    else
						        DebugLog3.logObjectBit42Level4("clientGUID is null. Will not specify it in HTTP request");
						    return clientGuid;
						}
        }
    }
}
