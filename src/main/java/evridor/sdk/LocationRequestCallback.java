/*
 * Declares the lifecycle of a queued request: begin, suspend, resume, reset and finish. It carries
 * TPS messages, a native request handle and byte flags, and reports progress, errors and
 * cancellation to RequestResult listeners.
 */
package evridor.sdk;

import com.jalnetec.jni.NativeRequest;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsMessage;
import com.jalnetec.util.stream.StreamException;

import java.util.Vector;

public interface LocationRequestCallback {


    public static final int STATUS_NONE     = 0;
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_FAILED   = 3;
    public static final int STATUS_ERROR    = 5;

    /**
     * RUNNING and ACTIVE share value 1 with COMPLETE, so a getStatus() of 1 matches all three.
     */
    public static final int STATUS_RUNNING  = 1;
    public static final int STATUS_ACTIVE   = 1;
    /**
     * CANCELLED, WAITING, NONE, FAILED and ERROR each have a value of their own.
     */
    public static final int STATUS_CANCELLED = 2;

    public static final int STATUS_WAITING = 4;

    public byte getPhase();

    public void begin();

    public void resume();

    public void suspend();

    public void reset();

    public TpsMessage getResponse();

    public void finish();

    public int getStatus();

    public boolean isDone();

    public TpsMessage getResult();

    public NativeRequest getNativeRequest();

    public Vector getRequests();

    public void setRequests(Vector requests);

    public boolean isExpired(long timeout);

    public void setNativeRequest(NativeRequest nativeRequest);

    /**
     * Implementations may throw StreamException while writing to the stream.
     */
    public void processStream(StreamSender stream) throws StreamException;

    public void addListener(RequestResult listener);

    public void removeListener(RequestResult listener);

    public void notifyListener(RequestResult result);

    public String getTarget();

    public void setProgress(float progress);

    public void fail(NBException nbException);

    public void onCancel();

    public void setError(NBException nbException);

    public boolean isRunning();

    public boolean hasFlag(byte flag);

    public void addFlag(byte flag);

}
