/*
 * Abstract view of a server reply: its body, the parsed TPS element, done, cancelled and success
 * state, errors, status code, retry count, progress and a chained next request, filled by readFrom
 * from a length-limited stream.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.util.stream.LimitedStream;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.tps.TpsNode;

public abstract class RequestResult {

    public abstract byte[] getBody();

    public abstract boolean isDone();

    public abstract boolean isCancelled();

    public abstract boolean isSuccess();

    public abstract boolean hasElement();

    public abstract TpsNode getElement();

    public abstract NBException getError();

    public abstract NBException getPendingError();

    public abstract NBException getCause();

    public abstract byte getStatusCode();

    public abstract LocationRequestCallback getNextRequest();

    public abstract int getRetryCount();

    /**
     * Called with the response stream; a StreamException from it goes to the caller.
     */
    protected abstract void readFrom(LimitedStream in) throws StreamException;

    public abstract void setNextRequest(LocationRequestCallback request);

    public abstract float getProgress();

    public abstract boolean isError();

    /**
     * Builds a result that carries the given NBException, for failures that happen before any
     * response is read.
     */
    public static RequestResult fromException(NBException e) {
        return new StreamedTpsResponse(e);
    }
}
