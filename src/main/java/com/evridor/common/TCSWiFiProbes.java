/*
 * Converts a TCSLocation into a GpsLocation probe, queues it with AnalyticsLogger and asks
 * AnalyticsLogger to upload when enough time has passed. The static lastProbeTime is shared by all
 * callers and starts at 0, so the first call always uploads.
 */
package com.evridor.common;

import com.jalnetec.nb.data.GpsLocation;

import evridor.sdk.AnalyticsLogger;

public class TCSWiFiProbes {

    private static long lastProbeTime=0;
    private static final int PROBE_INTERVAL_MS = 60000;
    
    // Copies the valid fields of the location into the probe; nothing is set unless latitude and longitude are valid
    private static void populateProbe(TCSLocation loc, GpsLocation probe){   	
    	if(loc!=null && probe!=null){
    		int valid=loc.getValid();
    		
    		// Longitude and every later field are only examined when latitude is valid.
    		if((valid&TCSLocation.VALID_LATITUDE)>0){
    			probe.setLatitude(loc.getLatitude());
    			
    			if((valid&TCSLocation.VALID_LONGITUDE)>0){
    				probe.setLongitude(loc.getLongitude());
    				
    				if((valid&TCSLocation.VALID_ALTITUDE)>0){
    					// The altitude is truncated to an int, so 12.9 becomes 12.
    					probe.setAltitude((int)loc.getAltitude());
    				}
    				
    				if((valid&TCSLocation.VALID_HEADING)>0){
    					probe.setHeading(loc.getHeading());
    				}
    				
    				if((valid&TCSLocation.VALID_HORIZONTAL_VELOCITY)>0){
    					probe.setHorizontalVelocity(loc.getHorizontalVelocity());
    				}
    				
    				if((valid&TCSLocation.VALID_UTC_OFFSET)>0){
    					// The long GPS time is narrowed to an int before it is stored.
    					probe.setTime((int)loc.getGpsTime());
    				}
    				
    				// The probe's own mask ends up either VALID_ACCURACY (128) or 0. No other bits
    				// of the source mask are passed on.
    				int probeValid = TCSLocation.VALID_ACCURACY;
    				if((valid&TCSLocation.VALID_ACCURACY)>0) {
    					probe.setUncertaintyAngle(0.0);
    					probe.setUncertaintyPerpendicular(0.0);
    					probe.setAccuracy(loc.getAccuracy());
    				} else {
    					probeValid = 0;
    				}
    				
    				
    				probe.setValid(probeValid);
    			}
    		}   		    		    			
    	}
    }
    
    public static void collectProbes(TCSLocation location){

    	// The probe is queued even when populateProbe set nothing on it.
    	GpsLocation probe = new GpsLocation();
        populateProbe(location,probe);
        AnalyticsLogger.addProbe(probe);
        
        // Upload collected probes at most once per interval
        if(System.currentTimeMillis() - lastProbeTime >= PROBE_INTERVAL_MS){
        	AnalyticsLogger.upload();
            // The timestamp is taken after the upload call returns.
            lastProbeTime = System.currentTimeMillis();
        }
    }
}
