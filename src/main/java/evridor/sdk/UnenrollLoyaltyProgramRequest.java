/*
 * Adds an unenroll-loyalty-program-request element to the query. The element carries the rotation
 * from the session's source and the session's getName3 value as the phone attribute.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;

/**
* This request is for unenrolling a previously enrolled loyalty program.
*/
public class UnenrollLoyaltyProgramRequest extends CouponCommand {
	/**
	 * Kept here as well as passed to the superclass, because populateQuery reads from it.
	 */
	RequestHolder session;

	public UnenrollLoyaltyProgramRequest(RequestHolder session,
			RequestStatusListener requestListener) {
		super(session, requestListener);
		this.session = session;
	}
	
	@Override
	public void populateQuery(TpsElement query) {
		TpsElement request = new TpsElement("unenroll-loyalty-program-request");
		query.addChild(request);
		TpsElementWriter.addRotation(request, session.getSource());
		AttrStrings.writeString(request, "phone", session.getName3());
	}
}
