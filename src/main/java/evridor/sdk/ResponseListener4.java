/*
 * Request type that also receives one callback carrying the resulting DelegatingRoute.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;

public interface ResponseListener4 extends NBRequest {
	void onResponse(DelegatingRoute delegatingRoute);
}
