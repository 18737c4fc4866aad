/*
 * Receives the reverse geocode result through a search result callback, wraps it, and forwards it
 * with the original request to the user's reverse geocode listener. It logs callback enter and
 * exit entries around the delivery while tracing is on.
 */
package com.evridor.common.geocode;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.DataSource2;
import evridor.sdk.RequestFactory;
import evridor.sdk.SearchResultListener;

class ReverseGeocodeListenerImpl extends AsyncRequestBase implements
SearchResultListener 
{

    /**
     * Package-private, so only classes in this package create it; the base class keeps the request
     * and listener.
     */
    ReverseGeocodeListenerImpl(ReverseGeocodeRequest geocodeRequest,
            ReverseGeocodeListener reverseGeocodeListener) {
		super(geocodeRequest, reverseGeocodeListener);
	}

	/*
     * Wraps the reverse geocode result and passes it on to the ReverseGeocodeListener.
     */
    @Override
    public void onResult(DataSource2 dataSource2, RequestFactory requestFactory) 
    {
    	
    	// The wrapper built below reads the data source at once, and the request passed on is the
    	// one stored at construction, not the callback's factory argument.
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 2, "ReverseGeocodeListenerImpl.onReverseGeocode()", "");
    	}
    	
    	((ReverseGeocodeListener)mListener).onReverseGeocode(new ReverseGeocodeInformationImpl(dataSource2),
    			(ReverseGeocodeRequest)mRequest);
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 3, "ReverseGeocodeListenerImpl.onReverseGeocode()", "");
    	}
    	
    }

}
