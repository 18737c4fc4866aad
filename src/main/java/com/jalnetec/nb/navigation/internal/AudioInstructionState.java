/*
 * Builds a spoken instruction as an ordered list of pronunciation segment strings by visiting
 * template nodes one at a time. visitNode dispatches on each node's name. Some names append a
 * fixed token or the node's id attribute; others pull road names, distances, counts or traffic
 * details from the NavigationSession. Conditional names recurse into their children only when a
 * session test passes, and any other name is handed to the VoicePromptSelector. Road-name content
 * is usually wrapped between "span-road-name" and "span-close" markers, and pronunSegments keeps
 * growing across calls as shared output. While the session has a retry pending, a
 * DataSourceException such as a missing pronunciation file reaches the caller; otherwise it is
 * logged and that node's visit stops.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.DebugConfig;
import evridor.sdk.DebugLogger;
import evridor.sdk.DebugLoggerFactory;
import evridor.sdk.NavLogger;

public class AudioInstructionState implements NodeVisitor {
	
	//indicate if we should use short(long) pronun
	boolean shortPronun;
	
	/**
	 * Used only for info messages gated by DebugConfig.DEBUG; the static log calls in this class
	 * pass the same 1024L category.
	 */
	private DebugLogger debug = DebugLoggerFactory.getLogger(1024L);
	
	/*pronun file segements*/
	Vector pronunSegments;
	
	/**
	 * Starts with short pronunciations and an empty segment list; package-private, so only code in
	 * this package can create one.
	 */
	AudioInstructionState () {
		shortPronun = true;
		pronunSegments = new Vector();
	}

	/**
	 * In strict mode, throws when the pronun file of the last appended segment
	 * is missing. Segments starting with "NIM" are not checked.
	 */
	private void verifyPronunFile(NavigationSession aSession) throws DataSourceException {
		// The check runs only while a retry is pending, and it looks at the last element only.
		// Callers must therefore call it right after appending road content and before
		// "span-close"; otherwise it would test the marker. For [..., "span-road-name", "X"] it
		// checks "X". When an append helper adds several segments, only the last one is checked.
		if (aSession.isRetryPending()) {
			if (pronunSegments.size() > 0) {
				String lastSegment = (String)pronunSegments.elementAt(pronunSegments.size() - 1);
				// A null last element and any segment prefixed "NIM" pass without a file lookup.
				if (lastSegment != null && !lastSegment.startsWith("NIM")) {
					if (!aSession.pronunFileExists(lastSegment)) {
					    DebugLoggerFactory.log(lastSegment + " not exist.", 1024L, (byte) 4);
					    throw new DataSourceException("Pronun File Missing");
					}
				}
			}
		}
	}
		
	/**
	 * Appends the speech segments for the given node.
	 */
	@Override
	public void visitNode(TpsNode topInstruction, TpsNode node,
			NodeVisitor groupVisitor, boolean isSimple, int manIndex,
			NavigationSession session, VoicePromptSelector vpSelector) {
		// One try covers the whole dispatch, so a DataSourceException from verifyPronunFile or any
		// session call lands in the handler below. Other exception types are not caught here.
		try{
			// Names are matched with case-sensitive equals, and only the first matching branch
			// runs for a node.
			if (node.getName().equals("sound")) {						
				// The id is appended verbatim; a sound node without an id attribute adds nothing.
				String soundId = AttrStrings.getAttribute(node,"id");									
				if (soundId != null) {					
					if(DebugConfig.networkEnabled){					    
						NavLogger.logQCPBase(soundId);
					}					
					pronunSegments.addElement(soundId);
				}
			}
			else if (node.getName().equals("first-maneuver-heading")) {
				pronunSegments.addElement(session.getFirstManeuverHeading());
			}
			else if (node.getName().equals("heading-to-route-start")) {
				pronunSegments.addElement(session.getHeadingToRouteStart());
			}
			else if (node.getName().equals("first-maneuver-cross-street")) {
				// Cross-street content is wrapped in road-name markers but, unlike opronun, is not
				// checked against pronunciation files.
				pronunSegments.addElement("span-road-name");
				session.appendCrossStreet(pronunSegments);
				
				pronunSegments.addElement("span-close");								
			}
			else if (node.getName().equals("first-maneuver-opronun")) {
				// This branch always uses maneuver 0 whatever manIndex is. It also never prefers
				// the origin name and never calls verifyPronunFile.
				String opronun = session.getOpronun(0);
				
				pronunSegments.addElement("span-road-name");
				
				if (opronun != null) {
					pronunSegments.addElement(opronun);
					if (DebugConfig.DEBUG) {
						debug.info("AudioInstructionState.append(opronun, unnamed): " + opronun);
					}	
				}
				else {
					session.appendUnnamedOpronun(0, pronunSegments);
				}
				pronunSegments.addElement("span-close");
				
			}
			else if (node.getName().equals("opronun")) {
				if(DebugConfig.networkEnabled){
                    NavLogger.logQCPPronoun("opronun");
                }
				String opronun = session.getOpronun(manIndex);
                String opronunAlt = null;
				
				pronunSegments.addElement("span-road-name");
				
				if (opronun != null) {
	                // The origin name replaces a non-null opronun. When opronun itself is null,
	                // the unnamed fallback is used and the origin name is never read.
	                opronunAlt = session.getOriginName(manIndex);
                    if (opronunAlt != null) {
                        opronun = opronunAlt;
                    }
					pronunSegments.addElement(opronun);
					if (DebugConfig.DEBUG) {
						debug.info("AudioInstructionState.append(opronun, unnamed): " + opronun);
					}	
				}
				else{
					session.appendUnnamedOpronun(manIndex, pronunSegments);
				}

				// The check must come before "span-close" so that the last element is the road
				// content just appended.
				verifyPronunFile(session);
				pronunSegments.addElement("span-close");
				
			}
			else if (node.getName().equals("ipronun")) {
				if(DebugConfig.networkEnabled){
                    NavLogger.logQCPPronoun("ipronun");
                }
				// A non-null ipronun is appended directly; on null, appendIpronun receives the
				// vector and supplies the segments itself.
				String ipronun = session.getIpronun(manIndex);
				
				pronunSegments.addElement("span-road-name");
				
				if (ipronun != null) {
					pronunSegments.addElement(ipronun);
					if (DebugConfig.DEBUG) {
						debug.info("AudioInstructionState.append(ipronun, unnamed): " + ipronun);
					}	
				}
				else{
					session.appendIpronun(manIndex, pronunSegments);					
				}

				verifyPronunFile(session);
				pronunSegments.addElement("span-close");
				
			}
			else if (node.getName().equals("fmrpronun")) {
				pronunSegments.addElement("span-road-name");
				if(DebugConfig.networkEnabled){
                    NavLogger.logQCPPronoun("fmrpronun");
                }
				// The session appends the content directly, with no null test here; the appended
				// tail is then verified before the marker is closed.
				session.appendFmrPronun(pronunSegments);
				verifyPronunFile(session);
				pronunSegments.addElement("span-close");
			}
			else if (node.getName().equals("dpronun")) {
								
				pronunSegments.addElement("span-road-name");
				
				// In short mode, the dpronun (or appendDpronun's fallback) is appended and
				// verified. In long mode, the destination name is appended as returned and is not
				// verified.
				if(shortPronun){
					if(DebugConfig.networkEnabled){
	                    NavLogger.logQCPPronoun("dpronun");
	                }
					String dpronunShort = session.getDpronun(manIndex);
					if (dpronunShort != null) {
						if (DebugConfig.DEBUG) {
							debug.info("AudioInstructionState.append(dpronun, unnamed): " + dpronunShort);
						}	
						pronunSegments.addElement(dpronunShort);
					}
					else{
						session.appendDpronun(manIndex, pronunSegments);
					}
				
					verifyPronunFile(session);					
				}
				else{					
					String dpronunLong = session.getDestinationName(manIndex);
					pronunSegments.addElement(dpronunLong);							
				}
				
				pronunSegments.addElement("span-close");
			}
			else if (node.getName().equals("dpronun-base")) {				
				if(DebugConfig.networkEnabled){
                    NavLogger.logQCPPronoun("dpronun-base");
                }
				// The lookup is the same as for short-mode dpronun, but the null fallback is
				// appendDpronunBase and the check does not depend on shortPronun.
				String dpronun = session.getDpronun(manIndex);				
				pronunSegments.addElement("span-road-name");
				
				if (dpronun != null) {
					if (DebugConfig.DEBUG) {
						debug.info("AudioInstructionState.append(dpronun-base, unnamed): " + dpronun);
					}	
					pronunSegments.addElement(dpronun);
				}
				else{
					session.appendDpronunBase(manIndex, pronunSegments);
				}
				
				verifyPronunFile(session);
				pronunSegments.addElement("span-close");
				
			}
			else if (node.getName().equals("dist")) {
				double distanceValue;
				// A manIndex of -1 selects the whole trip distance instead of a per-maneuver
				// distance; rdistpronun below applies the same rule.
				if (manIndex == -1) {
					distanceValue = session.getTripDistance();
				}
				else {
					distanceValue = session.getDistance(manIndex);
				}
				DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
			}
			else if (node.getName().equals("rdistpronun")) {
				double distanceValue;
				if (manIndex == -1)
					distanceValue = session.getTripDistance();
				else
					distanceValue = session.getDistance(manIndex);
				DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
			}
			else if (node.getName().equals("tdist")) {		
				double distanceValue = session.getTripDistance();
				DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
			}
			else if (node.getName().equals("step-number")) {
				int stepNumber = session.getStepNumber(manIndex);
				// Step number and total-steps are spoken as plain numbers through appendNumber,
				// with null passed for both outer arguments.
				DistanceSpeechFormatter.appendNumber(null, topInstruction, stepNumber, pronunSegments, null);
			}
			else if (node.getName().equals("total-steps")) {
				int totalSteps = session.getTotalSteps(manIndex);
				DistanceSpeechFormatter.appendNumber(null, topInstruction, totalSteps, pronunSegments, null);
			}
			else if (node.getName().equals("stack-dist")) {
				double stackDist = session.getStackDistance(manIndex);
				DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, stackDist, true, 20.0, true, session
						.isMetric(), session.isUseShortUnits(), pronunSegments);
			}
			else if (node.getName().equals("tripdist")) {
				double distanceValue = session.getTripDistance();
				DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
			}
			else if (node.getName().equals("tripremaindist")) {
				double distanceValue = session.getTripRemainDistance();
				DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
			}
			else if (node.getName().equals("ahead-dist")) {
				double aheadDistance = session.getAheadDistance(manIndex);
				DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, aheadDistance, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
			}
			else if (node.getName().equals("next-named-dist")) {
				// The distance comes from the voice prompt selector rather than the session, so it
				// depends on how that selector totals maneuvers from manIndex.
				double nnmDistance = vpSelector.getTotalDistance(session, manIndex);
				DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, nnmDistance, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
			}
			else if (node.getName().equals("expect-traffic")) {
				int percent = session.getTrafficPercent();
				// Percent above 50 and at most 75 gives "moderate-traffic", and above 75 gives
				// "severe-traffic". For example, 60 → moderate, 80 → severe, and 50 or less adds
				// nothing.
				if (percent > 50) {
					if (percent <= 75) {
						pronunSegments.addElement("moderate-traffic");
					}
					else {
						pronunSegments.addElement("severe-traffic");
					}
				}
			}    
			else if (node.getName().equals("traffic-delay")) {				
				// The delay is cast to int, so any fractional part is truncated before formatting.
				DistanceSpeechFormatter.formatDuration(topInstruction, (int)session.getTrafficDelay(), pronunSegments);	
			}
			else if (node.getName().equals("if-traffic-delay-threshold")) {				
				// The threshold matches expect-traffic's. Children are visited through recursive
				// visitNode calls with identical arguments, so nested conditionals work. Each
				// child call has its own try/catch, so without a pending retry a failing child is
				// logged and its siblings still run; with a retry pending the exception passes up
				// through every level.
				if (session.getTrafficPercent() > 50) {
					Enumeration ctldrn = node.getChildren();
					while (ctldrn.hasMoreElements()) {
						TpsNode child = (TpsNode)ctldrn.nextElement();
						visitNode(topInstruction, child, groupVisitor, isSimple, manIndex, session, vpSelector);
					}
				}				
			}
			else if (node.getName().equals("trafficincidentdist")) {
				double distanceValue = session.getTrafficIncidentDistance();
				
				// A zero or negative incident distance adds nothing.
				if(distanceValue > 0.0){				
					DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
				}
			}
			else if (node.getName().equals("ti-road-pronun")) {				
				TrafficIncident2 ti = session.getTrafficIncident();
				if (ti != null) {
					// The incident's road pronunciation is wrapped in road-name markers but not
					// verified; nothing is added if there is no incident or no such detail.
					String tiRoadPronun = ti.getPlaceDetail("road-pronun");
					if (tiRoadPronun != null) {						
						pronunSegments.addElement("span-road-name");
						
						pronunSegments.addElement(tiRoadPronun);
						
						pronunSegments.addElement("span-close");
						
					}
				}
			}
			else if (node.getName().equals("if-ti-road-pronun")) {
				TrafficIncident2 ti = session.getTrafficIncident();
				if (ti != null) {
					String tiRoadPronun = ti.getPlaceDetail("road-pronun");
					if (tiRoadPronun != null) {
						Enumeration ctldrn = node.getChildren();
						while (ctldrn.hasMoreElements()) {
							TpsNode child = (TpsNode)ctldrn.nextElement();
							visitNode(topInstruction, child, groupVisitor, isSimple, manIndex, session, vpSelector);
						}
					}
				}
			}
			else if (node.getName().equals("if-ti-origin-pronun")) {
				TrafficIncident2 ti = session.getTrafficIncident();
				if (ti != null) {
					// This branch tests the "origin-pronun" detail and gates its children on it,
					// using the same recursion as the road variant.
					String tiRoadPronun = ti.getPlaceDetail("origin-pronun");
					if (tiRoadPronun != null) {
						Enumeration ctldrn = node.getChildren();
						while (ctldrn.hasMoreElements()) {
							TpsNode child = (TpsNode)ctldrn.nextElement();
							visitNode(topInstruction, child, groupVisitor, isSimple, manIndex, session, vpSelector);
						}
					}
				}

			}
			else if (node.getName().equals("ti-origin-proximity")) {
				TrafficIncident2 ti = session.getTrafficIncident();
				if (ti != null) {
					// "at" is added whenever an incident exists, whether or not it has an origin
					// pronunciation.
					pronunSegments.addElement("at");	
				}
			}
			else if (node.getName().equals("ti-origin-pronun")) {
				TrafficIncident2 ti = session.getTrafficIncident();
				if (ti != null) {
					String tiOriginPronun = ti.getPlaceDetail("origin-pronun");
					if (tiOriginPronun != null) {
						// Unlike the road pronunciation, the origin pronunciation is appended
						// bare, without span markers.
						pronunSegments.addElement(tiOriginPronun);
					}
				}
			}
			else if (node.getName().equals("if-not-in-congestion")) {
				// This branch and if-in-congestion below test the same flag in opposite senses, so
				// at most one of two sibling blocks runs.
				if (!session.isInCongestion()) {
					Enumeration ctldrn = node.getChildren();
					while (ctldrn.hasMoreElements()) {
						TpsNode child = (TpsNode)ctldrn.nextElement();
						visitNode(topInstruction, child, groupVisitor, isSimple, manIndex, session, vpSelector);
					}
				}
			}
			else if (node.getName().equals("if-in-congestion")) {
				if (session.isInCongestion()) {
					Enumeration ctldrn = node.getChildren();
					while (ctldrn.hasMoreElements()) {
						TpsNode child = (TpsNode)ctldrn.nextElement();
						visitNode(topInstruction, child, groupVisitor, isSimple, manIndex, session, vpSelector);
					}
				}
			}
			else if (node.getName().equals("trafficcongestiondist")) {
				// A zero or negative congestion distance (and, below, congestion length) adds
				// nothing.
				double distanceValue = session.getCongestionDistance();
				if (distanceValue > 0.0) {
					DistanceSpeechFormatter.formatDistanceSpoken(topInstruction,
							distanceValue,
							true,
							20.0, 
							true,
							session.isMetric(), 
							session.isUseShortUnits(), 
							pronunSegments);
				} 
			}
			else if (node.getName().equals("trafficcongestionlen")) {
				double distanceValue = session.getCongestionLength();
				if (distanceValue > 0.0) {
					DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 20.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
				}
			}
			else if (node.getName().equals("if-tc-road-pronun")) {
				// A tc index of -1 means no current entry; children run only when an index is set
				// and that entry has a road pronunciation.
				if (session.getTcIndex() != -1)
				{
					if (session.hasTcRoadPronun(session.getTcIndex())) {
						Enumeration ctldrn = node.getChildren();
						while (ctldrn.hasMoreElements()) {
							TpsNode child = (TpsNode)ctldrn.nextElement();
							visitNode(topInstruction, child, groupVisitor, isSimple, manIndex, session, vpSelector);
						}
					}
				}
			}
			else if (node.getName().equals("tc-road-pronun")) {	
				// The index is passed through without the -1 test used by if-tc-road-pronun, so it
				// is normally reached from inside that guard.
				session.appendTcRoadPronun(session.getTcIndex(), pronunSegments);								
			}
			else if (node.getName().equals("speedcameraremaindist")) {
				double distanceValue = session.getSpeedCameraRemainDist();
				if (distanceValue > 0.0) {
					// This call and next-significant-dist below differ from the other distance
					// calls only in passing 100.0 instead of 20.0.
					DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 100.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
				}
			}
			else if (node.getName().equals("next-significant-dist")) {
				double distanceValue = session.getNextSignificantDist(manIndex);
				if (distanceValue > 0.0) {
					DistanceSpeechFormatter.formatDistanceSpoken(topInstruction, distanceValue, true, 100.0, true, session.isMetric(), session.isUseShortUnits(), pronunSegments);
				}
			}
			else if (node.getName().equals("lgpreppronun")) {
				// The lgpronun, pgp and tgp prepositions and names, and direction-to-route, are
				// appended exactly as the session returns them, with no markers or file check.
				String lgPrepPronun = session.getLgPrepPronun(manIndex);				
				pronunSegments.addElement(lgPrepPronun);			
			}
			else if (node.getName().equals("lgpronun")) {
				String lgPronun = session.getLgPronun(manIndex);			
				pronunSegments.addElement(lgPronun);			
			}
			else if (node.getName().equals("hwyexitpronun")) {
				String hwyExitPronun = null;
				// shortPronun picks the regular highway exit pronunciation; long mode uses the
				// alternate getter.
				if(shortPronun){
					hwyExitPronun = session.getHwyExitPronun(manIndex);
	                pronunSegments.addElement(hwyExitPronun);
				}
				else{
				    hwyExitPronun = session.getHwyExitPronunAlt(manIndex);
                    pronunSegments.addElement(hwyExitPronun);
				}				
			}
			else if (node.getName().equals("pgppreppronun")) {
				String pgpPrepPronun = session.getPgpPrepPronun(manIndex);
			
				pronunSegments.addElement(pgpPrepPronun);			
			}
			else if (node.getName().equals("pgppronun")) {
				String pgpPronun = session.getPgpPronun(manIndex);
				pronunSegments.addElement(pgpPronun);			
			}
			else if (node.getName().equals("tgppreppronun")) {
				String tgpPrepPronun = session.getTgpPrepPronun(manIndex);
				pronunSegments.addElement(tgpPrepPronun);			
			}
			else if (node.getName().equals("tgppronun")) {
				String tgpPronun = session.getTgpPronun(manIndex);
				pronunSegments.addElement(tgpPronun);			
			}
			else if (node.getName().equals("direction-to-route")) {
				String directionToRoute = session.getDirectionToRoute();
				pronunSegments.addElement(directionToRoute);			
			}
			else {
				// Unrecognised names go to the selector along with shortPronun, so it can follow
				// the same short/long choice. It receives groupVisitor, not this instance.
				vpSelector.processNode(node, groupVisitor, isSimple, manIndex, session, shortPronun);					
			}
		}
		catch (DataSourceException e) {
		    // Rethrowing during a pending retry lets the caller react to the missing data.
		    // Otherwise the exception is logged and swallowed. Segments appended before the
		    // failure stay in the vector, so an opened "span-road-name" can be left without its
		    // "span-close".
		    if(session.isRetryPending()){
		        throw e;
		    }
		    DebugLoggerFactory.logExceptionLevel(e, 1024L, (byte) 4);
		}
	}
	/**
	 * Affects only later visits: dpronun, hwyexitpronun and nodes delegated to the selector read
	 * this flag.
	 */
	public void setShortPronun(boolean shortPronun) {
		this.shortPronun = shortPronun;
	}
}
