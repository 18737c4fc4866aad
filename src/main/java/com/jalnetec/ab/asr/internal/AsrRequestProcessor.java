/*
 * Runs one voice recognition request and turns the gateway reply into a result for the listener.
 * setRequestParams stores the query, sets the in-progress flag, creates an AsrRequestTask, reports
 * the start and starts the task. When the task completes it calls handleResponse, which builds a
 * recognized or ambiguous result, passes it to handleRequest, then calls onRequestComplete and
 * clears the flag. On cancel, error or timeout the task calls clear instead. setResultListener
 * sends timing statistics separately and blocks on this object's monitor until
 * onStatsRequestFinished signals.
 */
package com.jalnetec.ab.asr.internal;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.internal.data.LocationInfo;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.DebugLog2;
import evridor.sdk.LogFlags;
import evridor.sdk.DebugLogger;
import evridor.sdk.AsrEventLogger;
import evridor.sdk.RequestHandler;
import evridor.sdk.RequestHandler2;
import com.jalnetec.ab.asr.internal.SearchParams;
import evridor.sdk.SearchQuery2;
import evridor.sdk.RequestTrace;
import evridor.sdk.StringUtils2;

public class AsrRequestProcessor extends RequestHandler2
{
	private static DebugLogger debug = DebugLog2.createCategory(4194304L);
	
	// Holds a reference to the Listener class to call in the handleResponse function
	private RequestHandler listener;
	private AsrRequestTask requestTask; //invoking tps Request object implementation
	
	private SearchQuery2 request; //query object
	/**
	 * Guards against overlapping requests; set only by setRequestParams and cleared by
	 * handleResponse, cancelRequest, clear and reset.
	 */
	private boolean inProgress = false;
	
	/**
	 * Set by onStatsRequestFinished once the statistics have been sent.
	 */
	private boolean statsFinished = false;
	
	/**
	 * Constructor AsrRequestProcessor
	 * @param handler
	 */
	public AsrRequestProcessor(RequestHandler handler)
	{
		this.listener = handler;
	}
	
	//collects the unique values of the requested address fields into an AsrAmbiguousResult.
	private void collectAddressFields(AsrAmbiguousResult result, String[] fields)
	{
		// All four vectors are always stored on the result, so a field that was not requested
		// still gets an empty list. For example, with fields {"address-city"} and two addresses in
		// "Springfield" and "springfield", cities holds one entry and the other three lists stay
		// empty.
		Vector streets = new Vector();
		Vector cities = new Vector();
		Vector states = new Vector();
		Vector zips = new Vector();

		int count = result.getAddressCount();
		for (int index=0; index < count; index++) {
			// The street value comes from the result's label for the point, while city, state and
			// postal code come from the point itself.
			GeoPoint point = result.getAddress(index).getLocation();
			for (int field=0; field < fields.length; field++) {
				if (fields[field].equalsIgnoreCase("address-street"))
					addUnique(streets, result.getLabel(point));
				else if (fields[field].equalsIgnoreCase("address-city"))
					addUnique(cities, point.getCity());
				else if (fields[field].equalsIgnoreCase("address-state"))
					addUnique(states, point.getState());
				else if (fields[field].equalsIgnoreCase("address-postalcode"))
					addUnique(zips, point.getPostalCode());
			}
		}
		
		result.setFieldValues("address-street", streets);
		result.setFieldValues("address-city", cities);
		result.setFieldValues("address-state", states);
		result.setFieldValues("address-postalcode", zips);
	}

	//adds the unique items to the vector
	private void addUnique(Vector vals, String value)
	{
		// Skips values that StringUtils2.stringEmpty reports as empty, and compares ignoring case,
		// so only the first spelling of a value is kept.
		if (StringUtils2.stringEmpty(value))
			return;
		
		int size = vals.size();
		for (int index=0; index < size; index++) {
			String valStr = (String)vals.elementAt(index);
			if (valStr.equalsIgnoreCase(value))
				return;
		}
		
		vals.addElement(value);
	}
	
	void handleResponse(TpsNode response) 
	{
		int completionCode = (int)TypedAttrReader.readLong(response, "completion-code");
		// completion codes 0 to 6 are all treated as code 0
		if(completionCode >= 0 && completionCode <= 6)
			completionCode = 0;
		
		debug.info("Completion Code "+completionCode);
		
		String id = AttrStrings.getString(response, "asr-id");
		// An empty value means the server named no ambiguous field.
		String ambiguousInteraction = AttrStrings.getString(response, "ambiguous-interaction").trim();
		
		boolean recognitionResult = false;
		// A reply counts as recognized only when no ambiguous field is named and the code is 0
		// after the collapse above. For example, code 3 with no field becomes 0 and is recognized,
		// while code 7 gives an ambiguous result that keeps 7.
		if (ambiguousInteraction.length() == 0) {
			if (completionCode == 0) {
				recognitionResult = true;
				
			} else if ( request.isCacheOnly()) {
				if  (completionCode >= 0 && completionCode <= 6)
					recognitionResult = true;
			}
		}
		
		
		AsrResult asrResult;
			
		if (recognitionResult)
			asrResult = new AsrResult(id, request.getLanguage());
		else
			asrResult = new AsrAmbiguousResult(id, request.getLanguage(), completionCode);
		
		String country = request.getCountry();
		if (country != null && country.length() != 0) 
			asrResult.setCountry(country);
			
		// Copies every recognition from the query into the result in order and calls markBest on
		// any whose interaction equals the whole ambiguous-interaction string.
		int recognitionCount = request.getParamCount();
		for (int index=0; index < recognitionCount; index++) {
			SearchParams params = request.getParam(index);
			asrResult.addRecognition(params);
			
			if (params.getInteraction().equals(ambiguousInteraction))
				asrResult.markBest(params);
		}
		
		Enumeration resultElements;
		int resultCount = 0;
		// resultCount counts both proxmatch and locmatch children and is only used in the
		// ambiguous log entry.
		for (resultElements = response.findChild("proxmatch"); resultElements.hasMoreElements(); resultCount++)
			asrResult.addPoi(com.jalnetec.nb.internal.data.SearchResultParser.parsePlaceResult((TpsNode)resultElements.nextElement()));
	
		for (resultElements = response.findChild("locmatch"); resultElements.hasMoreElements(); resultCount++)
			asrResult.addAddress(LocationInfo.parseSearchResult((TpsNode)resultElements.nextElement()));
		
		if (!recognitionResult) {
			// This runs after the addresses are added, because collectAddressFields reads them
			// through getAddressCount and getAddress.
			String[] interactions = StringUtils2.splitTrimmed(ambiguousInteraction, ',', true);
			if (interactions.length > 0) {
				AsrAmbiguousResult result = (AsrAmbiguousResult)asrResult;
				result.setInteractionTypes(interactions);
				collectAddressFields(result, interactions);
			}
		}

		
		// Each data-elem id is assigned, in order, to the next speech
		// recognition that carries audio data.
		resultElements = response.findChild("data-elem");
		// Assignment resumes after the last matched recognition, so each recognition receives at
		// most one id. Ids beyond the last qualifying recognition find no match and are dropped.
		// With recognitions [text, speech, speech] and ids A and B, A goes to index 1 and B to
		// index 2.
		int nextParam = 0;
		searchParam:
		while (resultElements.hasMoreElements()) {
			TpsNode dataElement = (TpsNode)resultElements.nextElement();
			String dataId = AttrStrings.getString(dataElement, "id");
			
			for (int index=nextParam; index < recognitionCount; index++) {
				byte[] arr = asrResult.getRecognition(index).getData();
				if (asrResult.getRecognition(index).getDataType() == "speech" && arr != null && arr.length > 0) {
					asrResult.getRecognition(index).setDataId(dataId);
					nextParam = index + 1;
					continue searchParam;
				}
			}
		}
	
		boolean logEnabled = LogFlags.networkEnabled;
		if (recognitionResult) {
			if (logEnabled) {
				GeoPoint geoPoint = asrResult.getFirstAddressLocation();
				SearchResult place = asrResult.getFirstPoi();
				// An address location takes precedence over a POI name; with neither, a single
				// space is logged.
				String resultName = " ";
				if (geoPoint != null)
					resultName = geoPoint.toString();
				else if (place != null)
					resultName = place.getEntity().getName();
				AsrEventLogger.logAsrRecognizedReply(resultName, asrResult.getId());
			}
			listener.handleRequest(asrResult, this);
		} else {
			if (logEnabled)
				AsrEventLogger.logAsrAmbiguousReply(ambiguousInteraction, completionCode, resultCount, asrResult.getId());
			listener.handleRequest((AsrAmbiguousResult)asrResult, this);
		}
		
		// inProgress is still true during handleRequest, so calling setRequestParams from inside
		// that callback throws.
		listener.onRequestComplete(this);
		
		inProgress = false;
	}
	
	/**
	 * Called to send the voice recognition request.
	 * @param request SearchQuery2
	 * @throws IllegalStateException
	 */
	@Override
	public void setRequestParams(SearchQuery2 request) throws IllegalStateException
	{
		if (inProgress)
			throw new IllegalStateException("Another request is in progress");
		
		this.inProgress = true;
		this.request = request;
		// The task gets this processor for handleResponse and clear, and the listener for its
		// cancel, progress, error and timeout callbacks.
		requestTask = new AsrRequestTask(request, this, listener);
		// The start is reported before the task begins, so the listener hears it before any task
		// callback.
		listener.onRequestStart(this);
		requestTask.start();
	}
	
	/**
	 * Called to send speech recognition statistics; waits until the sending has finished.
	 * @param aStatsTiming RequestTrace
	 */
	@Override
	public void setResultListener(RequestTrace aStatsTiming)
	{
		debug.info("Stat Timings "+aStatsTiming.getTiming());
		// The flag is reset under the monitor before the message starts, so an earlier completion
		// cannot end this wait.
		synchronized (this) {
			statsFinished = false;
		}
		new AsrStatsMessage(aStatsTiming, this).start();
		
		// Blocks the caller until onStatsRequestFinished notifies this object. An interrupt ends the wait
		// silently.
		synchronized (this) {
			try {
				// The loop re-checks the flag after each wake-up. Because the flag is set under
				// the same monitor, a notify that comes before the wait is not lost.
				while (!statsFinished)
					wait();
			} catch (InterruptedException e) {
				//ignore
			}		
		}
	}
	
	
	/**
	 * Cancel the speech recognition request
	 */
	@Override
	public void cancelRequest()
	{
		if  (inProgress &&  requestTask != null) {
			requestTask.cancel();
			requestTask = null;
		}
			
		inProgress = false;
	}
	
	/**
	 * Called by the task after a cancel, error or timeout. It leaves the task and query references
	 * in place.
	 */
	void clear()
	{
		inProgress = false;
	}
	
	/**
	 * Flag denotes if a speech recognition request is in progress
	 * @return boolean
	 */
	@Override
	public boolean isRequestInProgress()
	{
		return inProgress;
	}
	
	/**
	 * Drops the task, listener and query references along with the flag.
	 */
	public void reset()
	{
		requestTask = null;
		listener = null;
		inProgress = false;
		request = null;
	}
	
	/**
	 * Counterpart of the wait in setResultListener; notify wakes a single waiting thread.
	 */
	void onStatsRequestFinished() 
	{
		synchronized (this) {
			statsFinished = true;
			notify();
		}
	}
}
