/*
 * Message that carries a Place2 as routeInfo and an EventListing as locationInfo. Both stay null
 * until their setters run. The constructor passes the sender id to MessageBase.
 */
package evridor.sdk;

import com.jalnetec.nb.data.EventListing;
import com.jalnetec.nb.data.Place2;

public class RouteResult2 extends MessageBase {
	private EventListing locationInfo;
	
	private Place2 routeInfo;
	
	public RouteResult2(String senderUid) {
		super(senderUid);
	}

	public void setRouteInfo(Place2 routeInfo) {
		this.routeInfo = routeInfo;
	}

    public void setLocationInfo(EventListing locationInfo) {
		this.locationInfo = locationInfo;
	}
	
	public Place2 getRouteInfo() {
		return routeInfo;
	}
	
	public EventListing getLocationInfo() {
		return locationInfo;
	}
}
