package evridor.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.search.singlesearch.SuggestSearchRequest;
import com.jalnetec.nb.search.singlesearch.SuggestionList;
import com.jalnetec.nb.search.singlesearch.SuggestionSearchListener;

/**
 * Request adapter that forwards search suggestion results to its listener.
 */
public class SuggestionRequest extends AppRequestAdapter
{
   public SuggestionRequest(NBContext context)
   {
      super(context);
   }

   /**
    * This function processes a list of suggestion results.
    * 
    * @param suggestions
    *           The suggestion results
    * @param searchRequest
    *           Search suggestion request
    */
   protected void handleSuggestions(SuggestionList suggestions, SuggestSearchRequest searchRequest)
   {
      // suggestions must be non-null.
      logMessage("onSuggestionList: got " + suggestions.getResultCount()
            + " results.");
      // The listener must implement SuggestionSearchListener, or the cast throws
      // ClassCastException.
      if (listener != null)
      {
         ((SuggestionSearchListener) listener).onSuggestionList(suggestions, searchRequest);
      }
   }

   /**
    * Handles suggestion results; other status updates go to the superclass.
    * 
    * @param request
    *           The request the update belongs to
    * @param nStatus
    *           Request status
    * @param NBException
    *           A reference to a NBException
    * @param percentage
    *           Percentage of request completed
    * @param statusData
    *           Request status tied to the status update
    */
   public void onRequestStatusUpdate(NBRequest request, int nStatus,
         NBException NBException, int percentage, Object statusData)
   {
      // 101: suggestion list received
      if (nStatus == 101)
      {
         // For this status, statusData must be a SuggestionList and request a
         // SuggestSearchRequest. The superclass is not called for it.
         handleSuggestions((SuggestionList) statusData, (SuggestSearchRequest) request);
      }
      else
      {
         super.onRequestStatusUpdate(request, nStatus, NBException,
               percentage, statusData);
      }

   }
}
