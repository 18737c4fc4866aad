/*
 * Extends RequestListener with one callback, onResults, that receives an array of CityInfo.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface CouponResultListener
    extends RequestListener
{

    public abstract void onResults(CityInfo acityinfo[]);
}
