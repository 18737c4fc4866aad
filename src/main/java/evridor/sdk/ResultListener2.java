package evridor.sdk;

import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.RequestInfo;

/**
 * ResultListener2 provides callback methods for processing the results of requests.
 */
public interface ResultListener2 
{
    void onAnnouncementResult(int result);
    
    void onDestinationTurnMapResult();
    
    void onDetourResult();
    
    /**
     * Called when an exception has occurred.
     * @param e    the exception that has occurred.
     */
    public void onException(Exception e);

    public void onFacebookResult(boolean success, Place2 results,
            String transID);

    public void onFavoriteResult(boolean success,Place2 results, RequestInfo requestInfo);
    
    /**
     * @param success indicates whether the search succeeded
     * @param result place result received
     * @param categoryId the category id of the search result
     * @param keyword the query text
     */
    public void onLocalSearchResult(boolean success, Place2 result, String categoryId, String keyword);
    
    public void onMapResult(boolean success, Place2 place);

    /**
     * Navigation details arrive as positional primitives. Swapping two int arguments still
     * compiles, so keep the order length, time, sid, state.
     */
    public void onNavigationResult(boolean success,Place2 origin, Place2 destination, int length, int time, int sid, int state, short connection);
    
    void onNextTurnMapResult();
    
    /**
     * requestInfo is a String here, unlike the RequestInfo object passed to onFavoriteResult and
     * onRecentResult.
     */
    void onPlaceMessageResult(boolean success, Place2 results, String requestInfo);

    void onRecentResult(boolean success, Place2 result, RequestInfo requestInfo);
    
    void onSingleSearchPOIInNav(String queryText);
    
    void onTrafficListResult();
    
    void onTripMapResult();
    
    void onTripSummaryResult();
   
}
