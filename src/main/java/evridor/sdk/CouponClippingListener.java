/*
 * Watches request status updates for state 96. It logs the coupon count, then hands the ItemList5
 * results and the request, as a ResponseListener, to the RouteListener2. All other states go to
 * AppRequestAdapter unchanged.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public class CouponClippingListener extends AppRequestAdapter
{
    public CouponClippingListener(RouteListener2 listener)
    {
        super(listener);
    }
    
    public void onClippingResponse(ItemList5 resultsInfo, ResponseListener responseListener)
    {
        // For 3 coupons this logs "GetExistingClippingRequest: coupons count - 3;".
        String strLogMsg = new StringBuffer("GetExistingClippingRequest: ").append("coupons count - ").append(resultsInfo.size()).append(";").toString();

        logMessage(strLogMsg);
        
        
        if (listener != null)
        {
            ((RouteListener2)listener).onRouteResult(resultsInfo, responseListener);
        }
    }
    
    @Override
    public void onRequestStatusUpdate(com.jalnetec.nb.NBRequest request, int state, NBException exception, int percentComplete, Object results)
    {
        
        switch(state)
        {
        case 96: // get existing clippings completed
            
            // If the request is not a ResponseListener, or the results are not an ItemList5, this
            // line throws ClassCastException.
            onClippingResponse((ItemList5)results, (ResponseListener)request);
            
            break;
        
        default:
            
            super.onRequestStatusUpdate(request, state, exception, percentComplete, results);
            
        }
    }
}
