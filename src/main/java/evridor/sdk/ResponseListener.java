package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/** Request that delivers its response through a callback. */
public interface ResponseListener
	extends
		NBRequest {
		
	/** Receipt of a response.
	 * 
	 * @param response The response.
	 */
	void onResponse(ContactIterationRequest response);
}
