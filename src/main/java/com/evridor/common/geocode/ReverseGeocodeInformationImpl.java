/*
 * Adapts a single reverse geocode answer to the reverse geocode information interface. The
 * location is built once in the constructor from the wrapped data source, so every getMapLocation
 * call returns that same object and a bad input fails at construction, not on the first read. The
 * result count and the more-results check are fixed at one and false.
 */
package com.evridor.common.geocode;

import com.evridor.common.LTKObject;
import com.evridor.common.data.MapLocation;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.DataSource2;

class ReverseGeocodeInformationImpl implements LTKObject, ReverseGeocodeInformation {

    DataSource2 internalResult;
    MapLocation mapLocation;

    public ReverseGeocodeInformationImpl(Object internalObject) {
        this.internalResult = (DataSource2)internalObject;
        
        // Built eagerly; a null or wrongly typed argument fails here, with a NullPointerException
        // or a ClassCastException.
        mapLocation = new MapLocation(internalResult.getData());
    }

    /*
     * (non-Javadoc)
     * @see com.evridor.common.LTKObject#getInternalObject()
     */
    @Override
    public Object getInternalObject() {
        return internalResult;
    }

    /*
     * (non-Javadoc)
     * @see com.evridor.common.geocode.ReverseGeocodeInformation#getMapLocation()
     */
    @Override
    public MapLocation getMapLocation() 
    {
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeInformationImpl.getMapLocation()", "");
    		// The enter and exit entries are logged back to back because no work happens between
    		// them.
    		NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeInformationImpl.getMapLocation()", "");
    	}
        return mapLocation;
    }

    /*
     * A reverse geocode always yields exactly one result.
     */
    public int getResultCount() 
    {
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeInformationImpl.getResultCount()", "");
    		NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeInformationImpl.getResultCount()", 1+"");
    	}
        // The value is constant and does not depend on the wrapped data.
        return 1;
    }

    /*
     * (non-Javadoc)
     * @see com.evridor.common.geocode.ReverseGeocodeInformation#hasMoreResults()
     */
    @Override
    public boolean hasMoreResults() 
    {
    	if (SdkConfig.traceEnabled){
    		NbiEventLogger.logApiCall((byte) 0, "ReverseGeocodeInformationImpl.hasMoreResults()", "");
    		NbiEventLogger.logApiCall((byte) 1, "ReverseGeocodeInformationImpl.hasMoreResults()", false+"");
    	}
        // There is never a further page, because there is only the one result.
        return false;
    }

}
