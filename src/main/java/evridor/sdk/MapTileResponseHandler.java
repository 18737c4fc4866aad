/*
 * Turns a settings result into a coupon request, and that request's response into a result for the
 * parent listener. onResult builds a CouponRequestMessage from the settings, with this object as
 * its listener, and starts it. onRequestCompleted then resets state, parses the response node and
 * passes the parsed result to the parent; any failure is wrapped and reported through
 * reportResult.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

public class MapTileResponseHandler extends BaseRequest3 implements
        AppRequestListener
{
    CouponRequestMessage couponRequest;
    OnResultListener parent;

    public MapTileResponseHandler(OnResultListener parent,
            com.jalnetec.nb.LogBase log)
    {
        super(parent, log);
        this.parent = parent;
    }

    /**
     * Creates an AppRequest from the TpsNode by calling StoreCouponData.fromXml()
     */
    private AppRequest parseResponse(TpsNode response)
    {
        return StoreCouponData.fromXml(response);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback cb, TpsNode response)
    {
        NBException x = null;
        try
        {
            resetState();
            AppRequest results = parseResponse(response);
            parent.onResult(results, this);
        }
        catch (Exception e1)
        {
            // Code 66 wraps a failure in parsing or in the parent's own onResult. The finally
            // block calls reportResult on success too, with x still null.
            x = new NBException(66, e1);
        }
        finally
        {
            reportResult(x);
        }
    }

    @Override
    public void onResult(SettingsHolder settings)
    {
        // Each settings result starts a new request, and the field keeps only the latest one.
        couponRequest = new CouponRequestMessage(settings, this);

        startRequest(couponRequest);
    }

    
}
