/*
 * Runs one fuel search at a time. execute creates a task that reports back through this object as
 * its status listener, and each callback is forwarded to the caller's response callback. A
 * completed response is parsed into a result carrying iteration state and an exhausted flag before
 * delivery. The inProgress flag and the current task are shared under the object lock. Errors,
 * timeouts and completions from any task other than the current one are ignored.
 */
package com.jalnetec.nb.search.fuel.internal;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.tps.TpsNode;

import evridor.sdk.DebugLog2;
import evridor.sdk.FuelSearch;
import evridor.sdk.PoiSearchResult;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.ResponseCallback;
import evridor.sdk.SearchRequest5;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.ServiceRequest;

public class FuelSearchRequest extends SearchRequest5 implements RequestStatusListener {
	
	private ResponseCallback listener;
	private FuelSearchTask task;
    
    public FuelSearchRequest(ResponseCallback listener, LogBase log) {
    	this.listener = listener;
    }
	
	@Override
	public synchronized void execute(FuelSearch request) {
        // A second execute before the first finishes, errors, times out or is cancelled throws
        // instead of queueing.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }

        inProgress = true;
        // The task is stored before start so that its callbacks can be matched against it.
        task = new FuelSearchTask(request, this);

        listener.onRequestStart(this);
        task.start();
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback request) {
		listener.onRequestCancelled(this);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback request, int percent) {
		this.listener.onRequestProgress(percent, this);
	}

	@Override
	public synchronized void onRequestError(LocationRequestCallback request, NBException nbe) {
		if (request != task) {
			return;
		}
		inProgress = false;
		listener.onRequestError(nbe, this);
	}

	@Override
	public synchronized void onRequestCompleted(LocationRequestCallback request, TpsNode responseMessage) {
        // Responses of a cancelled task are dropped
        if (request != task) {
            return;
        }
        
        try {
            // Cleared before parsing, so a parse failure still leaves the request ready for
            // another execute.
            inProgress = false;
            PoiSearchResult result = SearchResultParser.parseFuelPriceList(responseMessage, task);

            result.setPayload(this.readIterState(responseMessage));
            result.setExhausted(isExhausted(responseMessage));
            listener.onResponse(result, this);
            listener.onRequestComplete(this);
        }
        catch (Exception ex) {
        	DebugLog2.logMessage("Internal Exception on Fuel Search Handling", 4L,
					(byte) 2);
			DebugLog2.logExceptionLevel(ex, 4L,
					(byte) 2);
			// Exceptions from parsing or from the caller's callbacks are reported as error 66
			// instead of reaching the task.
			listener.onRequestError(new NBException(66, ex), this);
        }
	}

	@Override
	public synchronized void onRequestTimedOut(LocationRequestCallback request) {
		if (request != task) {
			return;
		}
		inProgress = false;
		listener.onRequestTimedOut(this);
	}

	@Override
	public synchronized void cancelRequest() {
		if (this.inProgress && this.task != null) {
			// A response that still arrives is dropped by the current-task check in
			// onRequestCompleted.
			this.task.cancel();
			this.task = null;
		}
		
		this.inProgress = false;
	}
	
	public void release() {
		task = null;
		listener = null;
	}

}
