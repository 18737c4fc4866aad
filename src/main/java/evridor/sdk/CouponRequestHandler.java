/*
 * Handles a coupon request in two steps. onResponse wraps the incoming request in a
 * ClippingsMetadataSource and starts it. onRequestCompleted turns the returned node into a coupon
 * list and passes it to the route-result callback. Any failure becomes an NBException with code
 * 66. reportResult runs on every completion, and receives null when parsing succeeded.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;

public class CouponRequestHandler extends BaseRequest3 implements ResponseListener {
    RouteListener2 callback;
    ClippingsMetadataSource listener;

    // Constructor
    public CouponRequestHandler(RouteListener2 co, LogBase sb) {

        super(co, sb);
        callback = co;
    }

    private ItemList5 parseCoupons(TpsNode node) {

        ItemList3 cli = new ItemList3();

        // Takes the coupon-data children in order. A node with none gives an empty list that still
        // carries the parsed response info.
        for (Enumeration ee = node.findChild("coupon-data"); ee.hasMoreElements();) {
            TpsNode tmpnode = (TpsNode) ee.nextElement();

            cli.add(DataCoupon.fromElement(tmpnode));
        }

        // get the request info
        cli.setResponse(parseResult(node));

        return cli;
    }

    @Override
    public void onResponse(ContactIterationRequest sr) {

        listener = new ClippingsMetadataSource(sr, this);
        super.startRequest(listener);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback sr, TpsNode result) {

        NBException error = null;
        try {
            
            super.resetState();

            ItemList5 p = parseCoupons(result);
            callback.onRouteResult(p, this);

        }
        catch (Exception ex) {
            error = new NBException(66, ex);
        }
        finally {
            super.reportResult(error);
        }
    }
}
