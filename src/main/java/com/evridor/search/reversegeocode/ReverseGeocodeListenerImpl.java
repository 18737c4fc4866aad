package com.evridor.search.reversegeocode;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.DataSource2;
import evridor.sdk.RequestFactory;
import evridor.sdk.SearchResultListener;

/**
 * This class is used to turn the listener from the SDK to an listener that is public in the LTK.
 */
class ReverseGeocodeListenerImpl extends AsyncRequestBase implements SearchResultListener
{
	/**
	 * Only ReverseGeocodeRequest and ReverseGeocodeListener are accepted. That keeps the casts of
	 * mRequest and mListener in onResult valid.
	 */
	ReverseGeocodeListenerImpl(ReverseGeocodeRequest request,
			ReverseGeocodeListener listener)
	{
		super(request, listener);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onResult(DataSource2 ds,
			RequestFactory sdkRequest) 
	{
    	// The flag is read separately before and after the callback. If tracing is toggled in
    	// between, only one side may be logged.
    	if(SdkConfig.traceEnabled)
    	{
    		// Codes 2 and 3 bracket the call into the user listener. The request methods use 0 and
    		// 1.
    		NbiEventLogger.logApiCall((byte) 2, "ReverseGeocodeListenerImpl.onReverseGeocode()", "");
    	}

		((ReverseGeocodeListener)mListener).onReverseGeocode(new ReverseGeocodeInformationImpl(ds), (ReverseGeocodeRequest)mRequest);
    	
    	if(SdkConfig.traceEnabled)
    	{
    		NbiEventLogger.logApiCall((byte) 3, "ReverseGeocodeListenerImpl.onReverseGeocode()", "");
    	}
	}
}
