package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * This class performs a movie showtimes search. The listener passed into
 * the constructor receives the search results.
 */
public class MovieShowtimeSearch extends EventSearchRequest {

    /**
     * Construct a MovieShowtimeSearch instance.
     * @param listener The listener for this request.
     * @hide
     */
    public MovieShowtimeSearch(ResultListener listener) {
        super(listener);
    }
    
    /**
     * Notify the listener about a successful search result
     * @param resultData The result data
     * @param request The search request
     */
     @Override
     protected void notifyEventSearchResult(SearchResultData resultData,
            SearchRequest7 request) {
        // Logged before the listener check, so the count is logged even with no listener.
        logMessage("MovieShowtimeSearch got " + resultData.getPOICount() + " results.");
        if (listener != null) {
        	((ResultListener) listener).onResult(resultData, request);
        }
     }
     
     /** 
		 * Called on request status updates. Type 86 carries the search result data;
		 * all other updates are passed to the superclass.
		 *
		 * @param request The request that contains the progress report.
		 * @param type The type of the progress.
		 * @param error Possible errors reported with this progress status
		 * @param progressPercent The completion percentage of the current operation.
		 * @param data the actual payload
		 */
     @Override
     public void onRequestStatusUpdate(NBRequest request, int type,
             NBException error, int progressPercent, Object data) {
         if (type == 86) {
             // Type 86 data must be SearchResultData, and the request must be a SearchRequest7, or
             // the casts throw. These updates are not passed to the superclass.
             notifyEventSearchResult((SearchResultData) data,
                     (SearchRequest7) request);
         } else {
             super.onRequestStatusUpdate(request, type, error,
                     progressPercent, data);
         }
     }
}
