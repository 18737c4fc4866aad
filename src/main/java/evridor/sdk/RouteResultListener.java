package evridor.sdk;

/**
 * Implementers must also satisfy com.jalnetec.nb.RequestListener, besides providing onResult.
 */
public interface RouteResultListener  extends com.jalnetec.nb.RequestListener{
    /**
     * Returns the route result.
     * @param route a <code>MapImageInfo</code> object.
     * @param itinerary a <code>RouteSegmentList</code> object representing this route.
     * @param pois a <code>SearchResultList2</code> object representing points of interests along the route.
     * @param request - the <code>RequestBase</code> object
     */
    public void onResult (MapImageInfo route, RouteSegmentList itinerary, SearchResultList2 pois,RequestBase request );
}
