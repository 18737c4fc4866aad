package evridor.sdk;

import com.jalnetec.nb.RequestHandlerBase;

/**
 * Search/route request handler.
 */
public interface RequestHandler extends RequestHandlerBase {

    void handleRequest(SearchResultsInterface result, RequestHandler2 handler);

    void handleRequest(RouteRequestInfo request, RequestHandler2 handler);

}
