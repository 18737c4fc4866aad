package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Enroll Loyalty Program Request represents a request to enroll a user in a
 * loyalty program.
 */
public class EnrollLoyaltyProgramRequest extends CouponCommand {

    /**
     * The same object that was passed to super, kept with its SearchRequest4 type.
     */
    SearchRequest4 request2;
    /**
     * Construct a request with search request which defines what loyalty
     * location user intend to get into loyalty program.
     *
     * @param couponSearchRequest
     *            Request to defines a loyalty location.
     * @param listener
     *            The callback to handle request events.
     */
    public EnrollLoyaltyProgramRequest(SearchRequest4 couponSearchRequest,
                    RequestStatusListener listener) {
        super(couponSearchRequest, listener);
        this.request2 = couponSearchRequest;
    }

    @Override
    public void populateQuery(TpsElement parent) {
        // Unlike attributes written directly on parent, the request goes into its own child
        // element.
        TpsElement elementWriter = new TpsElement("enroll-loyalty-program-request");
        parent.addChild(elementWriter);
        TpsElementWriter.addRotation(elementWriter, request2.getMode());
        // The search query is what is sent as the phone attribute.
        AttrStrings.putString(elementWriter, "phone", request2.getQuery());
    }


}
