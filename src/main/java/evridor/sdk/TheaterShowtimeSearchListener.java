package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class TheaterShowtimeSearchListener extends EventSearchRequest
{
  public TheaterShowtimeSearchListener(ResultListener paramResultListener)
  {
    super(paramResultListener);
  }

  @Override
  protected void notifyEventSearchResult(SearchResultData paramSearchResultData, SearchRequest7 paramSearchRequest7)
  {
    logMessage("TheaterShowtimeSearch");
    // The search is logged even when no listener is set.
    if (this.listener == null)
      return;
    ((ResultListener)this.listener).onResult(paramSearchResultData, paramSearchRequest7);
  }

  @Override
  public void onRequestStatusUpdate(NBRequest paramRequestBase, int paramInt1, NBException paramNBException, int paramInt2, Object paramObject)
  {
    // Only status 87 is handled here; it is delivered as a showtime search result. Every other
    // status, including the listed ones, goes to the superclass.
    switch (paramInt1)
    {
    case 3:
    case 4:
    case 86:
    case 88:
    default:
      super.onRequestStatusUpdate(paramRequestBase, paramInt1, paramNBException, paramInt2, paramObject);
      break;
    case 87:
      // Assumes status 87 always carries SearchResultData and comes from a SearchRequest7.
      notifyEventSearchResult((SearchResultData)paramObject, (SearchRequest7)paramRequestBase);
    }
  }
}
