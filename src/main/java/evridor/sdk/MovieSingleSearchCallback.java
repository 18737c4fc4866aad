/*
 * Adapts a single-search result callback to a theater search listener. When onSingleSearch fires,
 * it wraps the route segment list in SingleSearchInfoImpl and hands it to the stored listener
 * along with the stored request. If tracing is enabled, it logs the API call before and after the
 * listener runs.
 */
package evridor.sdk;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.singlesearch.TheaterSingleSearchListener;
import com.evridor.search.singlesearch.TheaterSingleSearchRequest;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchResultListener;

public class MovieSingleSearchCallback extends AsyncRequestBase implements SingleSearchResultListener {

    public MovieSingleSearchCallback(TheaterSingleSearchRequest request, TheaterSingleSearchListener listener) {
        super(request, listener);
    }


    /**
     * onSingleSearch3 is a callback used to report results from a single search request. SingleSearchInfoImpl is a wrapper to pass results
     * back to location toolkit.
     */
    @Override
    public void onSingleSearch(RouteSegmentList rst, NBRequest nberror) {
        if( SdkConfig.traceEnabled ) {
            NbiEventLogger.logApiCall((byte) 2, "SingleSearchListenerImpl.onSingleSearch()", "");
        }
        ((TheaterSingleSearchListener) mListener).onSingleSearch(new SingleSearchInfoImpl(rst), (TheaterSingleSearchRequest) mRequest);
        if( SdkConfig.traceEnabled ) {
            NbiEventLogger.logApiCall((byte) 3, "SingleSearchListenerImpl.onSingleSearch()", "");
        }
    }
}
