package com.evridor.search.reversegeocode;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.GeocodeParams;
import evridor.sdk.RequestFactory;
import evridor.sdk.ReverseGeocodeRequest2;
import evridor.sdk.SearchRequestFactory;

/**
 * Performs reverse geocode requests to the LTK service. The supplied listener reverseGeocodeListener receives a callback with the results.<br>
 * Typical usage of this class looks as follows:
 * <pre>
 * ReverseGeocodeListener listener = new ReverseGeocodeListener()
 * {
 *     public void onReverseGeocode(ReverseGeocodeInformation reverseGeocodeInformation, ReverseGeocodeRequest request)
 *     {
 *         Log.v("ReverseGeocode", "Latitude: " + reverseGeocodeInformation.getMapLocation().getCoordinate().getLatitude());
 *         Log.v("ReverseGeocode", "Longitude: " + reverseGeocodeInformation.getMapLocation().getCoordinate().getLongitude());
 *         Log.v("ReverseGeocode", "Street: " + reverseGeocodeInformation.getMapLocation().getStreet());
 *         Log.v("ReverseGeocode", "City: " + reverseGeocodeInformation.getMapLocation().getCity());
 *         Log.v("ReverseGeocode", "State: " + reverseGeocodeInformation.getMapLocation().getState());
 *         Log.v("ReverseGeocode", "Country Code: " + reverseGeocodeInformation.getMapLocation().getCountryCode());
 *         Log.v("ReverseGeocode", "Postal Code: " + reverseGeocodeInformation.getMapLocation().getPostalCode());
 *     }
 * };
 * ReverseGeocodeRequest reverseGeocodeRequest = new ReverseGeocodeRequest(ltkContext, 33.1234 , -84.1234 , true, listener);
 * reverseGeocodeRequest.startRequest();
 * </pre>
 */
public class ReverseGeocodeRequest implements LTKObject, LTKRequest
{
	/**
	 * Built once in the constructor. startRequest always processes this same position.
	 */
	private GeocodeParams query;
    private LTKContext context;
    private ReverseGeocodeListener listener;
	private RequestFactory internalRequest;

	/**
	 * Creates a ReverseGeocodeRequest object. The results should be expected to be received through the supplied ReverseGeocodeListener, reverseGeocodeListener. 
	 * The context object should already have been instantiated and initialized.
	 * 
	 * @param context
	 *            LTKContext already instantiated
	 * @param latitude 
     *            Latitude of position to reverse geocode
	 * @param longitude
     *            Longitude of position to reverse geocode
	 * @param includeAddress
     *            Include the full address in the ReverseGeocode request
	 * @param reverseGeocodeListener
	 *            ReverseGeocodeListener object which will consume the returned information
	 */
    public ReverseGeocodeRequest(LTKContext context,
 double latitude,
 double longitude, boolean includeAddress,
 ReverseGeocodeListener reverseGeocodeListener)
    {
        // Reads the language from the context before the other constructor's null check runs. A
        // null context here therefore fails with NullPointerException, not
        // IllegalArgumentException.
        this(context, latitude, longitude, includeAddress,
            reverseGeocodeListener, context.getLanguage());
    }

    /**
     * Creates a ReverseGeocodeRequest object. The results should be expected to be received through the supplied ReverseGeocodeListener, reverseGeocodeListener. 
     * The context object should already have been instantiated and initialized.
     *
     * @param context
     *            LTKContext already instantiated
     * @param latitude 
     *            Latitude of the position to reverse geocode
     * @param longitude
     *            Longitude of the position to reverse geocode
     * @param includeAddress
     *            Include the full address in the ReverseGeocode request
     * @param reverseGeocodeListener
     *            ReverseGeocodeListener object which will consume the returned information
     * @param language 
     *            Language used for the returned results.
     */
    public ReverseGeocodeRequest(LTKContext context, double latitude, double longitude,
            boolean includeAddress,
            ReverseGeocodeListener reverseGeocodeListener, String language)
    {
        // Both arguments are checked before any field is assigned, so a rejected call leaves no
        // partly built request.
        if (context == null)
        {
            throw new IllegalArgumentException("context is null");
        }
        
        if (reverseGeocodeListener == null)
        {
            throw new IllegalArgumentException("listener is null");
        }

        this.context = context;
        this.listener = reverseGeocodeListener;

        query = new GeocodeParams(latitude, longitude);

        // The includeAddress flag reaches the service as the GeocodeParams locked flag.
        query.setLocked(includeAddress);
               
        query.setLanguage(language);
        
		// The adapter receives this request so the public request object can be handed back with
		// the result.
		ReverseGeocodeRequest2 reverseGeocodeRequest = new ReverseGeocodeRequest2(new ReverseGeocodeListenerImpl(this, this.listener));
		// The context's internal object must be an NBIContextImpl. Otherwise the cast throws
		// ClassCastException during construction.
		NBIContextImpl contextImpl = (NBIContextImpl)this.context.getInternalObject();
		// One internal request is created per ReverseGeocodeRequest and reused by cancel, status
		// and start.
		internalRequest = SearchRequestFactory.createRequest(reverseGeocodeRequest , contextImpl.getSdkContext());
    }
    
	/** {@inheritDoc} */
	public void cancelRequest() {

    	// Read once so the entry and exit logs stay paired even if tracing is toggled during the
    	// call.
    	boolean functionTrace = SdkConfig.traceEnabled;
    	if(functionTrace)
    	{
    		// Codes 0 and 1 bracket the call. The listener uses 2 and 3 around its callback.
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeRequest.cancelRequest()", "");
    	}
		internalRequest.cancelRequest();
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeRequest.cancelRequest()", "");
    	}
	}

	/** {@inheritDoc} */
	public Object getInternalObject() {
		// Returns the RequestFactory, not the GeocodeParams query.
		return internalRequest;
	}

	/** {@inheritDoc} */
	public boolean isRequestInProgress() {
    	boolean functionTrace = SdkConfig.traceEnabled;
		if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeRequest.isRequestInProgress()", "");
    	}
		boolean isRequestInProgress = internalRequest.isRequestInProgress();
		if(functionTrace)
    	{
			// The exit log also carries the returned value.
			NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeRequest.isRequestInProgress()", "" + isRequestInProgress);
    	}
		return isRequestInProgress;
	}

	/** {@inheritDoc} */
	public void startRequest() 
	{
    	boolean functionTrace = SdkConfig.traceEnabled;
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeRequest.startRequest()", "");
    	}
		// Repeated calls send the same position, language and flag that were fixed at
		// construction.
		internalRequest.process(query);
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeRequest.startRequest()", "");
    	}
	}

}
