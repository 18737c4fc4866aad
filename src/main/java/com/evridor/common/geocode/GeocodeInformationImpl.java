/*
 * Wraps one geocode search result so callers can read matches by index, count them and check
 * whether the server holds more results beyond the current slice. The wrapped result is set once
 * in the constructor, and every read goes straight to it. The geocode listener sets the extra
 * location right after construction, before it hands the object to user code. Reads that log do so
 * with an enter entry and an exit entry, and only while tracing is on.
 */
package com.evridor.common.geocode;

import com.evridor.common.LTKObject;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.MapLocationMatch;
import com.evridor.common.data.ResultSlice;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SliceResult;

import evridor.sdk.PlaceResults;

class GeocodeInformationImpl implements LTKObject, GeocodeInformation
{

	private PlaceResults resultData;
	
	private GeoPoint jccLocation;
	
	/**
	 * Wraps the internal geocode result object.
	 * 
	 * @param internalObject : The internal geocode result object
	 * 
	 */
	public GeocodeInformationImpl(Object internalObject)
	{
		// The cast throws ClassCastException for any other type; a null is accepted here and fails
		// later, on the first read.
		resultData = (PlaceResults) internalObject;
	}
	
	/**
	 * Package-private so that only the listener in this package fills it in; until then
	 * getJccLocation returns null.
	 */
	void setJccLocation(GeoPoint jccLocation){
	    this.jccLocation = jccLocation;
	}

	@Override
	public Object getInternalObject()
	{
		return resultData;
	}

	@Override
	public GeoPoint getJccLocation(){
	    return jccLocation;
	}
	
    /*
     * (non-Javadoc)
     * @see com.evridor.common.geocode.GeocodeInformation#getMapLocation(int)
     */
    @Override
    public MapLocation getMapLocation(int index)
    {
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 0, "GeocodeInformationImpl.getMapLocation()", index+"");
    	}
    	
    	// No bounds check is made here; the index goes unchanged to the wrapped result, and a new
    	// MapLocation is built on each call.
    	MapLocation mapLocation = new MapLocation(resultData.getPlaceDetailAt(index));
    	

    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 1, "GeocodeInformationImpl.getMapLocation()", "");
    	}
    	
    	return mapLocation;
    	
    }

    public MapLocationMatch getMapLocationMatch(int index) throws IndexOutOfBoundsException {
        return new MapLocationMatch(resultData.getPlaceAt(index));
    }

    /*
     * (non-Javadoc)
     * @see com.evridor.common.geocode.GeocodeInformation#getResultCount()
     */
    @Override
    public int getResultCount()
    {
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 0, "GeocodeInformationImpl.getResultCount()", "");
    	}
    	
    	// The count is that of the wrapped result, which may be only one slice of a larger total.
    	int count = resultData.getResultCount();
    	
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 1, "GeocodeInformationImpl.getResultCount()", count+"");
    	}
    	
        return count;
    }

    /*
     * (non-Javadoc)
     * @see com.evridor.common.geocode.GeocodeInformation#hasMoreResults()
     */
    @Override
    public boolean hasMoreResults()
    {
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 0, "GeocodeInformationImpl.hasMoreResults()", "");
    	}
    	
    	SliceResult metadata = resultData.getMetadata();
    	boolean bRes = false;
    	
    	// Example: a slice ending at 20 of a total of 45 gives true; ending at 45 of 45 gives
    	// false.
    	if ( metadata.getEnd() < metadata.getTotal())
    		bRes = true;
    	
    	
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 1, "GeocodeInformationImpl.hasMoreResults()", bRes+"");
    	}
    	
        return bRes;
    }



	@Override
	public ResultSlice getResultSlice()
    {
	    // A new ResultSlice is built from the same metadata on every call.
	    return new ResultSlice(resultData.getMetadata());
    }

}
