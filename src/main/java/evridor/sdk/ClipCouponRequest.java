/*
 * Builds the query body for clipping one coupon: a clip-coupon-request child of the given parent,
 * carrying a rotation taken from the route's owner and the route's label as coupon-id.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;

public class ClipCouponRequest extends CouponCommand {
    DelegatingRoute source;
    
    public ClipCouponRequest(DelegatingRoute source, RequestStatusListener listener) {
        super(source, listener);

        this.source = source;
    }

    @Override
    public void populateQuery(TpsElement parent) {
        TpsElement request = new TpsElement("clip-coupon-request");

        parent.addChild(request);

        TpsElementWriter.addRotation(request, source.getOwner());

        AttrStrings.addString(request, "coupon-id", this.source.getLabel());
    }
}
