package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

/** ReverseGeocodeRequestSender implements RequestListener.
 *  It puts each request as an event into the NBDispatcher.
 * */
public class ReverseGeocodeRequestSender extends DispatchingRequestListener implements SearchResultListener {
    public ReverseGeocodeRequestSender(IAppRequestListener appRequestListener) {
        super(appRequestListener);
    }

    @Override
    public void onResult(DataSource2 dataSource, RequestFactory requestFactory) {
        // The result is not handled here. It is queued on the dispatcher with this sender as
        // listener and event code 15.
        NBDispatcher.getDispatcher().putNBRequestEvent(requestFactory, this, 15, dataSource);
    }
}
