/*
 * Holds event-search output in three vectors kept in insertion order: places, category summaries
 * and events. EventSearchRequest fills them through the add methods and sets iteration data and
 * exhaustion. The index getters cast elementAt, so an out-of-range index throws
 * ArrayIndexOutOfBoundsException.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.data.PlaceResult;
import com.jalnetec.nb.data.SearchResponse;
import com.jalnetec.nb.data.SearchResult2;

import java.util.Vector;

import evridor.sdk.SearchResultData;

public class EventSearchResults extends SearchResultData{
	private Vector pois = new Vector(1);
	private Vector items = new Vector(1);
	private Vector events = new Vector(1);

	@Override
	public int getCategoryCount() {
		// Categories are the summary items, not the places.
		return items.size();
	}

	public void addItem(SearchResponse item) {
		items.addElement(item);
	}
	void addPoi(PlaceResult poi){
		pois.addElement(poi);
	}
	public void addEvent(SearchResult2 event) {
		events.addElement(event);		
		
	}
	void setExhausted(boolean b) {
		// Writes the inherited finished flag.
		finished = b;
		
	}


	@Override
	public SearchResult2 getEvent(int index) throws IndexOutOfBoundsException {
		return (SearchResult2)events.elementAt(index);
	}


	@Override
	public int getEventCount() {
		return events.size();
	}

	@Override
	public int getPOICount() {
		return pois.size();
	}
	@Override
	public PlaceResult getPoi(int index) throws IndexOutOfBoundsException{
		return (PlaceResult) pois.elementAt(index);
	}

	@Override
	public SearchResponse getPoiCategory(int index)
			throws IndexOutOfBoundsException {
		return (SearchResponse) items.elementAt(index);
	}
	void setData(Object data){
		// Stores the iteration state in the inherited data field.
		this.data = data;
	}
}
