package com.jalnetec.nb.search.poi.internal;

import evridor.sdk.BaseRequest;
import evridor.sdk.ExtendedDetailSearch;
import evridor.sdk.RequestStatusListener;

/**
 * This class represents a local search request.
 *
 */
class LocalSearchRequest extends BaseRequest {
    /**
     * Local Search Request constructor.
     * 
     * @param search
     *            ExtendedDetailSearch contains a search request posted by client.
     * @param listener
     *            RequestStatusListener for request progress;
     */
    LocalSearchRequest(ExtendedDetailSearch search, RequestStatusListener listener) {

        super(search, listener);
    }

    /**
     * Get the Query used in the current search request.
     * 
     * @return ExtendedDetailSearch search request
     */
    public ExtendedDetailSearch getQuery() {

        // The cast holds only while request still hold the ExtendedDetailSearch passed to the
        // constructor.
        return (ExtendedDetailSearch) this.params;
    }
}
