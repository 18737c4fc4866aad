/*
 * Runs one map tile query at a time by handing it to a MapTileRequestTask and tracking whether
 * that task is still active. start and startWithListener both refuse to begin while
 * requestInProgress is set. They notify the callback through onRequestStart before launching the
 * task, and differ only in attaching an invocation context. cancelRequest or clear must run before
 * another query can start.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;

public class MapTileRequest extends TileRequest2
{

    public MapTileRequest(final CommandCallback listener, final NBContext navContext)
    {
        if (listener == null)
            throw new IllegalArgumentException("MaptileSource listener cannot be null");
        if (navContext == null || !navContext.isValid())
            throw new IllegalArgumentException("Invalid Context");

        mListener = listener;
    }

    @Override
    public void start(final MapTileSourceQuery query) throws IllegalStateException
    {
        if (requestInProgress)
        {
            throw new IllegalStateException("Another request is in progress");
        }

        if (query == null)
        {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        // The flag is set before the task starts, so a second call made meanwhile fails with
        // IllegalStateException. A null query is rejected before the flag changes, which leaves
        // the request able to start.
        requestInProgress = true;
        mListener.onRequestStart(this);

        activeRequest = new MapTileRequestTask(mListener, this, query);

        activeRequest.start();

    }

    @Override
    public void startWithListener(final MapTileSourceQuery query, final InvocationContext2 invocationContext)
            throws IllegalStateException
    {
        if (requestInProgress)
        {
            throw new IllegalStateException("Another request is in progress");
        }

        if (query == null)
        {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        requestInProgress = true;
        mListener.onRequestStart(this);

        activeRequest = new MapTileRequestTask(mListener, this, query);
        activeRequest.setRequestInfo(invocationContext);

        activeRequest.start();
    }

    @Override
    public void cancelRequest()
    {
        if (requestInProgress && activeRequest != null)
        {
            activeRequest.cancel();
            activeRequest = null;
        }
        // The flag is cleared even when no task was running, so calling this on an idle request
        // has no other effect.
        requestInProgress = false;
    }

    /**
     * Unlike cancelRequest, this drops the task reference without calling cancel on it.
     */
    void clear()
    {
        requestInProgress = false;
        activeRequest = null;
    }

    @Override
    public boolean isRequestInProgress()
    {
        return requestInProgress;
    }

    public void onRequestFinished()
    {
    }

    private boolean requestInProgress;

    private CommandCallback mListener;

    private MapTileRequestTask activeRequest;
}
