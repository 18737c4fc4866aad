/*
 * Passes status 101 of a weather single search to the SingleSearchResultListener, with the data
 * cast to RouteSegmentList and the originating request. With a null listener the result is
 * dropped. Every other status goes to AppRequestAdapter.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchResultListener;

/**
 * UI-side adapter of a weather single search: its results (event 101 of DispatchingSearchListener)
 * go to the SingleSearchResultListener.
 */
public class WeatherSearchRequestHandler extends AppRequestAdapter {
    public WeatherSearchRequestHandler(SingleSearchResultListener listener) {
        super(listener);
    }

    @Override
    public void onRequestStatusUpdate(NBRequest request, int status, NBException e, int progress, Object data) {
        if (status == 101) {
            // The listener must implement SingleSearchResultListener, or the cast throws.
            if (listener != null)
                ((SingleSearchResultListener) listener).onSingleSearch((RouteSegmentList) data, request);
        } else {
            super.onRequestStatusUpdate(request, status, e, progress, data);
        }
    }
}
