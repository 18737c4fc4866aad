package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

/**
 * Result listener that hands each search result to the shared NBDispatcher instead of calling the
 * delegate directly.
 */
public class NavRequestSender extends DispatchingRequestListener implements ResultListener {
  /**
    * Instantiates a new nav request sender.
    * @param delegate delegate.
    */
  public NavRequestSender(final IAppRequestListener delegate) {
    super(delegate);
  }

  /**
   * Callback on result
   * @param data Search result data.
   * @param request Search request.
   */
  @Override
  public void onResult(final SearchResultData data, final SearchRequest7 request) {

    // Passes this sender along with the request and data, so the dispatcher has the object to
    // deliver the event to.
    NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 87, data);
  }
}
