/*
 * Forwards status-14 updates to a CallbackHandler and leaves every other status to the base
 * adapter.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class GeocodeRequest2 extends AppRequestAdapter {

	public GeocodeRequest2(CallbackHandler locationListener) {
		super(locationListener);
	}

	/**
	 * Logs the result count, then passes the results to the listener only when one is set; the
	 * listener is cast to CallbackHandler, so it must be one.
	 */
	protected void notifyGeocodeResult(PlaceResults results, AbstractRequest2 request) {
		 logMessage("onGeocode: got " + results.getResultCount() + " results.");
		 if (listener != null)
			 ((CallbackHandler)listener).handle(results, request);
	}

	@Override
	public void onRequestStatusUpdate(NBRequest request, int status, NBException exception, int progress, Object data)
	{
		// Status 14 carries PlaceResults in data. Every other status goes to the base handler.
		if (status == 14)
			notifyGeocodeResult((PlaceResults) data, (AbstractRequest2) request);
		else
			super.onRequestStatusUpdate(request, status, exception, progress, data);
	}
}
