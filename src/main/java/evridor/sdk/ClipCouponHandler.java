/*
 * Handles the status updates of a coupon-clip request. Status 94 goes to onClipCouponResult, which
 * logs the result's title and secondary name and then passes the Description and the request to
 * the DataItemListener given at construction. Any other status falls through to the
 * AppRequestAdapter handling.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * A class that handles the Clipping Coupon requests.
 * 
 */
public class ClipCouponHandler extends AppRequestAdapter {

    public ClipCouponHandler(DataItemListener listener) {
        super(listener);
    }    

    public void onClipCouponResult(Description d,
            ResponseListener4 responseListener) {
        StringBuffer sb = new StringBuffer();
        sb.append("ClipCouponRequest: ");
        sb.append("status - ");
        sb.append(d.getTitle());
        sb.append(";");        
        sb.append("clippingID - ");
        sb.append(d.getSecondaryName());
        sb.append(";");
        logMessage(sb.toString());
        
        // With no listener the result is only logged.
        if (this.listener != null) {
            ((DataItemListener) this.listener).handle(d, responseListener);
        }
    }

    @Override
    public void onRequestStatusUpdate(NBRequest response, int status,
            NBException exception, int extraInfo, Object result) {
        // status reported for a clip coupon result
        if (status == 94) {
            // On status 94 the request must be a ResponseListener4 and the result a Description,
            // or the casts throw ClassCastException.
            onClipCouponResult((Description) result,
                    (ResponseListener4) response);
        } else {
            super.onRequestStatusUpdate(response, status, exception, extraInfo,
                    result);
        }
    }
}
