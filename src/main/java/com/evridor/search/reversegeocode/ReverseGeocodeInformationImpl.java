/*
 * Wraps one reverse-geocode result from the SDK data source and builds its MapLocation once, in
 * the constructor. getMapLocation returns that same object on every call. The result count is
 * always one and hasMoreResults is always false. Each getter logs its entry and exit when tracing
 * is on.
 */
package com.evridor.search.reversegeocode;

import com.evridor.common.LTKObject;
import com.evridor.common.data.MapLocation;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.DataSource2;

/**
 * This class wraps the ReverseGeocodeInformation returned in the ReverseGeocodeListener.
 */
class ReverseGeocodeInformationImpl implements LTKObject, ReverseGeocodeInformation
{
	MapLocation mapLocation;
	DataSource2 internalInfo;
	public ReverseGeocodeInformationImpl(Object dataSource)
	{
		// The cast throws ClassCastException unless the argument is a DataSource2.
		internalInfo = (DataSource2)dataSource;
		// The location is built eagerly, so every getMapLocation call returns this one instance.
		mapLocation = new MapLocation(internalInfo.getData());
	}
	
	/** {@inheritDoc} */
	public Object getInternalObject() {
		// Returns the raw SDK source, not the MapLocation built from it.
		return internalInfo;
	}

	/** {@inheritDoc} */
	public MapLocation getMapLocation() 
	{
    	// Reading the flag once means both log checks see the same value for the whole call.
    	boolean functionTrace = SdkConfig.traceEnabled;
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeInformationImpl.getMapLocation()", "");
    		NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeInformationImpl.getMapLocation()", "");
    	}
    	return mapLocation;
	}

	/**
	 * Returns the number of results, which is always one.
	 */
	public int getResultCount() 
	{
    	boolean functionTrace = SdkConfig.traceEnabled;
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeInformationImpl.getResultCount()", "");
    	}

		int resultCount = 1;
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeInformationImpl.getResultCount()", "" + resultCount);
    	}

    	return resultCount;
	}

	/** {@inheritDoc} */
	public boolean hasMoreResults() 
	{
    	boolean functionTrace = SdkConfig.traceEnabled;
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeInformationImpl.hasMoreResults()", "");
    	}

		boolean hasMoreResults = false;
    	if(functionTrace)
    	{
    		NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeInformationImpl.hasMoreResults()", "" + hasMoreResults);
    	}

    	return hasMoreResults;
	}

}
