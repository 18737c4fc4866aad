/*
 * Callbacks for a request: error status, result vectors with a clipped flag, single position
 * fixes, and a retry decision.
 */
package evridor.sdk;

import java.util.Vector;

public interface SearchListener extends com.jalnetec.nb.RequestListener {
	
	void onRouteError(int status, ListenerRequest request);

	void onResults(Vector results, ListenerRequest request, boolean wasClipped);

	boolean shouldRetry(boolean hasNetworkErrors);

	void onResult(PositionFix2 result, ListenerRequest id);
}
