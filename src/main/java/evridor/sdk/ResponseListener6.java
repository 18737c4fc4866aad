/*
 * Extends NBRequest with a callback that receives a SearchRequest4 response.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;

public interface ResponseListener6  extends NBRequest {
	public void handleResponse(SearchRequest4 response);
}
