/*
 * A request listener callback that delivers a RouteSegmentList together with a SearchRequest6.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface RouteSegmentListListener extends RequestListener {

   void onResult(RouteSegmentList routeSegmentList, SearchRequest6 request);
}
