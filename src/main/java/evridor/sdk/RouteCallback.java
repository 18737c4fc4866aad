/*
 * Request listener callback receiving an EntryProvider and a ForwardingStatusRequest.
 */
package evridor.sdk;

public interface RouteCallback extends com.jalnetec.nb.RequestListener
{

    public abstract void onRouteResult(EntryProvider provider, ForwardingStatusRequest resultListener);
}
