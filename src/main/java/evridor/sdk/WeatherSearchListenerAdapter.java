package evridor.sdk;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.search.singlesearch.WeatherSingleSearchListener;
import com.evridor.search.singlesearch.WeatherSingleSearchRequest;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchResultListener;

/**
 * Hands weather single search results to the public listener, wrapped in WeatherSearchInfoAdapter.
 */
public class WeatherSearchListenerAdapter extends AsyncRequestBase implements SingleSearchResultListener {
    public WeatherSearchListenerAdapter(WeatherSingleSearchRequest request, WeatherSingleSearchListener listener) {
        super(request, listener);
    }

    @Override
    public void onSingleSearch(RouteSegmentList result, NBRequest request) {
        ((WeatherSingleSearchListener) mListener).onWeatherSingleSearch(new WeatherSearchInfoAdapter(result),
                (WeatherSingleSearchRequest) mRequest);
    }
}
