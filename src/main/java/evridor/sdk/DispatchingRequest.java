/*
 * Receives search results as a ResultListener and passes each one to the dispatcher from
 * NBDispatcher as an event with code 86, along with its request and this object as listener.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppDispatcher;
import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class DispatchingRequest extends DispatchingRequestListener
implements ResultListener {
	public DispatchingRequest(IAppRequestListener requestHandler) {
		super(requestHandler);
	}
	
	@Override
	public void onResult(SearchResultData sr, SearchRequest7 request) {
		final IAppDispatcher dispatcher = NBDispatcher.getDispatcher();
		dispatcher.putNBRequestEvent(request, this, 86, sr);		
	}
}
