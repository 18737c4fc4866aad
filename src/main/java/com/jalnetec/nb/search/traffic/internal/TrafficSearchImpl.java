/*
 * Runs a traffic-incident search as a single BaseRequest and turns its reply into a result list.
 * startSearch takes the busy flag, creates the task and notifies the listener before starting it,
 * and the task reports back through the RequestStatusListener callbacks. Completion, error and
 * timeout callbacks ignore any request other than the current task, clear the flag and forward the
 * outcome. cancelRequest cancels and forgets the task, so its later completion, error or timeout
 * callbacks are dropped.
 */
package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.BaseRequest;
import evridor.sdk.DebugLog2;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.SearchResultList2;
import evridor.sdk.TrafficIncidentSearch;
import evridor.sdk.TrafficSearch;
import evridor.sdk.TrafficSearchListener;

/**
 * The traffic-incident search behind TrafficSearch.create (run like the fuel search): one task at a
 * time; the reply's places become the result list handed to the listener.
 */
public class TrafficSearchImpl extends TrafficSearch implements RequestStatusListener {

	private TrafficSearchListener listener;
	private BaseRequest task;

	public TrafficSearchImpl(TrafficSearchListener listener, NBContext context) {
		this.listener = listener;
	}

	@Override
	public synchronized void startSearch(TrafficIncidentSearch search) throws IllegalStateException {
		// The check and set run under this object's lock, so two callers cannot both start a task;
		// the second gets IllegalStateException.
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}
		inProgress = true;
		task = new BaseRequest(search, this);
		// onRequestStart reaches the listener before the task is started, ahead of any callback
		// from it.
		listener.onRequestStart(this);
		task.start();
	}

	@Override
	public synchronized void onRequestCompleted(LocationRequestCallback request, TpsNode reply) {
		// the reply of a cancelled task is dropped
		if (request != task) {
			return;
		}
		try {
			// Cleared before parsing, so a parse failure still leaves the search free for a new
			// startSearch.
			inProgress = false;
			final Vector results = new Vector();
			// A reply without proxmatch children, or a null enumeration, yields an empty list
			// rather than an error.
			Enumeration places = reply.findChild("proxmatch");
			while (places != null && places.hasMoreElements()) {
				results.addElement(SearchResultParser.parseSimplePlace((TpsNode) places.nextElement()));
			}
			// The anonymous subclass copies the reply's iteration state and exhausted flag onto
			// the list as it is built.
			SearchResultList2 list = new TrafficInformation(results) {
				{
					data = readIterState(reply);
					finished = isExhausted(reply);
				}
			};
			listener.onTrafficSearch(list, this);
			listener.onRequestComplete(this);
		} catch (Exception ex) {
			// Any parse failure is logged and reported as error code 66 wrapping the exception; no
			// result or completion is sent then.
			DebugLog2.logExceptionLevel(ex, 4L, (byte) 2);
			listener.onRequestError(new NBException(66, ex), this);
		}
	}

	@Override
	public synchronized void onRequestError(LocationRequestCallback request, NBException e) {
		if (request != task) {
			return;
		}
		inProgress = false;
		listener.onRequestError(e, this);
	}

	@Override
	public synchronized void onRequestTimedOut(LocationRequestCallback request) {
		if (request != task) {
			return;
		}
		inProgress = false;
		listener.onRequestTimedOut(this);
	}

	/**
	 * Not filtered by task, so the cancel event of a cancelled request still reaches the listener.
	 */
	@Override
	public void onRequestCancelled(LocationRequestCallback request) {
		listener.onRequestCancelled(this);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback request, int percent) {
		listener.onRequestProgress(percent, this);
	}

	@Override
	public synchronized void cancelRequest() {
		if (inProgress && task != null) {
			task.cancel();
			task = null;
		}
		inProgress = false;
	}
}
