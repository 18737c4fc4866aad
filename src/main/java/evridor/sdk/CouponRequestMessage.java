/*
 * Builds the query body for a coupon search: a coupon-request child of the parent, holding the
 * holder's settings as criteria, then its options, slice-size flag and search filter, written in
 * that order.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;

public class CouponRequestMessage extends CouponCommand {
    SettingsHolder context;

    public CouponRequestMessage(SettingsHolder ctx, RequestStatusListener listener) {
        super(ctx, listener);

        this.context = ctx;
    }

    @Override
    public void populateQuery(TpsElement parent) {
        TpsElement request = new TpsElement("coupon-request");
        parent.addChild(request);

        TpsElementWriter.addCriteria(request, context.getSettings());
        TpsElementWriter.addOptions(request, this.context);
        TpsElementWriter.addSliceSizeFlag(request, this.context);
        TpsElementWriter.addSearchFilter(request, context.getSearchFilter());
    }
}
