package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class GeocodeRequest2 extends AppRequestAdapter {

	public GeocodeRequest2(CallbackHandler locationListener) {
		super(locationListener);
	}

	/**
	 * Logs the result count, then notifies the listener only if one is set.
	 */
	protected void notifyGeocodeResult(PlaceResults pr, AbstractRequest2 abstractrequest) {
		 logMessage("onGeocode: got " + pr.getResultCount() + " results.");
		 if (listener != null)
			 ((CallbackHandler)listener).handle(pr, abstractrequest);
	}

	@Override
	public void onRequestStatusUpdate(NBRequest dn, int i, NBException nbexception, int j, Object obj)
	{
		// Status 14 carries PlaceResults in obj. Every other status goes to the base handler.
		if (i == 14)
			notifyGeocodeResult((PlaceResults) obj, (AbstractRequest2) dn);
		else
			super.onRequestStatusUpdate(dn, i, nbexception, j, obj);
	}
}
