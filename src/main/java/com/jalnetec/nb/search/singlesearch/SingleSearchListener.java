package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;
import evridor.sdk.RouteSegmentList;

/**
 * Engine listener of a SingleSearch: the request life cycle plus the parsed results.
 */
public interface SingleSearchListener extends RequestListener {
    void onSearchResults(RouteSegmentList result, NBRequest request);
}
