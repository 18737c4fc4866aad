package evridor.sdk;

import com.jalnetec.nb.RequestListener;

/**
 * Search/route request handler.
 */
public interface RequestHandler extends RequestListener {

    void handleRequest(SearchResultsInterface result, RequestHandler2 handler);

    void handleRequest(RouteRequestInfo request, RequestHandler2 handler);

}
