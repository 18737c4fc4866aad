/*
 * Holds the state of a request whose answer arrives later: the callback given to the constructor,
 * a progress value and a result node. The callback is read back through getNextRequest, the
 * progress is stored by setProgress and read by getProgress, and the result node is stored by
 * setPayload and read by getElement.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.util.stream.LimitedStream;
import com.jalnetec.util.stream.StreamException;

public class AsyncResponse extends RequestResult
{
    /**
     * Callback passed to the constructor, which stores it without a null check; getNextRequest
     * returns this same reference.
     */
    private LocationRequestCallback request = null;
    /**
     * Starts at 0 and keeps whatever setProgress last stored; no range check is made, so any
     * float, including a negative value or NaN, comes back unchanged from getProgress.
     */
    private float progress;
    /**
     * Result node, null until setPayload is called; getElement returns it directly, so callers
     * must handle null.
     */
    private TpsNode payload;
    
    public AsyncResponse(LocationRequestCallback request)
    {
        this.request = request;
        progress = 0;
        payload = null;
    }

    @Override
    public byte[] getBody()
    {
        return null;
    }

    
    @Override
    protected void readFrom(LimitedStream stream)
        throws StreamException
    {
    }
    
    public void setPayload(TpsNode payload)
    {
        this.payload = payload;
    }

    @Override
    public boolean isDone()
    {
        return false;
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public boolean isSuccess()
    {
        return false;
    }

    @Override
    public boolean hasElement()
    {
        return false;
    }

    @Override
    public TpsNode getElement()
    {
        return payload;
    }

    @Override
    public NBException getError()
    {
        return null;
    }

    @Override
    public NBException getPendingError()
    {
        return null;
    }

    @Override
    public NBException getCause()
    {
        return null;
    }

    @Override
    public byte getStatusCode()
    {
        return 0;
    }

    @Override
    public void setNextRequest(LocationRequestCallback request)
    {
        
    }

    @Override
    public LocationRequestCallback getNextRequest()
    {
        return request;
    }

    @Override
    public float getProgress()
    {
        return progress;
    }

    @Override
    public int getRetryCount()
    {
        return 0;
    }

    @Override
    public boolean isError()
    {
        return false;
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
    }
}
