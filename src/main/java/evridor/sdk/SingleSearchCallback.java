package evridor.sdk;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.singlesearch.SingleSearchListener;
import com.evridor.search.singlesearch.SingleSearchRequest;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchResultListener;

/**
 * Passes single search results to the toolkit's SingleSearchListener, wrapped in
 * SingleSearchInfoImpl. The request and listener must be the single search types, because the
 * callback casts them.
 */
public class SingleSearchCallback extends AsyncRequestBase implements SingleSearchResultListener {

	public SingleSearchCallback(SingleSearchRequest request, SingleSearchListener listener) {
		super(request, listener);
}

/**
 * onSingleSearch is a callback used to report results from a single search request. SingleSearchInfoImpl is a wrapper to pass results
 * back to location toolkit.
 */
@Override
public void onSingleSearch(RouteSegmentList rst, NBRequest nberror) {
	// With tracing on, the listener call is logged before (code 2) and after (code 3).
	if( SdkConfig.traceEnabled ) {
		NbiEventLogger.logApiCall((byte)2, "SingleSearchListenerImpl.onSingleSearch()", "");
	}
	((SingleSearchListener) mListener).onSingleSearch(new SingleSearchInfoImpl(rst), (SingleSearchRequest) mRequest);
	if( SdkConfig.traceEnabled ) {
		NbiEventLogger.logApiCall((byte)3, "SingleSearchListenerImpl.onSingleSearch()", "");
	}
}
}
