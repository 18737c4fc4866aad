/*
 * Adapts the SingleSearchResultListener callback to a TheaterSingleSearchListener. It wraps the
 * segment list in SingleSearchInfoImpl and passes the stored TheaterSingleSearchRequest instead of
 * the NBRequest given to the callback.
 */
package evridor.sdk;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.singlesearch.TheaterSingleSearchListener;
import com.evridor.search.singlesearch.TheaterSingleSearchRequest;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.search.singlesearch.SingleSearchResultListener;

public class SingleSearchListenerAdapter extends AsyncRequestBase implements
		SingleSearchResultListener {

	public SingleSearchListenerAdapter(
			TheaterSingleSearchRequest fTheaterSingleSearchRequest,
			TheaterSingleSearchListener fTheaterSingleSearchListener) {
		super(fTheaterSingleSearchRequest,fTheaterSingleSearchListener);
	}

	@Override
	public void onSingleSearch(RouteSegmentList segmentList,
			NBRequest requestInfo) 
	{
		// When tracing is on, the call is logged with code 2 before the listener runs and with
		// code 3 after it returns.
		if ( SdkConfig.traceEnabled ) {
			NbiEventLogger.logApiCall(
					(byte) 2,
					"SingleSearchListenerImpl.onSingleSearch()",
					"");
		}
		
		((TheaterSingleSearchListener)mListener).onSingleSearch(new SingleSearchInfoImpl(segmentList),
					(TheaterSingleSearchRequest) mRequest);
			
			if ( SdkConfig.traceEnabled ) {
				NbiEventLogger.logApiCall(
						(byte) 3,
						"SingleSearchListenerImpl.onSingleSearch()",
						"");
			}
		
	}

}
