package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchListener;

/**
 * Dispatches single-search requests as NB request events.
 */

public class SingleSearchRequest2 extends DispatchingRequestListener
		implements SingleSearchListener {
	/**
	 * Creates a SingleSearchRequest2 object.
	 * 
	 * @param listener
	 *            IAppRequestListener instance that receives the status or
	 *            response events for this request
	 */
	public SingleSearchRequest2(IAppRequestListener listener) {
		super(listener);
	}

	@Override
	public void onSearchResults(RouteSegmentList requestId, NBRequest request) {
		// Queues the request with the shared dispatcher, with this object as handler and requestId
		// attached to the event.
		NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 99,
				requestId);
	}

}
