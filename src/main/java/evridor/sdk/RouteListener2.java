/*
 * Adds one callback that receives an ItemList5 route result and a ResponseListener.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public abstract interface RouteListener2 extends RequestListener
{
	public abstract void onRouteResult(ItemList5 result, ResponseListener request);
}
