/*
 * Turns a SearchParams2 into an "asr-stream" request and relays the request's lifecycle to a
 * RequestStatusListener. populateQuery copies session fields into query attributes, then adds an
 * audio element when audio is present and a filter element when a filter is present. The callbacks
 * run the base class handler and then pass the same arguments on to the delegate.
 */
package com.jalnetec.ab.asr.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.LocationInfo;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import evridor.sdk.AbstractRequest;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.SearchParams2;

public class AsrStreamMessage extends AbstractRequest {
	
	private SearchParams2 session;
	private RequestStatusListener delegate;
	
	public AsrStreamMessage(SearchParams2 session, RequestStatusListener delegate) {
		this.session = session;
		this.delegate = delegate;
	}
	
	@Override
	public void populateQuery(TpsElement queryTree) {
		AttrStrings.put(queryTree, "user-lang", 
				session.getLanguage());
		// Attribute names differ from the getters they read: session text goes out as session-id,
		// type as asr-screen, start index as sequence-id and max results as end-speech.
		AttrStrings.put(queryTree, "session-id", 
				session.getText());
		AttrStrings.put(queryTree, "asr-screen", 
				session.getType());
		TypedAttrReader.put(
				queryTree, 
				"sequence-id", 
				session.getStartIndex());
		TypedAttrReader.put(
				queryTree, 
				"end-speech", 
				session.getMaxResults());
		
		// Audio and filter are both optional; when either is null, no element is written for it.
		if (session.getAudio() != null) {
			// The audio node is given queryTree through its constructor, while the filter element
			// is attached with addChild.
			TpsElement audioNode = new TpsElement("audio", queryTree);
			
			AttrStrings.put(
					audioNode, 
					"format", 
					session.getAudio().getFormat());
			audioNode.putBinary(
					"data", 
					session.getAudio().getData());
		}
		if (session.getFilter() != null) {
			queryTree.addChild(LocationInfo.toXmlElement(session.getFilter()));
		}
		
	}
	
	@Override
	public void onRequestCancelled (LocationRequestCallback request){
		super.onRequestCancelled(request);
		delegate.onRequestCancelled(request);
		
	}
	@Override
	public void onRequestProgress (LocationRequestCallback request, int percentage){	
		super.onRequestProgress(request, percentage);
		delegate.onRequestProgress(request, percentage);
	}
	@Override
	public void onRequestError (LocationRequestCallback request, NBException exception){
		super.onRequestError(request, exception);
		delegate.onRequestError(request, exception);
	}
	/**
	 * Completion goes to the delegate alone, whereas every other callback here calls the base
	 * class handler first.
	 */
	@Override
	public void onRequestCompleted (LocationRequestCallback request, TpsNode response){
		delegate.onRequestCompleted(request, response);
	}
	@Override
	public void onRequestTimedOut (LocationRequestCallback request){
		super.onRequestTimedOut(request);
		delegate.onRequestTimedOut(request);
	}
	
	@Override
	protected String getType() {
		return "asr-stream";
	}
	
	public SearchParams2 getSession(){
		return session;
	}
	
}
