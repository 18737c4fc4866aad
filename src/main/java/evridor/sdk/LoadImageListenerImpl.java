/*
 * Adapts an image result to the public LoadImageListener: each onResult wraps the holder in a
 * CouponImageLoader and hands it, together with the originating LoadImageRequest, to the listener
 * given at construction.
 */
package evridor.sdk;

import com.evridor.common.internal.AsyncRequestBase;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.image.LoadImageListener;
import com.evridor.search.image.LoadImageRequest;

public class LoadImageListenerImpl extends AsyncRequestBase implements ResultListener7
{

    public LoadImageListenerImpl(LoadImageRequest loadImageRequest, LoadImageListener listener)
  {
      super(loadImageRequest, listener);
  }
    
  /**
   * mListener and mRequest are cast back to the types passed to the constructor. When tracing is
   * enabled, the call is bracketed by entry code 2 and return code 3.
   */
  @Override
  public void onResult(PlaceImageHolder placeImageHolder, ResultHandler handler)
  {
      // trace the call entry
      if ( SdkConfig.traceEnabled )
          NbiEventLogger.logApiCall((byte) 2, "LoadImageListenerImpl.onLoadImage()", "");
      
      ((LoadImageListener) mListener).onLoadImage(new CouponImageLoader(placeImageHolder), (LoadImageRequest) mRequest);
      
      // trace the call return
      if ( SdkConfig.traceEnabled )
          NbiEventLogger.logApiCall((byte) 3, "LoadImageListenerImpl.onLoadImage()", "");
  }

}
