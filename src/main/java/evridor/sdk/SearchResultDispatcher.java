/*
 * Passes search results on by posting them to NBDispatcher as a request event tagged 23 with this
 * listener, instead of calling the app listener directly.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class SearchResultDispatcher extends DispatchingRequestListener implements ResultListener {
	public SearchResultDispatcher(IAppRequestListener listener) { 
		super(listener); 
	}

	@Override
	public void onResult(SearchResultData results, SearchRequest7 request) {
		NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 23, results);
	}
}
