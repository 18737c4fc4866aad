/*
 * Request adapter that intercepts one status code and hands its payload to the route listener,
 * passing every other status to the parent class.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class ForwardingStatusHandler extends AppRequestAdapter {

	public ForwardingStatusHandler(RouteCallback listener) {
		super(listener);
	}

	public void forwardResult(EntryProvider entry, ForwardingStatusRequest request) {
		// listener is the inherited field set through the constructor; when it is null the result
		// is dropped without notice.
		if (listener != null) {
			((RouteCallback) listener).onRouteResult(entry, request);
		}
	}

	@Override
	public void onRequestStatusUpdate(NBRequest request, int status,
			NBException exception, int stage, Object data) {
		// For this status the data object must be an EntryProvider and the request a
		// ForwardingStatusRequest, or the casts throw ClassCastException.
		if (status == 98) { 
				forwardResult((EntryProvider) data, (ForwardingStatusRequest) request);
		} else {
			super.onRequestStatusUpdate(request, status, exception, stage, data);
		}
	}
}
