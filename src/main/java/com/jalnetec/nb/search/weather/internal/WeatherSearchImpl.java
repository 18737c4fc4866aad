/*
 * Runs a weather search as one BaseRequest and gives the listener a single place as its result.
 * execute takes the busy flag and starts the task after onRequestStart. Completion, error and
 * timeout callbacks are ignored unless they come from the current task; then they clear the flag
 * and forward the outcome. A completed reply is parsed as a compact place inside an
 * AbstractSearchResult2 that also carries the reply's iteration state. cancelRequest cancels and
 * drops the task.
 */
package com.jalnetec.nb.search.weather.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.PlaceAtOrigin;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

import evridor.sdk.AbstractSearchResult2;
import evridor.sdk.BaseRequest;
import evridor.sdk.ItemResultListener;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.WeatherSearch;
import evridor.sdk.WeatherSearch2;

/**
 * One weather search at a time: the position, filter and language of the parameters are sent, and
 * the reply's first proxmatch is the result.
 */
public class WeatherSearchImpl extends WeatherSearch implements RequestStatusListener {
    private final ItemResultListener listener;
    private BaseRequest task;

    public WeatherSearchImpl(ItemResultListener listener, NBContext context) {
        this.listener = listener;
    }

    public synchronized void execute(final WeatherSearch2 request) {
        // Checked and set under the lock, so a second execute while a task runs throws
        // IllegalStateException instead of replacing the task.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        inProgress = true;
        task = new BaseRequest(request, this);
        listener.onRequestStart(this);
        task.start();
    }

    public void onRequestCancelled(LocationRequestCallback request) {
        listener.onRequestCancelled(this);
    }

    public void onRequestProgress(LocationRequestCallback request, int percent) {
        listener.onRequestProgress(percent, this);
    }

    public synchronized void onRequestError(LocationRequestCallback request, NBException e) {
        if (request != task) {
            return;
        }
        inProgress = false;
        listener.onRequestError(e, this);
    }

    public synchronized void onRequestTimedOut(LocationRequestCallback request) {
        if (request != task) {
            return;
        }
        inProgress = false;
        listener.onRequestTimedOut(this);
    }

    public synchronized void onRequestCompleted(LocationRequestCallback request, final TpsNode reply) {
        if (request != task) {
            return;
        }
        // Cleared before parsing, so a failure below still frees the handler for the next execute.
        inProgress = false;
        try {
            TpsNode match = AttrChild.getChild(reply, "proxmatch");
            // When getChild returns null the result holds a null place instead of failing.
            final PlaceAtOrigin place = match == null ? null : SearchResultParser.parseCompactPlace(match);
            AbstractSearchResult2 result = new AbstractSearchResult2() {
                {
                    data = readIterState(reply);
                    finished = isExhausted(reply);
                }

                public PlaceAtOrigin getResult() {
                    return place;
                }
            };
            // onResult comes before onRequestComplete, so the listener has the place when told the
            // request is done.
            listener.onResult(result, this);
            listener.onRequestComplete(this);
        } catch (Exception e) {
            // A parse failure is reported as error code 66 wrapping the exception, and
            // onRequestComplete is then not called.
            listener.onRequestError(new NBException(66, e), this);
        }
    }

    public synchronized void cancelRequest() {
        if (inProgress && task != null) {
            task.cancel();
            task = null;
        }
        inProgress = false;
    }
}
