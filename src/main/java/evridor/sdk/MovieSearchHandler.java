/*
 * Handles the status updates of an event search request and forwards finished results to a
 * ResultListener. Only the finished event is handled here; every other event goes to the
 * superclass.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class MovieSearchHandler extends EventSearchRequest
{
   public MovieSearchHandler(
      ResultListener aResultListener )
   {
      super( aResultListener );
   }

   @Override
   protected void notifyEventSearchResult(
      SearchResultData aResult,
      SearchRequest7 aRequest)
   {
      logMessage("MovieSearch got " + aResult.getEventCount() + " results.");

      // The inherited listener is cast to ResultListener, and a null listener means the results
      // are only logged.
      if ( listener != null )
      {
         ( ( ResultListener ) listener ).onResult( aResult, aRequest );
      }
   }
   
   @Override
   public void onRequestStatusUpdate(
      NBRequest aResults,
      int aConnectionEvent,
      NBException aError,
      int aConnectionBytes, 
      Object aItem )
   {
      switch ( aConnectionEvent )
      {
         // request finished, the item holds the results
         case 20:
         {
            // The casts require the item to be a SearchResultData and the request a
            // SearchRequest7, or a ClassCastException is thrown.
            notifyEventSearchResult( ( SearchResultData ) aItem, ( SearchRequest7 ) aResults );
            break;
         }
         
         default:
         {
            super.onRequestStatusUpdate( aResults, aConnectionEvent, aError, aConnectionBytes, aItem );
         }
      }
   }
}
