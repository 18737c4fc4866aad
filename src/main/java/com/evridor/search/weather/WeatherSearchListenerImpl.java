/*
 * Adapts the native item-result callback to the public weather listener. Each native result is
 * wrapped in a WeatherSearchInformationImpl and passed to the listener together with the request
 * that started the search. The listener and request come from the base-class fields set in the
 * constructor.
 */
package com.evridor.search.weather;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.AbstractSearchResult2;
import evridor.sdk.ItemResultListener;
import evridor.sdk.WeatherSearch;

class WeatherSearchListenerImpl extends AsyncRequestBase implements ItemResultListener
{
	public WeatherSearchListenerImpl(WeatherSearchRequest request, WeatherSearchListener listener) {
		super(request, listener);
	}

	@Override
	public void onResult(AbstractSearchResult2 result, WeatherSearch search){
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)2, "WeatherSearchListenerImpl.onWeatherSearch()", "");
    	}
    	
		((WeatherSearchListener) mListener).onWeatherSearch(
    			new WeatherSearchInformationImpl(result),
    			(WeatherSearchRequest)mRequest);
		
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)3, "WeatherSearchListenerImpl.onWeatherSearch()", "");
    	}
	}
}
