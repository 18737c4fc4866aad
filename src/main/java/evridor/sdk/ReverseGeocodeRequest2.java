/*
 * Request adapter that turns status updates with request id 15 into reverse-geocode callbacks on
 * the SearchResultListener and leaves every other id to the parent class.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class ReverseGeocodeRequest2 extends AppRequestAdapter
{
  public ReverseGeocodeRequest2(SearchResultListener searchResultListener)
  {
    super(searchResultListener);
  }

  protected void notifyReverseGeocode(DataSource2 dataSource, RequestFactory results)
  {
    // The log line reads dataSource.getData() before the listener check, so it runs even when no
    // listener is set.
    logMessage("onReverseGeocode: " + dataSource.getData().toString());
    if (this.listener != null)
      ((SearchResultListener)this.listener).onResult(dataSource, results);
  }

  @Override
  public void onRequestStatusUpdate(NBRequest request, int requestId, NBException exception, int statusCode, Object requestData)
  {
    if (requestId == 15)
      notifyReverseGeocode((DataSource2)requestData, (RequestFactory)request);
    else
      super.onRequestStatusUpdate(request, requestId, exception, statusCode, requestData);
  }
}
