/*
 * Abstract NBRequest for traffic. create builds a TrafficNotifyRequest from the initial query, the
 * navigation package's own NavContext and a result collector, and subclasses receive later queries
 * through onNavigationResult.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * Factory class to create  TrafficRequest object
 */
public abstract class TrafficRequestFactory  implements NBRequest {
	protected TrafficRequestFactory(){}
	
    public static TrafficRequestFactory create(
            TrafficQueryRequest initialQueryRequest,
            com.jalnetec.nb.navigation.internal.NavContext navContext,
            ResultCollector resultCollector)
    {
    	return new com.jalnetec.nb.navigation.internal.TrafficNotifyRequest(initialQueryRequest, navContext, resultCollector);
    }

    public abstract void onNavigationResult(TrafficQueryRequest queryRequest);
}
