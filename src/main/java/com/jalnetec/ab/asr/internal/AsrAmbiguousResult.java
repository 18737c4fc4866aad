package com.jalnetec.ab.asr.internal;

import com.jalnetec.nb.data.GeoPoint;

import java.util.Hashtable;
import java.util.Vector;

import com.jalnetec.ab.asr.internal.SearchParams;
import evridor.sdk.SearchResultsInterface;
import evridor.sdk.StringUtils2;

// The structured speech recognition data that is returned from the server.
public class AsrAmbiguousResult extends AsrResult implements SearchResultsInterface {

	// The original request to the server
	SearchParams field;
	// contains each value for each slot in the request;
	// the mapping is from field-name -> String[] list of suggestions
	Hashtable slots; // <String, String[]>
	// Array of alternative variants of the request
	String[] alternatives;
	int errorCode;

	AsrAmbiguousResult(String quality, String srprl, int status) {
		super(quality, srprl);
		this.errorCode = status;
		slots = new Hashtable(); // <String, String[]>
	}

	@Override
	public String[] getSuggestionsFor(String fieldName){
		// Returns null for a field that has no slot.
		return (String[])slots.get(fieldName);
	}

	// Builds a label from the address and the street, whichever are present
	@Override
	public String getLabel(GeoPoint geo){
		String place = geo.getAddress();
		String street = geo.getStreet();

		boolean placeEmpty = StringUtils2.stringEmpty(place);
		boolean streetEmpty = StringUtils2.stringEmpty(street);
		if(placeEmpty && streetEmpty){
			return null;
		}
		if(placeEmpty && !streetEmpty){
			return street;
		}
		if(!placeEmpty && streetEmpty){
			return place;
		}
		// Both present are joined with one space; for example, address "12" and street "Main St"
		// give "12 Main St". Both empty gives null.
		return place + " " + street;
	}

	// Sets the request field for this result
	@Override
	void markBest(SearchParams params){
		field = params;
	}

	/**
	 * Copies the Vector into an array, so its elements must be Strings. A second call for the same
	 * field replaces the earlier suggestions.
	 */
	public void setFieldValues(String fieldName, Vector valueList){
		int size = valueList.size();
		String[] arr = new String[size];
		for(int i = 0; i < size; i++){
			arr[i] = (String)valueList.elementAt(i);
		}
		slots.put(fieldName, arr);
	}

	public void setInteractionTypes(String[] alts){
		alternatives = alts;
	}

	@Override
	public int getStatusCode() {
		return errorCode;
	}

	@Override
	public SearchParams getRequest() {
		return field;
	}

	@Override
	public String[] getWarnings() {
		// Returns the alternative variants of the request, as stored by setInteractionTypes.
		return alternatives;
	}

	@Override
	public boolean hasMoreResults() {
		return ((errorCode == 0) && (addresses != null)) || (pois != null);
	}
}
