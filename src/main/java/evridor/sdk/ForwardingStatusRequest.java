package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * The category-list request RequestFactory3 gives for a RouteCallback (ServiceCommand): started with the
 * window to list; the entries found go to RouteCallback.onRouteResult with this request.
 */
public interface ForwardingStatusRequest extends NBRequest {
    void onResult(NamedAttribute window);
}
