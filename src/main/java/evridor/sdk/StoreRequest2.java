/*
 * Coupon request for a store: it adds a store-request child to the query and fills it from the
 * holder's offer, options, slice size and search filter.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;

public class StoreRequest2 extends CouponCommand
{
	OfferHolder store;

	public StoreRequest2(OfferHolder store, RequestStatusListener listener)
	{
		super(store, listener);
		this.store = store;
	}

	@Override
	public void populateQuery(TpsElement query)
	{
		TpsElement storeRequestXml = new TpsElement("store-request");
		// The child is attached first and then filled in place by each writer call below.
		query.addChild(storeRequestXml);

		TpsElementWriter.addCriteria(storeRequestXml, store.getOffer());
		TpsElementWriter.addOptions(storeRequestXml, store);
		TpsElementWriter.addSliceSizeFlag(storeRequestXml, store);
		TpsElementWriter.addSearchFilter(storeRequestXml, store.getSearchFilter());
	}
}
