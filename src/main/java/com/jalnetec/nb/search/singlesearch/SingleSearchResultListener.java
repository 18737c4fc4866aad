package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBRequestListener;
import evridor.sdk.RouteSegmentList;

/**
 * The public request's adapter that SingleSearchRequestHandler hands a search's results to.
 */
public interface SingleSearchResultListener extends NBRequestListener {
    void onSingleSearch(RouteSegmentList result, NBRequest request);
}
