/*
 * Runs one reverse-geocode request at a time on a ReverseGeocodeHandler, reporting to the listener
 * given at construction. process marks the request busy, tells the listener it has started, and
 * then starts the handler. cancelRequest or clear must reset the busy flag before process can run
 * again.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;

public class GeocodeRequestImpl extends RequestFactory
{

    private ReverseGeocodeHandler worker;
    private SearchResultListener listener;
    private boolean inProgress;

    public GeocodeRequestImpl(SearchResultListener l, LogBase c)
    {
        if(l == null)
        {
            throw new IllegalArgumentException("Geocode listener cannot be null");
        }
        // The listener is checked before the context, so when both are invalid the error names the
        // null listener.
        if(c == null || !c.isValid())
        {
            throw new IllegalArgumentException("Invalid Context");
        } else
        {
            listener = l;
            return;
        }
    }

    @Override
    public void process(GeocodeParams params)
    {
        if(inProgress)
        {
            throw new IllegalStateException("Another request is in progress");
        } else
        {
            worker = new ReverseGeocodeHandler(params, this, listener);
            // The flag is set before onRequestStart, so a listener that calls isRequestInProgress
            // there sees true.
            inProgress = true;
            listener.onRequestStart(this);
            worker.start();
            return;
        }
    }

    @Override
    public void cancelRequest()
    {
        if(inProgress && worker != null)
        {
            worker.cancel();
            worker = null;
        }
        inProgress = false;
    }

    void clear()
    {
        inProgress = false;
        worker = null;
    }

    public void onFinished()
    {
    }

    @Override
    public boolean isRequestInProgress()
    {
        return inProgress;
    }
}
