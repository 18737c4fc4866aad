/*
 * Routes request status updates for a theater showtime search. Status 87 delivers the result to a
 * ResultListener. Every other status goes to the EventSearchRequest handling.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class TheaterShowtimeSearchListener extends EventSearchRequest
{
  public TheaterShowtimeSearchListener(ResultListener searchListener)
  {
    super(searchListener);
  }

  @Override
  protected void notifyEventSearchResult(SearchResultData resultData, SearchRequest7 searchRequest)
  {
    logMessage("TheaterShowtimeSearch");
    // The message is logged even when no listener is set; in that case the result is dropped.
    if (this.listener == null)
      return;
    ((ResultListener)this.listener).onResult(resultData, searchRequest);
  }

  @Override
  public void onRequestStatusUpdate(NBRequest request, int status, NBException exception, int percent, Object result)
  {
    switch (status)
    {
    case 3:
    case 4:
    case 86:
    case 88:
    default:
      super.onRequestStatusUpdate(request, status, exception, percent, result);
      break;
    // Only here are result and request cast, to SearchResultData and SearchRequest7; other types
    // would throw ClassCastException.
    case 87:
      notifyEventSearchResult((SearchResultData)result, (SearchRequest7)request);
    }
  }
}
