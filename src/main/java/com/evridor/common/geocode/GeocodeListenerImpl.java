/*
 * Receives the asynchronous geocode result, wraps it together with the location taken from the
 * original request, and delivers it to the user's geocode listener. It logs callback enter and
 * exit entries around the delivery while tracing is on.
 */
package com.evridor.common.geocode;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.AbstractRequest2;
import evridor.sdk.CallbackHandler;
import evridor.sdk.PlaceResults;

class GeocodeListenerImpl extends AsyncRequestBase implements CallbackHandler
{

    public GeocodeListenerImpl(GeocodeRequest request, GeocodeListener listener) {
		super(request, listener);
	}

	/*
     * Wraps the geocode result and passes it on to the GeocodeListener.
     */
    @Override
    public void handle(PlaceResults result, AbstractRequest2 request)
    {
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 2, "GeocodeListenerImpl.onGeocode()", "");
    	}
    	
    	// The request and listener stored by the base constructor are used, not the callback's
    	// request argument, so the casts hold only because the constructor takes these exact
    	// types.
    	GeocodeRequest geocodeRequest = (GeocodeRequest)mRequest;
    	GeocodeInformationImpl info = new GeocodeInformationImpl(result);
    	// Set before the listener sees the info, so its getJccLocation returns the request's
    	// location.
    	info.setJccLocation(geocodeRequest.getJccLocation());
    	
    	((GeocodeListener)mListener).onGeocode(info, geocodeRequest);
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 3, "GeocodeListenerImpl.onGeocode()", "");
    	}
    	
    }

}
