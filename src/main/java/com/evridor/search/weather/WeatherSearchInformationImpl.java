/*
 * Presents one native weather search result through the weather search information interface,
 * keeping the native object for internal access. getWeatherPOI builds a WeatherPOI from the native
 * place, or returns null when there is none. hasMoreResults passes the native paging flag through.
 * When tracing is on, each public method records a trace call tagged 0 before its work and one
 * tagged 1 after it.
 */
package com.evridor.search.weather;

import com.evridor.common.LTKObject;
import com.evridor.common.data.WeatherPOI;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.PlaceAtOrigin;

import evridor.sdk.AbstractSearchResult2;

class WeatherSearchInformationImpl implements LTKObject, WeatherSearchInformation {

	private AbstractSearchResult2 nativeResult;
	
	public WeatherSearchInformationImpl(Object object) {
		// The cast throws ClassCastException unless the argument is an AbstractSearchResult2.
		nativeResult = (AbstractSearchResult2) object;
	}
	
	@Override
	public Object getInternalObject() {
		return nativeResult;
	}

	@Override
	public WeatherPOI getWeatherPOI() {
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)0, "WeatherSearchInformationImpl.getWeatherPOI()", "");
    	}
    	
		WeatherPOI weather = null;
		PlaceAtOrigin wp = nativeResult.getResult();
		if(wp!=null)
		{
			weather = new WeatherPOI(wp);
		}
		
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)1, "WeatherSearchInformationImpl.getWeatherPOI()", "");
    	}
		
        return weather;
	}

	@Override
	public boolean hasMoreResults() {
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)0, "WeatherSearchInformationImpl.hasMoreResults()", "");
    	}
    	
		boolean result = nativeResult.hasMoreResults();
		
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)1, "WeatherSearchInformationImpl.hasMoreResults()", "" + result);
    	}
		return result;
	}

	public Object unwrap() {
		// Unlike getInternalObject, this returns the native result's data rather than the native
		// result itself.
		return nativeResult.getData();
	}
	

}
