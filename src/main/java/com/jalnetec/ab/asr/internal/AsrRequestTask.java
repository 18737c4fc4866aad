package com.jalnetec.ab.asr.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.LocationInfo;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import evridor.sdk.AbstractRequest;
import evridor.sdk.ByteConverter;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.LogFlags;
import evridor.sdk.AsrEventLogger;
import evridor.sdk.RequestHandler;
import com.jalnetec.ab.asr.internal.SearchParams;
import evridor.sdk.SearchQuery2;

/**
 * Builds the asr-reco request body from a SearchQuery2 and forwards every outcome to the processor
 * and the listener.
 */
class AsrRequestTask extends AbstractRequest
{
	private SearchQuery2 request;
	private AsrRequestProcessor handler;
	private RequestHandler listener;
	
	/**
	 * Constructor AsrRequestTask
	 * @param request
	 * @param handler
	 * @param listener
	 */
	AsrRequestTask(SearchQuery2 request, AsrRequestProcessor handler, RequestHandler listener) 
	{
		this.request = request;
		this.handler = handler;
		this.listener = listener;
	}
	
	private void writeRecognitions(TpsElement parent)
	{
		int numRecos = request.getParamCount();
		
		for (int index=0; index < numRecos; index++) {
			SearchParams reco = request.getParam(index);
			parent.addChild(GrammarXmlEncoder.buildFieldData(reco));
			
			if (LogFlags.networkEnabled) {
				boolean viaUrl = false;
				String dataId =  reco.getDataId();
				// Used only for the log. A recognition without a data id is logged with viaUrl set
				// and its payload length as the id, so 16000 bytes logs "16000".
				if (dataId == null || dataId.length() == 0) {
					viaUrl = true;
					byte[] data = reco.getData();
					dataId = String.valueOf(data == null ? 0 : data.length);
				}
				
				AsrEventLogger.logAsrRequest(viaUrl, dataId, reco.getInteraction(), 
						reco.getSource(), reco.getText(), request.getID());
			}
		}
	}
	
	private void writeRecentLocations(TpsElement parent)
	{
		int numLocs = request.getLocationCount();
		
		for (int i=0; i < numLocs; i++) {
				SearchQuery2.LocationEntry loc = request.getLocation(i);
				// One recent-loc element per entry, in query order. The timestamp becomes
				// last-used and the priority becomes frequency.
				TpsElement history = new TpsElement("recent-loc", parent);
				history.addChild(LocationInfo.toXmlElement(loc.location));
				TypedAttrReader.setLong(history, "last-used", loc.timestamp);
				TypedAttrReader.setLong(history, "frequency", loc.priority);
			}
	}
		
//	 tell the base class how to begin the formal query portion of the <request>...</request> body
	@Override
	protected void populateQuery(TpsElement element)
	{
		// Recognitions go first, then recent locations and the optional marker elements, then the
		// attributes.
		writeRecognitions(element);
		writeRecentLocations(element);
		
		if (request.getSelectedPlace() != null)
			element.addChild(ByteConverter.toGpsPacket(request.getSelectedPlace()));
		
		if (request.isForceRefresh())
			element.addChild(new TpsElement("want-accuracy"));
		
		// Cache-only asks for extended completion codes, which handleResponse then examines.
		if (request.isCacheOnly())
			element.addChild(new TpsElement("want-extended-codes"));
		
		AttrStrings.setString(element, "asr-engine", request.getSortKey());
		AttrStrings.setString(element, "user-lang", request.getLanguage());
		AttrStrings.setString(element, "asr-id", request.getID());
		String country = request.getCountry();
		// The country is omitted when null or empty, the same rule handleResponse uses for
		// setCountry.
		if (country != null && country.length() != 0)
			AttrStrings.setString(element, "country", country);
	}
	
	/**
	 * After a request has completed this method is called to process the response
	 * @param task The gateway task that has completed
	 * @param response TpsNode
	 */
	@Override
	public void onRequestCompleted(LocationRequestCallback task, TpsNode response)
	{
		// On success the processor clears its in-progress flag inside handleResponse. The failure
		// paths below call clear after the listener instead.
		handler.handleResponse(response);
	}
	
	/**
	 * Called when the request has been cancelled.
	 * @param task LocationRequestCallback
	 */
	@Override
	public void onRequestCancelled(LocationRequestCallback task)
	{
		super.onRequestCancelled(task);
		// The listener is told before clear, so isRequestInProgress still reports true during the
		// callback.
		listener.onRequestCancelled(handler);
		handler.clear();
	}
	
	/**
	 * Reports the progress of the request.
	 * @param task LocationRequestCallback
	 * @param percent int
	 */
	@Override
	public void onRequestProgress(LocationRequestCallback task, int percent)
	{
		super.onRequestProgress(task, percent);
		listener.onRequestProgress(percent, handler);
	}
	
	/**
	 * Called when an error occurs during the request processing.
	 * @param task LocationRequestCallback
	 * @param cause NBException
	 */
	@Override
	public void onRequestError(LocationRequestCallback task, NBException cause)
	{
		super.onRequestError(task, cause);
		listener.onRequestError(cause, handler);
		handler.clear();
	}
	
	@Override
	public void onRequestTimedOut(LocationRequestCallback task)
	{
		super.onRequestTimedOut(task);
		listener.onRequestTimedOut(handler);
		handler.clear();
	}
	
	@Override
	protected String getType()
	{
		return "asr-reco";
	}

}
