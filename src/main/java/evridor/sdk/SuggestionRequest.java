package evridor.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.RequestListener;
import com.jalnetec.nb.search.singlesearch.SuggestListResult;
import com.jalnetec.nb.search.singlesearch.SuggestionListCallback;

/**
 * Request adapter that forwards search suggestion results to its listener.
 */
public class SuggestionRequest extends AppRequestAdapter
{
   public SuggestionRequest(RequestListener listener)
   {
      super(listener);
   }

   /**
    * This function processes a list of suggestion results.
    * 
    * @param suggestions
    *           The suggestion results
    * @param searchRequest
    *           Search suggestion request
    */
   protected void handleSuggestions(SuggestListResult suggestions, NBRequest searchRequest)
   {
      // suggestions must be non-null.
      logMessage("onSuggestionList: got " + suggestions.getResultCount()
            + " results.");
      // The listener must implement SuggestionListCallback, or the cast throws
      // ClassCastException.
      if (listener != null)
      {
         ((SuggestionListCallback) listener).handleSuggestionList(suggestions, searchRequest);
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
         // For this status, statusData must be a SuggestListResult. The superclass is not called for it.
         handleSuggestions((SuggestListResult) statusData, request);
      }
      else
      {
         super.onRequestStatusUpdate(request, nStatus, NBException,
               percentage, statusData);
      }

   }
}
