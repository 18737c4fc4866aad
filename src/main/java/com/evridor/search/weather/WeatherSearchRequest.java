package com.evridor.search.weather;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.data.Coordinates;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.common.LTKRequest;
import com.jalnetec.nb.data.LatLon;

import evridor.sdk.SearchHandle;
import evridor.sdk.SearchHelper;
import evridor.sdk.SearchRequestFactory;
import evridor.sdk.WeatherRequestListener;
import evridor.sdk.WeatherSearch;
import evridor.sdk.WeatherSearch2;

/**
 * Weather search request. Provides the interface for the application to manage
 * the weather search request. An app can cancel, check status and can control
 * the request.
 */
public class WeatherSearchRequest implements LTKRequest,
		LTKObject {

	private SearchHandle nativeRequest;

	/**
	 * Create a weather search request.
	 * 
	 * @param context
	 *            context
	 * @param center
	 *            the geo location to search weather data
	 * @param searchType
	 *            weather search type
	 * @param listener
	 *            listener to receive events from the request
	 */
	public WeatherSearchRequest(LTKContext context, Coordinates center,
			int searchType, WeatherSearchListener listener) {
		// The first missing argument is reported in the order context, center, listener, and only
		// then an unsupported search type. Every invalid case throws, so nativeRequest is set
		// whenever construction succeeds.
		if (context == null || center == null || listener == null
				|| !SearchHelper.isSupportedType(searchType)) {
			if (context == null) {
				throw new IllegalArgumentException("context is null");
			} else if (center == null) {
				throw new IllegalArgumentException("center is null");
			} else if (listener == null) {
				throw new IllegalArgumentException("listener is null");
			} else if (!SearchHelper.isSupportedType(searchType)) {
				throw new IllegalArgumentException(
						"extendedConfiguration is incorrect.");
			}
		} else {
			// Only latitude and longitude are copied from center into the native point.
			WeatherSearch2 params = new WeatherSearch2(
					new LatLon(
							center.getLatitude(), 
							center.getLongitude()));

			// Types other than 0, 2 and 4 pass SearchHelper.isSupportedType but leave the weather
			// options at the WeatherSearch2 defaults.
			switch (searchType) {
			case 0:
				params.setFlags(false, false, false);
				break;
			case 2:
				params.setFlags(false, true, false);
				break;
			case 4:
				params.setFlags(false, false, true);
				break;
			default:
				break;
			}

			// The context's internal object must be an NBIContextImpl, or this cast throws
			// ClassCastException. The search language comes from that context's locale.
			params.setLanguage(((NBIContextImpl) context.getInternalObject())
					.getLocale());
			// Results reach the caller's listener through WeatherSearchListenerImpl, which also
			// passes this request back with each result.
			WeatherSearchListenerImpl wl = new WeatherSearchListenerImpl(this,
					listener);
			NBIContextImpl nbiCtx = (NBIContextImpl) context
					.getInternalObject();
			WeatherSearch weatherSearch = SearchRequestFactory.createWeatherSearch(
					new WeatherRequestListener(wl), nbiCtx.getNbContext());

			// The handle keeps the native search and its parameters together, and the other
			// methods read them back from here.
			nativeRequest = new SearchHandle(weatherSearch, params);
		}
	}

	/**
	 * This method cancels the request if the request is in progress.
	 * 
	 */
	@Override
	public void cancelRequest() {
		// Entry and exit are logged only while tracing is enabled.
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)0, "WeatherSearchRequest.cancelRequest()", "");
    	}
		nativeRequest.cancelRequest();
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)1, "WeatherSearchRequest.cancelRequest()", "");
    	}
	}

	/**
	 * This method is used to check if this request is currently in progress.
	 * 
	 * @return true if in progress else false.
	 */
	@Override
	public boolean isRequestInProgress() {
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)0, "WeatherSearchRequest.isRequestInProgress()", "");
    	}
		// The exit trace carries the returned value.
		boolean inProgress = nativeRequest.isRequestInProgress();
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)1, "WeatherSearchRequest.isRequestInProgress()", "" + inProgress);
    	}
		return inProgress;
	}

	/**
	 * Start the request. After starting the request, the registered listener
	 * can start receiving events from the request.
	 * 
	 */
	@Override
	public void startRequest() {
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)0, "WeatherSearchRequest.startRequest()", "");
    	}
		((WeatherSearch) nativeRequest.getRequest())
				.execute((WeatherSearch2) nativeRequest.getListener());
		if(SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte)1, "WeatherSearchRequest.startRequest()", "");
    	}
	}

	@Override
	public Object getInternalObject() {
		return nativeRequest;
	}
}
