/*
 * Bridges a single-search result callback to a weather search listener. onSingleSearch wraps the
 * route segment list in a WeatherSearchInfoAdapter and hands it, with the original request, to the
 * listener, logging entry and exit markers when tracing is on.
 */
package evridor.sdk;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.singlesearch.WeatherSingleSearchListener;
import com.evridor.search.singlesearch.WeatherSingleSearchRequest;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchResultListener;

public class WeatherSearchListener extends AsyncRequestBase implements SingleSearchResultListener {
    /**
     * The base keeps the request and listener, which the callback reads back as mRequest and
     * mListener and casts to these same types.
     */
    public WeatherSearchListener(WeatherSingleSearchRequest weatherSingleSearchRequest, WeatherSingleSearchListener weatherSingleSearchListener) {
        super(weatherSingleSearchRequest, weatherSingleSearchListener);
    }

    @Override
    public void onSingleSearch(RouteSegmentList routeSegmentList, NBRequest nbSearchResult) {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 2, "WeatherSingleSearchListenerImpl.onWeatherSingleSearch()", "");
        }
        ((WeatherSingleSearchListener) this.mListener).onWeatherSingleSearch(new WeatherSearchInfoAdapter(routeSegmentList), (WeatherSingleSearchRequest) this.mRequest);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 3, "WeatherSingleSearchListenerImpl.onWeatherSingleSearch()", "");
        }
    }
}
