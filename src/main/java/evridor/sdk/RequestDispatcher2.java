/*
 * Receives coupon image results and queues each one on the shared dispatcher as event 97, with
 * this object as the listener.
 */
package evridor.sdk;

import com.evridor.connector.dispatch.IAppRequestListener;
import com.evridor.connector.dispatch.NBDispatcher;

public class RequestDispatcher2 extends DispatchingRequestListener implements ResultListener7
{

    public RequestDispatcher2(IAppRequestListener ltkListener)
    {
        super(ltkListener);

    }

    // On COUPONS
    @Override
    public void onResult(PlaceImageHolder couponImage, ResultHandler h)
    {
        NBDispatcher.getDispatcher().putNBRequestEvent(h, this, 97, couponImage);
    }
}
