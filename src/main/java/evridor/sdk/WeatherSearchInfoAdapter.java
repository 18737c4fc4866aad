/*
 * Exposes a RouteSegmentList through the WeatherSingleSearchInformation interface by passing each
 * call on to it.
 */
package evridor.sdk;

import com.evridor.common.data.WeatherPOI;
import com.evridor.search.singlesearch.WeatherSingleSearchInformation;

public class WeatherSearchInfoAdapter implements WeatherSingleSearchInformation {
	private RouteSegmentList delegate = null;

	/**
	 * Casts the argument, so any object other than a RouteSegmentList throws ClassCastException
	 * here.
	 */
	public WeatherSearchInfoAdapter(Object obj) {
		delegate = (RouteSegmentList)obj;
	}
	@Override
	public Object getInternalObject() {
		return delegate;
	}
	@Override
	public int getResultCount() {
		return delegate.getResultCount();
	}
	@Override
	public com.evridor.common.data.WeatherPOI getWeatherPOI(int idx) throws java.lang.IndexOutOfBoundsException {
		// Each call casts the POI to PlaceAtOrigin and wraps it in a new WeatherPOI.
		com.jalnetec.nb.data.PlaceAtOrigin wp = (com.jalnetec.nb.data.PlaceAtOrigin)(delegate.getPoi(idx));
		return new WeatherPOI(wp);
	}
	@Override
	public boolean hasMoreResults() {
		return delegate.hasMoreResults();
	}
	/**
	 * Unlike getInternalObject, which returns the list itself, this returns the result of the
	 * list's getData().
	 */
	public Object getNativeObject() {
		return delegate.getData();
	}
}
