package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Builds the query that moves a clipping, identified by the holder's route id.
 */
public class MoveClippingRequest2 extends CouponCommand
{

    RouteRequestHolder clipping;

    public MoveClippingRequest2(RouteRequestHolder holder, RequestStatusListener listener)
    {
        super(holder, listener);
        clipping = holder;
    }

    @Override
    public void populateQuery(TpsElement query)
    {
        // The child is attached to the query before its category and clipping-id are filled in.
        // The route type (a card) is written as its element and the route id becomes clipping-id.
        TpsElement moveRequest = new TpsElement("move-clipping-request");
        query.addChild(moveRequest);
        TpsElementWriter.addRotation(moveRequest, clipping.getRouteType());
        AttrStrings.putString(moveRequest, "clipping-id", clipping.getRouteId());
    }
}
