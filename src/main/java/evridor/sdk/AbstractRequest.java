/*
 * Base for requests that are queued on a RequestChannel, encoded into a binary TPS frame, written
 * to a StreamSender and then fed the server's answer. start enqueues the request. processStream
 * calls encodeRequest, which wraps the subclass's populateQuery output in a query node behind a
 * flags byte and an id byte. Responses arrive through removeListener, which posts a ProgressTask
 * that later calls addListener to route the result to onReply or to one of the error paths.
 * requestStartTime, lastResponseTime and the stored stream are shared by these paths and drive
 * isRunning, isExpired and stream closing.
 */
package evridor.sdk;

import com.jalnetec.jni.NativeRequest;
import com.jalnetec.nb.NbContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsSerializer;
import com.jalnetec.util.stream.StreamException;

import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractRequest
    implements RequestStatusListener, LocationRequestCallback
{
    protected DebugLogger debug;
    /**
     * Nonzero while a request is in flight. begin sets it, and onReply and suspend clear it; this
     * is the only thing isRunning checks.
     */
    private long requestStartTime;
    /**
     * Header flags byte: resume sets bit 0 and reset clears it.
     */
    private byte flags;
    private long lastResponseTime;
    /**
     * Highest progress posted since start; notifyListener forwards only larger values.
     */
    private float progress;
    private Vector queue;
    private InvocationContext2 requestInfo;
    protected boolean customQuery;
    /**
     * -1 means no id yet. Until addFlag stores one, getPhase throws and hasFlag returns false.
     */
    private int requestId;
    private NativeRequest nativeRequest;
    private boolean enabled;
    private RequestChannel requestManager;
    /**
     * Stream the encoded request was written to. It is held so that finish and fail can close it,
     * and it is cleared once any response arrives.
     */
    private StreamSender streamSender;

    public AbstractRequest()
    {
        // Uses the shared channel from NavContext.
        this(NavContext.getInstance().getRequestChannel());
    }

    public AbstractRequest(RequestChannel requestManager)
    {
        // Logs under the category that LogEvent names Request.
        debug = DebugLog2.getLogger(1152921504606846976L);
        requestId = -1;
        enabled = true;
        flags = 0;
        this.requestManager = requestManager;
        streamSender = null;
        // A new request starts with flag bit 0 set only when the channel's server config is
        // enabled.
        if(requestManager.getServerConfig().isEnabled())
            resume();
    }

    private TpsNode buildQueryNode()
    {
        TpsElement xml = new TpsElement("query");
        xml.addChild(getResponse());
        if(LogFlags.DEBUG && DebugLog2.isCategoryEnabled(1152921504606846976L)) debug.info(xml.toString());
        return xml;
    }

    protected byte[] encodeRequest()
    {
        // Under performance logging, a garbage collection is forced before serialising whenever
        // free heap is under 512000 bytes.
        if(LogFlags.performanceEnabled)
        {
            long freemem = Runtime.getRuntime().freeMemory();
            if(freemem < 512000L)
            {
                System.gc();
            }
        }
        TpsSerializer wStream = new TpsSerializer(requestManager.getEncoder());
        try
        {
            TpsNode QueryNode = buildQueryNode();
            wStream.write(QueryNode);
            // two header bytes (flags, request id) precede the encoded query
            byte encodedData[] = new byte[wStream.getSize() + 2];
            // getPhase throws IllegalStateException if addFlag never ran; the serializer is still
            // closed by the finally block. Example: a 40-byte payload gives a 42-byte array.
            encodedData[0] = getFlags();
            encodedData[1] = getPhase();
            wStream.writeTo(encodedData, 2);
            return encodedData;
        } finally
        {
            wStream.close();
        }
    }

    protected byte getFlags()
    {
        return flags;
    }

    @Override
    public byte getPhase()
    {
        if(-1 == requestId)
            throw new IllegalStateException("ID required before being set");
        else
            return (byte)requestId;
    }

    @Override
    public void begin()
    {
        // Starting twice without a reply or a suspend in between is rejected.
        if(isRunning())
        {
            throw new IllegalStateException("request already pending");
        } else
        {
            requestStartTime = System.currentTimeMillis();
            return;
        }
    }

    @Override
    public void resume()
    {
        flags |= 1;
    }

    @Override
    public void suspend()
    {
        // Zeroing both times makes isRunning false, so isExpired can no longer report expiry.
        requestStartTime = 0L;
        lastResponseTime = 0L;
    }

    @Override
    public void reset()
    {
        // -2 has every bit set except bit 0, so only that bit is cleared.
        flags &= -2;
    }

    @Override
    public TpsElement getResponse()
    {
        String element = null;
        TpsElement result = null;
        // By default the element is named from getType plus "-query", e.g.
        // "sync-places-status-query", and the subclass fills it. With customQuery set,
        // buildCustomQuery supplies the whole element instead.
        if(!customQuery)
        {
            element = (new StringBuilder()).append(getType()).append("-query").toString();
            result = new TpsElement(element);
            populateQuery(result);
        } else
        {
            result = buildCustomQuery();
        }
        return result;
    }

    /**
     * Returns null unless overridden; it is only consulted when customQuery is true.
     */
    protected TpsElement buildCustomQuery()
    {
        return null;
    }

    @Override
    public void finish()
    {
        // Handles a response that is flagged as an error and reported as done. It closes and drops
        // any open stream, tells subclasses through onRequestTimedOut, logs network event 4 with
        // code 2002, and passes an NBException with that code to the context's error handler if
        // there is one.
        if(streamSender != null)
        {
            streamSender.close2();
            streamSender = null;
        }
        if(LogFlags.DEBUG)
            debug.info((new StringBuilder()).append(this).append(".onTimedout").toString());
        onRequestTimedOut(this);
        if(LogFlags.networkEnabled)  NavLogger.logNetEvent(getTarget(), requestId, 4, 2002);
        NbContext errorHandler = NavContext.getInstance().getContext();
        if(errorHandler != null)
            errorHandler.handleError(new NBException(2002));
    }

    @Override
    public int getStatus()
    {
        // req_timeout is read in seconds and returned in milliseconds, e.g. "30" gives 30000. A
        // missing or non-numeric value makes parseInt throw NumberFormatException.
        int timeout = Integer.parseInt(requestManager.getServerConfig().getProperty("req_timeout")) * 1000;
        return timeout;
    }

    @Override
    public boolean isDone()
    {
        // enabled is set true in the constructor and is not reassigned in this class.
        return enabled;
    }

    @Override
    public TpsElement getResult()
    {
        // Lazily builds a default context with every field set to "default" and caches it. Later
        // calls and getRequestInfo then return that same object until setRequestInfo replaces it.
        if(requestInfo == null)
        {
            requestInfo = new InvocationContext2();
            requestInfo.setInputSource("default");
            requestInfo.setInvocationMethod("default");
            requestInfo.setScreenId("default");
            requestInfo.setSourceModule("default");
            return requestInfo.toNode();
        } else
        {
            return requestInfo.toNode();
        }
    }

    public InvocationContext2 getRequestInfo()
    {
        return requestInfo;
    }

    @Override
    public NativeRequest getNativeRequest()
    {
        return nativeRequest;
    }

    @Override
    public Vector getRequests()
    {
        return queue;
    }

    @Override
    public void setRequests(Vector requests)
    {
        queue = requests;
    }

    @Override
    public boolean isExpired(long timestamp)
    {
        // The reference time is the given timestamp when positive, else the last response or
        // progress time, else the start time. Example: with a timeout of 30000, a start at 1000
        // and no response, the request is expired at 32000 (31000 > 30000) but not at 31000.
        if(!isRunning()) return false;
        long current = System.currentTimeMillis();
        boolean result = false;
        long timeout = getStatus();
        if(timestamp > 0L)
            result = (current - timestamp) > timeout;
        else
        if(lastResponseTime > 0L)
            result = (current - lastResponseTime) > timeout;
        else
            result = (current - requestStartTime) > timeout;
        return result;
    }

    @Override
    public void setNativeRequest(NativeRequest request)
    {
        nativeRequest = request;
    }

    protected abstract void populateQuery(TpsElement query);

    @Override
    public void onRequestCancelled(LocationRequestCallback request)
    {
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int i)
    {
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException nbexception)
    {
    }

    public void setRequestInfo(InvocationContext2 invocationcontext2)
    {
        requestInfo = invocationcontext2;
    }

    @Override
    public void processStream(StreamSender stream)
        throws StreamException
    {
        // The stream is stored before writing so that a later finish or fail can close it.
        // encodeRequest may throw before anything is written.
        streamSender = stream;
        int size = stream.write(getTarget(), encodeRequest());
        if(LogFlags.networkEnabled)  NavLogger.logNetEventCounts(getTarget(), requestId, size, 0);
    }

    protected void onReply(TpsNode xml)
    {
        if(LogFlags.DEBUG && DebugLog2.isCategoryEnabled(1152921504606846976L))
        {
            debug.info((new StringBuilder()).append(this).append(".onReply").toString());
            debug.info(xml.toString());
        }
        // Clearing the start time marks the request as no longer running before subclasses see the
        // reply.
        requestStartTime = 0L;
        onRequestCompleted(this, xml);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request)
    {
    }

    @Override
    public void addListener(RequestResult response)
    {
        // Any response ends use of the stream and refreshes the time isExpired measures from.
        streamSender = null;
        lastResponseTime = System.currentTimeMillis();
        try
        {
            if(response.isError())
            {
                // Error responses are routed by the first state that holds: done goes to finish,
                // cancelled to setError, success to onStreamError with the pending error, and an
                // element to onServerError. If none holds, nothing is called.
                if(response.isDone())
                    finish();
                else if(response.isCancelled())
                    setError(response.getError());
                else if(response.isSuccess())
                    onStreamError(response.getPendingError());
                else if(response.hasElement())
                    onServerError(response.getCause());
            } else
            {
                TpsNode xml = response.getElement();
                onReply(xml);
                // With performance logging on, the reply node is disposed as soon as onReply
                // returns, so subclasses must not keep it past onRequestCompleted.
                if(LogFlags.performanceEnabled)
                {
                    xml.dispose();
                    long freemem = Runtime.getRuntime().freeMemory();
                    if(freemem < 512000L)
                    {
                        System.gc();
                    }
                }
            }
        } catch(Exception e)
        {
            // Any exception from the handlers is swallowed here and only logged in DEBUG builds.
            if(LogFlags.DEBUG) DebugLog2.logExceptionLevel(e, 1152921504606846976L, (byte) 1);
        }
    }

    public boolean cancel()
    {
        // The request is removed from both the channel and the tracker regardless; onCancel runs
        // only if the channel still held it.
        boolean result = requestManager.removeRequest(this);
        NavContext.getInstance().getRequestTracker().remove(this);
        if(result) onCancel();
        return result;
    }

    @Override
    public void removeListener(RequestResult response)
    {
        if(LogFlags.networkEnabled)  NavLogger.logNetEventTotals(getTarget(), requestId, response.getRetryCount(), 1);
        // Response handling is deferred: the posted task calls addListener with this result when
        // NavContext runs it.
        NavContext.postEvent(new ProgressTask(this, response, 1), this);
    }

    @Override
    public void notifyListener(RequestResult response)
    {
        // Progress only moves forward, so a repeat or lower value (e.g. 0.3 after 0.5) posts
        // nothing. start resets it to 0.
        if(response.getProgress() > progress)
        {
            progress = response.getProgress();
            NavContext.postEvent(new ProgressTask(this, response, 2), this);
        }
    }

    @Override
    public String getTarget()
    {
        String key = getType();
        // The server config's user properties may map a type to another target name. With no map,
        // or no entry for the type, the type itself is used.
        Hashtable mappings = requestManager.getServerConfig().getUserProperties();
        if(mappings != null)
        {
            String server = (String)mappings.get(key);
            if(null == server)
                return key;
            else
                return server;
        } else
        {
            return key;
        }
    }

    protected abstract String getType();

    @Override
    public void setProgress(float progress)
    {
        // Progress counts as activity for isExpired. The fraction becomes a percent by truncation,
        // e.g. 0.426 gives 42.
        lastResponseTime = System.currentTimeMillis();
        onRequestProgress(this, (int)(progress * 100F));
    }

    @Override
    public void fail(NBException e)
    {
        DebugLog3.logExceptionBit60Level1(e);
        if(e != null)
        {
            // When the error carries a ConnectionConfig, the config is tagged with this request's
            // "<type>-query" name.
            Object data = e.getCustomData();
            if(data != null && (data instanceof ConnectionConfig))
            {
                ConnectionConfig config = (ConnectionConfig)data;
                String request = (new StringBuilder()).append(getType()).append("-query").toString();
                config.setQuery(request);
            }
        }
        if(LogFlags.DEBUG)
            debug.info((new StringBuilder()).append(this).append(".onConnectionError").toString());
        // Only error code 2002, the same code that finish reports, closes the open stream here.
        if(e != null && e.getErrorCode() == 2002 && streamSender != null)
        {
            streamSender.close2();
            streamSender = null;
        }
        // A null exception is allowed: it is logged as code 0 and still passed on to
        // onRequestError and to the error handler.
        onRequestError(this, e);
        if(LogFlags.networkEnabled)
        {
            int errorCode = e == null ? 0 : e.getErrorCode();
            NavLogger.logNetEvent(getTarget(), requestId, 3, errorCode);
        }
        NbContext errorHandler = NavContext.getInstance().getContext();
        if(errorHandler != null)
            errorHandler.handleError(e);
    }

    protected void onServerError(NBException e)
    {
        if(LogFlags.DEBUG)
            debug.severe(e.toString());
        if(LogFlags.DEBUG)
            debug.info((new StringBuilder()).append(this).append(".onServerError").toString());
        // Server-side errors reach subclasses through onRequestError and are logged as network
        // event 5.
        onRequestError(this, e);
        if(LogFlags.networkEnabled)
        {
            int errorCode = e == null ? 0 : e.getErrorCode();
            NavLogger.logNetEvent(getTarget(), requestId, 5, errorCode);
        }
        NbContext errorHandler = NavContext.getInstance().getContext();
        if(errorHandler != null)
            errorHandler.handleError(e);
    }

    protected void onStreamError(NBException e)
    {
        // Unlike the other error paths, this does not call onRequestError, so subclass hooks are
        // not told. It only logs event 3 and informs the context's error handler.
        if(LogFlags.DEBUG)
            debug.info((new StringBuilder()).append(this).append(".onStreamError").toString());
        if(LogFlags.networkEnabled)
        {
            int errorCode = e == null ? 0 : e.getErrorCode();
            NavLogger.logNetEvent(getTarget(), requestId, 3, errorCode);
        }
        NbContext errorHandler = NavContext.getInstance().getContext();
        if(errorHandler != null)
            errorHandler.handleError(e);
    }

    @Override
    public void onCancel()
    {
        onRequestCancelled(this);
    }

    @Override
    public void setError(NBException e)
    {
        if(LogFlags.DEBUG && e != null)
            e.printStackTrace();
        // Tags a ConnectionConfig the same way fail does, but leaves the stream open. It is logged
        // as event 5, like a server error.
        if(e != null)
        {
            Object data = e.getCustomData();
            if(data != null && (data instanceof ConnectionConfig))
            {
                ConnectionConfig config = (ConnectionConfig)data;
                String request = (new StringBuilder()).append(getType()).append("-query").toString();
                config.setQuery(request);
            }
        }
        if(LogFlags.DEBUG)
        {
            debug.info((new StringBuilder()).append(this).append(".onInternalError").toString());
            if(LogFlags.DEBUG) DebugLog2.logExceptionLevel(e, 1152921504606846976L, (byte) 1);
        }
        onRequestError(this, e);
        if(LogFlags.networkEnabled)
        {
            int errorCode = e == null ? 0 : e.getErrorCode();
            NavLogger.logNetEvent(getTarget(), requestId, 5, errorCode);
        }
        NbContext errorHandler = NavContext.getInstance().getContext();
        if(errorHandler != null)
            errorHandler.handleError(e);
    }

    public void start()
    {
        // Progress restarts at 0 so that notifyListener forwards the first update of this run.
        progress = 0.0F;
        requestManager.enqueue(this);
        NavContext.getInstance().logMessage(getType());
    }

    @Override
    public boolean isRunning()
    {
        return requestStartTime > 0L;
    }

    @Override
    public boolean hasFlag(byte flag)
    {
        // Compares only the low byte of the stored id.
        return -1 != requestId && (byte)requestId == flag;
    }

    @Override
    public void addFlag(byte flag)
    {
        // The id is later cast to a byte for the header, so only its low 8 bits are sent, e.g. 300
        // becomes 44.
        requestId = flag;
    }

    /**
     * Event posted to NavContext that replays either a response (type 1) or a progress value (type
     * 2) on the request. Any other type does nothing when executed.
     */
    private static final class ProgressTask extends Task
    {

        @Override
        public boolean equals(Object param)
        {
            if(this == param) return true;
            if(param instanceof ProgressTask)
            {
                ProgressTask task = (ProgressTask)param;
                // Two tasks are equal when the listener, result, type and captured progress all
                // match.
                return (listener == null? task.listener == null: listener.equals(task.listener)) && (result!=null? result.equals(task.result)  : task.result==null) && type == task.type && progress == task.progress;
            }
            return false;
        }

        @Override
        public void execute()
        {
            switch(type)
            {
                case 1:
                    listener.addListener(result);
                    break;

                case 2:
                    listener.setProgress(progress);
                    break;

                default:
                    break;
            }
        }

        @Override
        public int hashCode()
        {
            // Combines the same fields that equals compares, with the result's progress scaled by
            // 100 before it is added.
            int hash = 25 + (listener == null ? 0 : listener.hashCode());
            int resultHash = 0;
            if(result != null)
            {
                resultHash = (int)(result.getProgress() * 100F) + result.hashCode();
            }
            return hash + resultHash + type;
        }

        @Override
        public String toString()
        {
            return (new StringBuilder()).append("NetTask;").append(type).append(";").append(listener == null ? null : listener.toString()).toString();
        }

        private final RequestResult result;
        private final float progress;
        private final int type;
        private final LocationRequestCallback listener;
        static final int TYPE_RESPONSE = 1;
        static final int TYPE_PROGRESS = 2;

        public ProgressTask(LocationRequestCallback listener, RequestResult result, int type)
        {
            this.result = result;
            this.listener = listener;
            // Progress is captured at construction, so result must not be null, and later changes
            // to the result do not affect this task.
            progress = result.getProgress();
            this.type = type;
        }
    }

}
