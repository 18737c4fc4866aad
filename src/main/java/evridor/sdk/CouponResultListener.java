package evridor.sdk;

import com.jalnetec.nb.BaseListener;

public interface CouponResultListener
    extends BaseListener
{

    /**
     * Results arrive as an array of CityInfo.
     */
    public abstract void onResults(CityInfo acityinfo[]);
}
