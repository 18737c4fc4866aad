package com.jalnetec.nb.search.poi.internal;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.tps.TpsNode;

import evridor.sdk.DebugLoggerFactory;
import evridor.sdk.ExtendedDetailSearch;
import evridor.sdk.PoiSearchResult;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.SearchRequest6;
import evridor.sdk.RouteSegmentCallback;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.ServiceRequest;

/**
 * This class handles the events and status of a local search.
 *
 */

public class LocalSearchRequestHandler extends SearchRequest6 implements RequestStatusListener {
    /**
     * Handles one search at a time, guarded by inProgress, and forwards every event to a single
     * listener.
     */
    private LocalSearchRequest      searchRequest;
    private RouteSegmentCallback     listener;

    public LocalSearchRequestHandler(RouteSegmentCallback listner, LogBase base) {
        this.listener = listner;
    }
    

    /**
     * Local Search implementation of request cancelled.
     *
     * @param request ServiceRequest returned as a parameter to the listener
     */
    @Override
    public void onRequestCancelled(LocationRequestCallback request) {
        listener.onRequestCancelled(this);
    }


    /**
     * Local Search implementation of request progress.
     *
     * @param request ServiceRequest returned as a parameter to the listener
     * @param type    An int value represents step of request
     */
    @Override
    public void onRequestProgress(LocationRequestCallback request, int type) {
        listener.onRequestProgress(type, this);
    }


    /**
     * Local Search implementation of request error.
     *
     * @param request ServiceRequest returned as a parameter to the listener
     * @param nbe     NBException exist when requset failure
     */
    @Override
    public void onRequestError(LocationRequestCallback request, NBException nbe) {
        // Errors and timeouts clear inProgress so that a new search can start. The cancel callback
        // relies on cancelRequest having cleared it.
        inProgress = false;
        listener.onRequestError(nbe, this);
    }


    /**
     * Local Search implementation of request compeleted.
     *
     * @param request      ServiceRequest returned as a parameter to the listener
     * @param responseBody TpsNode returned by server
     */
    @Override
    public synchronized void onRequestCompleted(LocationRequestCallback request, TpsNode responseBody) {
        /* only handle the response while a request is in progress and not yet finished */
        LocalSearchRequest lsr = (LocalSearchRequest)request;
        // A response is dropped if the request was cancelled (inProgress already false) or has
        // been replaced. This check runs under the same lock as search and cancelRequest.
        if (inProgress && lsr == searchRequest) {
            inProgress = false;
            try {
                // This reads the field, not lsr. It is still set here because cancelRequest clears
                // both together.
                ExtendedDetailSearch search = searchRequest.getQuery();
                PoiSearchResult result = null;
                // With the rating flag set, results are appended to the query's existing POI.
                // Otherwise a full parse also sets the more-results flag and the spelling summary.
                if (search.isWantRatingFlag()) {
                    result = SearchResultParser.parseAndAppendResults(responseBody, searchRequest, search.getPoi());
                    Object payload = readIterState(responseBody);
                    result.setPayload(payload);
                } else {
                    result = SearchResultParser.parseSearchResults(responseBody, searchRequest);
                    result.setPayload(readIterState(responseBody));                    
                    result.setExhausted(isExhausted(responseBody));
                    result.setSummary(SearchResultParser.parseSpellingSuggestion(responseBody));
                    
                }
                listener.onResult(result, this);    // pass  Payloads inside search result item back
                listener.onRequestComplete(this);
            } catch (Exception e) {
                DebugLoggerFactory.logMessage("Internal Exception on Local Search Handling",
                        2L, (byte) 2);
                DebugLoggerFactory.logExceptionLevel(e, 2L, (byte) 2);
                listener.onRequestError(new NBException(66, e), this);
            }
        } 
    }


    /**
     * Local Search implementation of request timedout
     *
     * @param request ServiceRequest returned as a parameter to the listene
     */
    @Override
    public void onRequestTimedOut(LocationRequestCallback request) {
        inProgress = false;
        listener.onRequestTimedOut(this);
    }


    /**
     * Send a search request.
     * 
     * @param searchRequest
     *            ExtendedDetailSearch represents request send by client;
     */
    @Override
    public synchronized void search(ExtendedDetailSearch searchRequest) {
        // A second search while one is running throws. inProgress is set before onRequestStart, so
        // a re-entrant call from the listener also throws.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        inProgress = true;
        this.searchRequest = new LocalSearchRequest(searchRequest, this);
        listener.onRequestStart(this);
        this.searchRequest.start();     
    }


    /**
     * Cancel send request.
     */
    @Override
    public synchronized void cancelRequest() {
        if (inProgress && searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
        // This is cleared even when no request was outstanding.
        inProgress = false;
    }


    /**
     * After this call the listener is null, so any later callback would fail when it reaches the
     * listener.
     */
    public void clearReferences() {
        this.searchRequest = null;
        this.listener = null;        
    }
    
}
