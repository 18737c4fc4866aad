/*
 * Forwards each search result to the shared dispatcher as request event 88, with the request as
 * source, this object as listener and the result data as payload.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class Event88Requester extends DispatchingRequestListener implements ResultListener {
	
	  public Event88Requester(IAppRequestListener appRequestListener) {
	    super(appRequestListener);
	  }

	  @Override
	  public void onResult(SearchResultData data, SearchRequest7 request) {
		  NBDispatcher.getDispatcher().putNBRequestEvent(request, this, 88, data);
	  }
	}
