/*
 * Runs one event search at a time. start creates an EventSearchExecutor, and its callbacks reach
 * the ResultListener only when they come from the current executor. On completion the reply tree
 * is parsed into EventSearchResults holding places, category summaries and events, plus iteration
 * state and exhaustion. Then onResult and onRequestComplete are called, in that order. Methods
 * that touch executor and inProgress are synchronized on this object.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.PlaceResult;
import com.jalnetec.nb.data.SearchResult2;
import com.jalnetec.nb.internal.data.EventCodec;
import com.jalnetec.nb.internal.data.ProxmatchParser;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.nb.internal.data.SimpleSearchFilter;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

import java.util.Enumeration;

import evridor.sdk.DebugLog2;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.ResultListener;
import com.jalnetec.nb.search.SearchRequest2;
import evridor.sdk.SearchRequest7;

public class EventSearchRequest extends SearchRequest7 implements
		RequestStatusListener {

	private ResultListener listener;
	/**
	 * The current executor. The identity checks in the callbacks drop replies from any earlier
	 * one, and it is cleared after cancellation or completion.
	 */
	private EventSearchExecutor executor;

	public EventSearchRequest(ResultListener listener, LogBase logBase) {
		this.listener = listener;
	}

	private EventSearchResults parseResults(TpsNode node) {
		EventSearchResults results = new EventSearchResults();
		// Counts only proxmatch children. With children proxmatch, proxmatch-summary, proxmatch,
		// the two places get cookie indexes 0 and 1.
		int i = 0;
		Enumeration children = node.getChildren();
		while (children.hasMoreElements()) {
			TpsNode child = (TpsNode) children.nextElement();
			String name = child.getName();
			if (name.equalsIgnoreCase("proxmatch")) {
				PlaceResult poi = SearchResultParser.parseLocalPlace(child);
				// Reads the executor field, so parsing must run before onRequestCompleted clears
				// it.
				poi.setSearchInfo(SearchResultParser.createResultCookie(executor, i));
				results.addPoi(poi);
				i++;
			} else if (name.equalsIgnoreCase("proxmatch-summary")) {
				results.addItem(ProxmatchParser.parseProxmatch(child));
			} else if (name.equalsIgnoreCase("proxmatch-content")) {
				TpsNode evContent = AttrChild
						.getChild(child, "event-content");
				SearchResult2 ev = EventCodec.parseEventContent(evContent);
				ev.mergeSearchFilter(new SimpleSearchFilter(AttrChild.getChild(child, "search-filter")));
				results.addEvent(ev);
			}
		}
		return results;
	}

	@Override
	public synchronized void onRequestCancelled(LocationRequestCallback request) {
		// Ignores cancellation of a superseded or already cleared executor.
		if (request != executor) {
			return;
		}
		listener.onRequestCancelled(this);
		executor = null;
	}

	@Override
	public void onRequestProgress(LocationRequestCallback request, int progress) {
		listener.onRequestProgress(progress, this);
	}

	@Override
	public synchronized void onRequestError(LocationRequestCallback request, NBException exception) {
		if (request != executor) {
			return;
		}
		inProgress = false;
		listener.onRequestError(exception, this);
	}

	@Override
	public synchronized void onRequestCompleted(LocationRequestCallback request, TpsNode attrResult) {
		try{
			// A null executor means no active request (never started, cancelled, or already
			// completed), so a late completion is dropped; so is one from an earlier executor.
			if(executor==null || request != executor){
				return;
			}
			inProgress = false;
			EventSearchResults results = parseResults(attrResult);
			// Iteration state and exhaustion come from the same reply tree, through readIterState
			// and isExhausted.
			results.setData(readIterState(attrResult));
			results.setExhausted(isExhausted(attrResult));
			listener.onResult(results, this);
			listener.onRequestComplete(this);
			executor = null;
		}catch(Exception e){
			// Any exception from parsing or from the listener calls above ends up here; it is
			// logged, then reported as an error.
			DebugLog2.logMessage("Internal Exception on Event Search Handling", 32L, (byte) 2);
			DebugLog2.logExceptionLevel(e, 32L, (byte) 2); 
			listener.onRequestError(new NBException(66, e), this);
		}
	}

	@Override
	public synchronized void start(SearchRequest2 request) {
		// Only one request runs at a time: a second start before the first ends throws
		// IllegalStateException.
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}
		inProgress = true;
		executor = new EventSearchExecutor(request, this);
		listener.onRequestStart(this);
		executor.start();
	}

	@Override
	public synchronized void onRequestTimedOut(LocationRequestCallback request) {
		if (request != executor) {
			return;
		}
		inProgress = false;
		listener.onRequestTimedOut(this);
	}

	@Override
	public synchronized void cancelRequest() {
		// Cancels the executor only while a request runs; the flag is cleared even when nothing
		// was running.
		if (inProgress && executor != null) {
			executor.cancel();
		}
		inProgress = false;
	}

	@Override
	public boolean isRequestInProgress() {
		return inProgress;
	}
}
