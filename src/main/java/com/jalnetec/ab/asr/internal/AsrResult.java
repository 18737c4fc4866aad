/*
 * Holds one speech recognition reply: its id, language, optional country, the recognitions that
 * were sent, and the POI and address matches. The recognitions vector is created in the
 * constructor. The POI and address vectors are created on the first add, so until then the counts
 * return 0 and getPoi and getAddressLocation return null. AsrRequestProcessor fills the result
 * through the package-private adders while it parses a response, and callers read it through the
 * public getters.
 */
package com.jalnetec.ab.asr.internal;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.data.SearchResult3;

import java.util.Vector;

import evridor.sdk.RouteRequestInfo;
import com.jalnetec.ab.asr.internal.SearchParams;

public class AsrResult implements RouteRequestInfo {
	protected String id;
	protected String language;
	protected Vector recognitions;
	protected Vector pois;
	protected Vector addresses;
	protected String country;
	
	AsrResult(String id, String language){
		this.recognitions = new Vector(1);
		this.id = id;
		this.language = language;
	}
	
	void addPoi(SearchResult result){
		if (pois == null)
			pois = new Vector(1);
		pois.addElement(result);		
	}
	
	void addAddress(SearchResult3 result){
		if (addresses == null)
			addresses = new Vector(1);
		addresses.addElement(result);
	}
	
	void addRecognition(SearchParams params){
		recognitions.addElement(params);
	}
	
	public SearchResult getPoi(int index) throws IndexOutOfBoundsException{
		if (pois != null)
			return (SearchResult) pois.elementAt(index);
		else 
			return null;
	}
	
	public SearchResult3 getAddress(int index) throws IndexOutOfBoundsException{		
		return (SearchResult3) addresses.elementAt(index);
	}
	
	/**
	 * Returns null only when no address was ever added; an index past the end throws from
	 * elementAt.
	 */
	public GeoPoint getAddressLocation(int index){
		if (addresses != null) {
			SearchResult3 result = (SearchResult3) addresses.elementAt(index);
			return result.getLocation();
		} else 
			return null;		
	}
	
	@Override
	public SearchParams getRecognition(int index) throws IndexOutOfBoundsException{		
		return (SearchParams) recognitions.elementAt(index);
	}
	
	void markBest(SearchParams params){
		
	}
	
	@Override
	public String getCountry(){
		return country;
	}
	
	@Override
	public String getId(){
		return id;
	}
	
	@Override
	public String getLanguage(){
		return language;
	}
	
	public int getPOICount(){
		if (pois != null)
			return pois.size();
		else 
			return 0;
	}
	
	public int getAddressCount(){
		if (addresses != null)
			return addresses.size();
		else 
			return 0;
	}
	
	@Override
	public int getRecognitionCount(){
		return recognitions.size();
	}
	
	/**
	 * return first address location
	 * @return GeoPoint
	 */
	@Override
	public GeoPoint getFirstAddressLocation(){
		// The address vector is never empty once created, so this returns null when there are no
		// addresses and never throws.
		return getAddressLocation(0);
	}
	
	/**
	 * return first POI
	 * @return SearchResult
	 */
	@Override
	public SearchResult getFirstPoi(){
		// Like getFirstAddressLocation, this returns null when there are no POIs and never throws.
		return getPoi(0);
	}

    public void setCountry(String country){
        this.country = country;
    }
}
