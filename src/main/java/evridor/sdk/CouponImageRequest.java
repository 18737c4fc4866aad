package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * Request adapter that is used to load an image for a coupon.
 */
public class CouponImageRequest extends AppRequestAdapter {

    public CouponImageRequest(ResultListener7 listener) {
        super(listener);
    }

    protected void onCouponImageLoaded(PlaceImageHolder image, ResultHandler req) {
        logMessage(new StringBuffer("LoadCouponImageRequest: completed.").toString());

        // The cast assumes the listener passed to the constructor, which is always a
        // ResultListener7 here.
        if (listener != null) {
            ((ResultListener7) listener).onResult(image, req);
        }
    }

    @Override
    public void onRequestStatusUpdate(NBRequest pReq, int rs, NBException e, int percentage, Object statusObj) {

        switch (rs) {
            // coupon image loaded
            case 97:
                // For status 97 the casts require statusObj to be a PlaceImageHolder and pReq a
                // ResultHandler; otherwise ClassCastException. All other statuses go to the
                // base adapter.
                onCouponImageLoaded((PlaceImageHolder) statusObj, (ResultHandler) pReq);
                break;

            default:
                super.onRequestStatusUpdate(pReq, rs, e, percentage, statusObj);
        }
    }

}
