/*
 * Builds a geocode query from a RangeCursor and turns the server's reply into a SearchResultList
 * for a CallbackHandler. The constructor takes the slice result from the cursor's range.
 * populateQuery writes the address, that slice result and, when present, the callback position. On
 * completion the slice result is replaced by the one parsed from the response, so getSliceResult
 * then returns the server's value. The completed, cancelled, error and timed-out paths all clear
 * the response tracker; progress leaves it alone.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.SliceResult;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.nb.internal.data.LocationInfo;
import com.jalnetec.nb.internal.data.PositionSerializer;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

import java.util.Enumeration;
import java.util.Vector;

public class GeocodeRequestHandler extends AbstractRequest
{
	public final static String FREEFORM_TYPE = "freeform";
	public final static String AIRPORT_TYPE = "airport";
	public final static String INTERSECT_TYPE = "intersect";
	public final static String STREET_TYPE = "street";
	public final static String PHONE_TYPE = "phone";
	
	private RangeCursor request;
	private Vector results;
	private SliceResult sliceResult;
	private CallbackHandler listener;
	private GeocodeRequest responseTracker;

	GeocodeRequestHandler(RangeCursor geocodeRequest, GeocodeRequest responseTracker, CallbackHandler geocodeListener)
	{
		request = geocodeRequest;
		listener = geocodeListener;
		this.responseTracker = responseTracker;
		// Seeds the slice result from the request so the first query carries the requested range;
		// onRequestCompleted later overwrites it.
		sliceResult = geocodeRequest.getRange();
	}

	@Override
	public void populateQuery(TpsElement query)
	{
		query.addChild(DataXmlCodec.buildAddressElement(request.getSource()));
		query.addChild(DataXmlCodec.buildSliceResult(sliceResult));
		if(request.getCallback() != null)
			query.addChild(PositionSerializer.toElement(request.getCallback()));
		// Writes the source, range and callback to the config log only when network debugging is
		// on.
		if(DebugConfig.networkEnabled)
			ConfigLog.writeGeoCodeRequest(request.getSource(), request.getRange(), request.getCallback());
	}
	
	@Override
	public void onRequestCancelled(LocationRequestCallback callback)
	{
		super.onRequestCancelled(callback);
		// The listener is called before clear(), so it receives the tracker in its pre-clear
		// state.
		listener.onRequestCancelled(responseTracker);
		responseTracker.clear();
	}

	@Override
	public void onRequestProgress(LocationRequestCallback callback, int progress)
	{
		super.onRequestProgress(callback, progress);
		listener.onRequestProgress(progress, responseTracker);
	}

	@Override
	public void onRequestError(LocationRequestCallback callback, NBException error)
	{
		super.onRequestError(callback, error);
		listener.onRequestError(error, responseTracker);
		responseTracker.clear();
	}
	
	@Override
	public void onRequestCompleted(LocationRequestCallback callback, TpsNode response)
	{
		// The server's slice result replaces the one sent, so getSliceResult reflects the reply.
		sliceResult = DataXmlCodec.parseSliceResult(AttrChild.getChild(response, "sliceres"));
	    // Capacity uses the response's total child count, not just the locmatch children; it only
	    // sizes the vector.
	    results = new Vector(response.getChildCount());
	    // Each locmatch child becomes one parsed result, kept in response order; a reply with none
	    // yields an empty list.
	    for(Enumeration matches = response.findChild("locmatch"); matches.hasMoreElements();)
		{
			TpsNode el = (TpsNode)matches.nextElement();
			results.addElement(LocationInfo.parseSearchResult(el));
		}

	    SearchResultList resultList = new SearchResultList();
	    resultList.setResults(results);
	    resultList.setMetadata(sliceResult);

	    // Unlike the cancel, error and timeout paths, the tracker is cleared before the listener
	    // is called, so handle and onRequestComplete see it already cleared.
	    responseTracker.clear();
		listener.handle(resultList, responseTracker);
		listener.onRequestComplete(responseTracker);
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback callback)
	{
		super.onRequestTimedOut(callback);
		listener.onRequestTimedOut(responseTracker);
		responseTracker.clear();
	}
	
	@Override
	protected String getType()
	{
		return "geocode";
	}
	
	SliceResult getSliceResult()
	{
		return sliceResult;
	}

}
