package evridor.sdk;

/**
 * Listener of a local search (SearchRequest6): the request life cycle plus the found places.
 */
public interface RouteSegmentCallback extends com.jalnetec.nb.RequestListener {
    void onResult(RouteSegmentList result, SearchRequest6 request);
}
