package evridor.sdk;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.map.search.image.LoadImageListener;
import com.evridor.map.search.image.LoadImageRequest;

/**
 * Passes loaded images on to a LoadImageListener.
 */
public class LoadImageListenerAdapter extends AsyncRequestBase implements
		ResultListener7 {

	/**
	 * constructor of LoadImageListenerAdapter
	 * @param request - actual request
	 * @param listener - listener to notify
	 */
	public LoadImageListenerAdapter(LoadImageRequest request,
			LoadImageListener listener) {
		super(request, listener);
	}

	/**
	 * 
	 * @param placeImageHolder
	 *            the place image holder
	 * @param ri
	 *            the result info
	 */
	@Override
	public void onResult(PlaceImageHolder placeImageHolder, ResultHandler ri) {
		// Trace entries tagged 2 and 3 go before and after the listener callback.
		if (SdkConfig.traceEnabled) {
			NbiEventLogger
					.logApiCall(
							(byte) 2,
							"LoadImageListenerImpl.onLoadImage()",
							"");
		}
		((LoadImageListener) this.mListener).onLoadImage(new CouponImageInfo(
				placeImageHolder), ((LoadImageRequest) this.mRequest));
		if (SdkConfig.traceEnabled) {
			NbiEventLogger
					.logApiCall(
							(byte) 3,
							"LoadImageListenerImpl.onLoadImage()",
							"");
		}
	}
}
