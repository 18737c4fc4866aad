package evridor.sdk;

import com.jalnetec.nb.RequestListener;

/**
 * A RequestListener whose handleResponse receives a SearchRequest4.
 */
public interface ResponseListener6  extends RequestListener {
	public void handleResponse(SearchRequest4 response);
}
