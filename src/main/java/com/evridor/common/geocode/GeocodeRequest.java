package com.evridor.common.geocode;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.MapLocation;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.GeoPoint;

import evridor.sdk.AbstractRequest2;
import evridor.sdk.GeocodeRequest2;
import evridor.sdk.RangeCursor;
import evridor.sdk.SearchRequestFactory;

/**
 * Performs geocode requests to the LTK service: the address or freeform line of a MapLocation is turned into
 * the locations that match it. The supplied listener geocodeListener receives a callback with the results.
 */
public class GeocodeRequest implements LTKObject, LTKRequest
{
	private RangeCursor query;
    private LTKContext context;
    private GeocodeListener listener;
	private AbstractRequest2 internalRequest;

	/**
	 * Creates a GeocodeRequest object. The context object should already have been instantiated and initialized.
	 *
	 * @param context
	 *            LTKContext already instantiated
	 * @param location
	 *            MapLocation holding the address fields or the freeform line to geocode
	 * @param geocodeListener
	 *            GeocodeListener object which will consume the returned information
	 */
    public GeocodeRequest(LTKContext context, MapLocation location, GeocodeListener geocodeListener)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("context is null");
        }
        if (location == null)
        {
            throw new IllegalArgumentException("location is null");
        }
        if (geocodeListener == null)
        {
            throw new IllegalArgumentException("listener is null");
        }

        this.context = context;
        this.listener = geocodeListener;

        query = new RangeCursor((GeoPoint) location.getInternalObject());

		GeocodeRequest2 geocodeRequest = new GeocodeRequest2(new GeocodeListenerImpl(this, this.listener));
		NBIContextImpl contextImpl = (NBIContextImpl)this.context.getInternalObject();
		internalRequest = SearchRequestFactory.create(geocodeRequest, contextImpl.getSdkContext());
    }

    /**
     * The location this request geocodes, as the caller gave it.
     */
    GeoPoint getJccLocation() {
        return query.getSource();
    }

	/** {@inheritDoc} */
	public void cancelRequest() {
    	boolean functionTrace = SdkConfig.traceEnabled;
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 0, "GeocodeRequest.cancelRequest()", "");
    	}
		internalRequest.cancelRequest();
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 1, "GeocodeRequest.cancelRequest()", "");
    	}
	}

	/** {@inheritDoc} */
	public Object getInternalObject() {
		return internalRequest;
	}

	/** {@inheritDoc} */
	public boolean isRequestInProgress() {
		return internalRequest.isRequestInProgress();
	}

	/** {@inheritDoc} */
	public void startRequest()
	{
    	boolean functionTrace = SdkConfig.traceEnabled;
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 0, "GeocodeRequest.startRequest()", "");
    	}
		internalRequest.execute(query);
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 1, "GeocodeRequest.startRequest()", "");
    	}
	}
}
