package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * A store (coupon offers) request as RequestFactory3 gives it: started with the offer to look up; the store list
 * found goes to its ResultListener5.
 */
public interface StoreRequest extends NBRequest {
    void setOffer(OfferHolder offerHolder);
}
