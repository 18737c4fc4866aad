/*
 * Represents one route maneuver read from a TPS node, with its road polyline, road info, lane and
 * guidance data, cross streets, traffic regions and traffic alerts. The constructor walks the
 * node's children once and keeps traffic regions ordered by start offset. updateTraffic and
 * updateTrafficTimes recompute actual and free-flow trip times, total delay and delay percentage
 * from those regions, then repeat the same call on nextManeuver. merge builds a combined maneuver
 * from a vector of maneuvers plus this one. Several interface getters return fields whose names
 * differ from theirs, for example getHeading returns trafficDelayPercent.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.CrossStreet;
import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.nb.data.StreetInfo;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.internal.data.MapPlacement;
import com.jalnetec.nb.internal.data.TrafficFlowSet;
import com.jalnetec.nb.internal.data.TrafficRegion;
import com.jalnetec.nb.internal.data.TrafficSpeedSample;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.LaneGuidance;
import evridor.sdk.HovMapping;
import evridor.sdk.ConfigLog;
import evridor.sdk.TileBounds;
import evridor.sdk.GuidancePoint;
import evridor.sdk.DebugLog2;
import evridor.sdk.Maneuver;
import evridor.sdk.DebugConfig;
import evridor.sdk.OverheadSign;
import evridor.sdk.NavLogger;
import evridor.sdk.GeoMath;
import evridor.sdk.FontMappingTable;

/**
 * A maneuver of a route, read from a TPS node, together with its road,
 * lane, guidance point and traffic data.
 */

public class RouteManeuver implements Maneuver
{
    /**
     * One-element output buffers shared by every instance; isRoundabout fills them through
     * getSegment and reads them straight away.
     */
    private static final double[] scratchLat = new double[1];
    private static final double[] scratchLon = new double[1];
    /**
     * Offset of this maneuver's start along the trip; with distance it forms the range
     * [distanceFromStart, distanceFromStart + distance) used by containsDistance and
     * getEndDistance.
     */
    private double distanceFromStart;
    private double currentHeading;
    private GeoPoint2 point;
    private double distance;
    private String command;
    private Polyline2 polyline;
    private StreetInfo currentRoadInfo;
    private StreetInfo turnRoadInfo;
    private StreetInfo intersectionRoadInfo;
    private boolean stackAdvise;
    private double speed;
    private double maxInstructionDistance;
    /**
     * Kept ordered by ascending start offset by addTrafficRegion, except in a merged maneuver,
     * where regions are appended in merge order.
     */
    private Vector trafficRegions;
    private Vector crossStreets;
    /**
     * Stays null after the main constructor until addAlert creates it or merge replaces it, so
     * getLanes can return null.
     */
    private Vector alerts;
    private int maneuverId;
    /**
     * Starts true and is overwritten by each current or turn road info that carries country info,
     * so the last such child read decides it.
     */
    private boolean roadInfoValid = true;
    private MapPlacement turnMap;
    /**
     * Sums of region length divided by speed. A value of zero makes getDistanceToNext and
     * getTimeToNext fall back to distance / speed.
     */
    private double actualTripTime;
    private double freeFlowTripTime;
    private double totalDelay;
    /**
     * Delay as a percentage of free-flow time, capped at 100, and zero when the delay is under 60;
     * getHeading and getTrafficColor expose it.
     */
    private double trafficDelayPercent;
    /**
     * Index of the first traffic region not yet passed. updateTrafficTimes only moves it forward,
     * and merge resets it to 0.
     */
    private int firstTrafficIndex = 0;
    private String countryCode;
    private SoundDescriptor realisticSign;
    /**
     * Next maneuver in the chain; both traffic updates recurse into it, and copy carries it over
     * unchanged.
     */
    private RouteManeuver nextManeuver;
    private LaneGuidance laneInfo;
    /**
     * Read from the max-turn-distance child and returned by getSpeedLimit; null when that child is
     * absent.
     */
    private Float maxTurnDistance;
    /**
     * Created here rather than in a constructor so that getNextSign and getPreviousSign can
     * iterate it on any instance; copy does not carry it, so a copy starts with an empty list.
     */
    private Vector guidancePoints = new Vector();

    /**
     * Used only by copy, which fills every field it needs itself.
     */
    private RouteManeuver()
    {
    }

    /**
     * Reads scalar attributes first, then every child node in document order; children with an
     * unrecognized name are ignored. When DebugConfig.networkEnabled is set, road, lane, guidance
     * point and realistic sign data are logged afterwards under maneuverId.
     */
    public RouteManeuver(TpsNode tpsNode, double distanceFromStart,
            int maneuverId, FontMappingTable fontMappingTable, HovMapping hovMapping)
    {
        // maneuverId must be set before the child loop, because addTrafficRegion logs with it.
        this.maneuverId = maneuverId;
        this.distanceFromStart = distanceFromStart;
        this.polyline = tpsNode.hasAttr("polyline") ? new Polyline2(tpsNode.getAttr("polyline")) : new Polyline2();
        this.speed = AttrDoubles.getDouble(tpsNode, "speed");
        this.currentHeading = AttrDoubles.getDouble(tpsNode, "current-heading");
        this.maxInstructionDistance = AttrDoubles.getDouble(tpsNode, "max-instruction-distance");
        this.command = AttrStrings.getString(tpsNode, "command");
        TpsNode pointNode = AttrChild.getChild(tpsNode, "point");

        if (pointNode != null)
        {
            this.point = new GeoPoint2(pointNode);
        } else
        {
            this.point = new GeoPoint2();
        }
        distance = AttrDoubles.getDouble(tpsNode, "distance");
        // Both vectors must exist before the loop, since addTrafficRegion inserts into
        // trafficRegions.
        trafficRegions = new Vector();
        crossStreets = new Vector();
        for (Enumeration children = tpsNode.getChildren(); children .hasMoreElements();)
        {
            TpsNode childNode = (TpsNode) children.nextElement();
            String name = childNode.getName();

            if (name.equalsIgnoreCase("current-roadinfo"))
            {
                currentRoadInfo = new StreetInfo(childNode);
                // Road info without country info is stored but leaves roadInfoValid and
                // countryCode untouched.
                if (currentRoadInfo.getCountryInfo() == null)
                {
                    continue;
                }
                // A later current- or turn-roadinfo child overwrites both values, so with two such
                // children the one read last wins.
                roadInfoValid = currentRoadInfo.isCountryUnset();
                countryCode = currentRoadInfo.getCountryCode();
                continue;
            }
            if (name.equalsIgnoreCase("turn-roadinfo"))
            {
                turnRoadInfo = new StreetInfo(childNode);
                if (turnRoadInfo.getCountryInfo() == null)
                {
                    continue;
                }
                roadInfoValid = turnRoadInfo.isCountryUnset();
                countryCode = turnRoadInfo.getCountryCode();
                continue;
            }
            if (name.equalsIgnoreCase("intersection-roadinfo"))
            {
                intersectionRoadInfo = new StreetInfo(childNode);
                continue;
            }
            if (name.equalsIgnoreCase("stack-advise"))
            {
                stackAdvise = true;
                continue;
            }
            if (name.equalsIgnoreCase("turn-map"))
            {
                turnMap = new MapPlacement(childNode);
                continue;
            }
            if (name.equalsIgnoreCase("cross-street"))
            {
                crossStreets.addElement(new CrossStreet(childNode));
                continue;
            }
            if (name.equalsIgnoreCase("traffic-region"))
            {
                addTrafficRegion(new TrafficRegion(childNode, distanceFromStart, maneuverId));
                continue;
            }
            if (name.equalsIgnoreCase("realistic-sign"))
            {
                realisticSign = new SoundDescriptor(childNode);
                continue;
            }
            if (name.equalsIgnoreCase("lane-info"))
            {
                laneInfo = new LaneGuidance(childNode, fontMappingTable, hovMapping);
                continue;
            }
            if (name.equalsIgnoreCase("guidance-point"))
            {
                guidancePoints.addElement(new GuidancePoint(childNode));
                continue;
            }
            // Last branch, so it needs no continue; a repeated child of this name replaces the
            // earlier value.
            if (name.equalsIgnoreCase("max-turn-distance-for-street-count"))
            {
                maxTurnDistance = new Float(AttrDoubles.getDouble(childNode, "max-turn-distance"));
            }
        }

        // The logging runs before the placeholder below is created, so a missing turn road info is
        // never logged.
        if (currentRoadInfo != null && DebugConfig.networkEnabled)
        {
           ConfigLog.writeDataRoadInfo(maneuverId, (byte) 0, currentRoadInfo.getPrimary(), currentRoadInfo.getSecondary(), currentRoadInfo.getExitNumber(), currentRoadInfo.getExitPronunciation());
        }
        if (turnRoadInfo != null && DebugConfig.networkEnabled)
        {
            ConfigLog.writeDataRoadInfo(maneuverId, (byte) 1, turnRoadInfo.getPrimary(), turnRoadInfo.getSecondary(), turnRoadInfo.getExitNumber(), turnRoadInfo.getExitPronunciation());
        }
        // never leave the turn road info null
        if (turnRoadInfo == null)
        {
            turnRoadInfo = new StreetInfo(null);
        }

        if (laneInfo!=null && DebugConfig.networkEnabled)
        {
            ConfigLog.writeLaneInfo(maneuverId, getCommand(), laneInfo.getLanePosition(), laneInfo.getLaneCount(), laneInfo.getLgPronunciation(), laneInfo.getLgPrepPronunciation());
            for (int i = 0; i < laneInfo.getItemCount(); i++)
            {
                // Each lane item is cast to TileBounds; its four bounds are passed to the log in
                // the order minX, maxY, maxX, minY.
                TileBounds laneGuidanceItem = (TileBounds) laneInfo.getItem(i);
                ConfigLog.writeLaneItem(maneuverId, laneGuidanceItem.getMinX(), laneGuidanceItem.getMaxY(), laneGuidanceItem.getMaxX(), laneGuidanceItem.getMinY());
            }
        }

        if(guidancePoints != null && guidancePoints.size() != 0 && DebugConfig.networkEnabled)
        {
            for(int i = 0; i < guidancePoints.size(); ++i)
            {
                GuidancePoint gp = (GuidancePoint)guidancePoints.elementAt(i);
                ConfigLog.writeGuidancePoint(maneuverId, getCommand(), gp.isForPrepare(), gp.isForTurn(), gp.getGuidancePointPronunKey(), gp.getPrepPronunKey(), gp.getDescription(), gp.getManeuverPointOffset(), gp.getPoint().lat, gp.getPoint().lon);
            }
        }

        if(realisticSign !=null && DebugConfig.networkEnabled)
        {
            ConfigLog.writeRealisticSignInfo(realisticSign.getId(),realisticSign.getType(),realisticSign.getDatasetId(),realisticSign.getVersion(),maneuverId);
        }
    }

    /**
     * Sets only command, id and point. polyline, trafficRegions and crossStreets stay null, so
     * callers must not use methods that dereference them, such as isRoundabout, getEndLocation or
     * updateTraffic, on such an instance.
     */
    RouteManeuver(String command, int maneuverId, GeoPoint2 pt)
    {
        this.command = command;
        this.maneuverId = maneuverId;
        this.point = pt;
    }

    /**
     * Shallow copy: the vectors, polyline and road info objects are shared with the source, and
     * guidancePoints and maxTurnDistance are not carried over.
     */
    private RouteManeuver copy(RouteManeuver rmToCopy)
    {
        RouteManeuver rm = new RouteManeuver();

        rm.point = rmToCopy.point;
        rm.currentRoadInfo = rmToCopy.currentRoadInfo;
        rm.turnRoadInfo = rmToCopy.turnRoadInfo;
        rm.intersectionRoadInfo = rmToCopy.intersectionRoadInfo;
        rm.stackAdvise = rmToCopy.stackAdvise;
        rm.polyline = rmToCopy.polyline;
        rm.distance = rmToCopy.distance;
        rm.currentHeading = rmToCopy.currentHeading;
        rm.speed = rmToCopy.speed;
        rm.maxInstructionDistance = rmToCopy.maxInstructionDistance;
        rm.command = rmToCopy.command;
        rm.turnMap = rmToCopy.turnMap;
        rm.trafficRegions = rmToCopy.trafficRegions;
        rm.crossStreets = rmToCopy.crossStreets;
        rm.actualTripTime = rmToCopy.actualTripTime;
        rm.freeFlowTripTime = rmToCopy.freeFlowTripTime;
        rm.totalDelay = rmToCopy.totalDelay;
        rm.alerts = rmToCopy.alerts;
        rm.distanceFromStart = rmToCopy.distanceFromStart;
        rm.maneuverId = rmToCopy.maneuverId;
        rm.trafficDelayPercent = rmToCopy.trafficDelayPercent;
        rm.firstTrafficIndex = rmToCopy.firstTrafficIndex;
        rm.roadInfoValid = rmToCopy.roadInfoValid;
        rm.countryCode = rmToCopy.countryCode;
        rm.realisticSign = rmToCopy.realisticSign;
        rm.nextManeuver = rmToCopy.nextManeuver;
        rm.laneInfo = rmToCopy.laneInfo;
        return rm;
    }
    
	/**
	 * Starts from a copy of rm1, then adds each maneuver in rma in turn, and rm1's own polyline
	 * and lists last. Distance, trip times and delay start from rm1's values and accumulate. The
	 * first element of rma supplies currentRoadInfo and distanceFromStart. Every element of rma
	 * must be a RouteManeuver, or the cast fails.
	 */
	private RouteManeuver merge(RouteManeuver rm1, Vector rma)
	{
		RouteManeuver ret = copy(rm1);
		
		int i = 0;
		
		// Fresh vectors keep later additions from altering rm1's lists, although the region and
		// alert objects themselves stay shared.
		ret.trafficRegions = new Vector();
        ret.alerts = new Vector();
        ret.crossStreets = new Vector();
        ret.firstTrafficIndex = 0;
        ret.polyline = null;
        int size = 0;
        
    	// Time is seeded with rm1's own travel time, matching ret.distance, which already holds
    	// rm1's distance from the copy.
    	double time = 0;
    	
        if(rm1.getSpeed() != 0)
        {
        	time = rm1.getDistance()/rm1.getSpeed();
        }
        
        size = rma.size();
        for(int n = 0; n < size; n++)
        {
        	RouteManeuver rmi = (RouteManeuver)rma.elementAt(n);
        	// getDistanceToNext returns a maneuver's actual trip time, or distance / speed when
        	// that is zero, so this sum is a time.
        	ret.actualTripTime += rmi.getDistanceToNext();
        	ret.freeFlowTripTime += rmi.getTimeToNext();
        	
        	ret.distance += rmi.getDistance();
        	if(rmi.getSpeed() != 0)
        	{
        		time += rmi.getDistance()/rmi.getSpeed();
        	}
        	if(time != 0)
        	{
        		// Speed is recomputed each pass as total distance over total time. Example: rm1
        		// 100 at speed 10 gives time 10; adding 200 at speed 20 gives distance 300 and
        		// time 30, so speed is 10.
        		ret.speed = ret.distance/time;
        	}
        	ret.totalDelay += rmi.getTotalDelay();

        	// lets loop for the traffic regions
        	ret.polyline = (ret.polyline == null) ? rmi.getRoad() : ret.polyline.concat(rmi.getRoad());
            // Regions are appended without sorting, so ret keeps rma's order followed by rm1's
            // rather than start-offset order.
            Vector regions = rmi.getTrafficRegions();
            if (regions != null && regions.size() > 0)
            {
                i = 0;
                int count = regions.size();
                while (i < count)
                {
                	ret.trafficRegions.addElement((TrafficRegion) regions.elementAt(i));
                	i++;
                }
            }
            Vector lanes = rmi.getLanes();
            if (lanes != null && lanes.size() > 0)
            {
                i = 0;
                int count = lanes.size();
                
                while (i < count)
                {
                	ret.alerts.addElement((TrafficIncident2) lanes.elementAt(i));
                	i++;
                }
            }
            Vector shapepoints = rmi.getShapePoints();
            if (shapepoints != null && shapepoints.size() > 0)
            {
                i = 0;
                int count = shapepoints.size();
                while (i < count)
                {
                	ret.crossStreets.addElement(shapepoints.elementAt(i));
                	i++;
                }
            }
            
            // getDistanceRemaining returns the first maneuver's distanceFromStart, so the merged
            // range starts where that maneuver starts.
            if(n == 0)
            {
	            ret.currentRoadInfo = rmi.getStartPoint();
	            ret.distanceFromStart = rmi.getDistanceRemaining();
            }
        }
        // With an empty rma this leaves ret with rm1's road and copies of rm1's lists.
        ret.polyline =  (ret.polyline == null) ? rm1.getRoad() : (ret.polyline.concat(rm1.getRoad()));
        Vector regions = rm1.getTrafficRegions();
        if (regions != null && regions.size() > 0)
        {
            i = 0;
            int count = regions.size();
            while (i < count)
            {
            	ret.trafficRegions.addElement((TrafficRegion) regions.elementAt(i));
            	i++;
            }
        }
        
        Vector lanes = rm1.getLanes();
        if (lanes != null && lanes.size() > 0)
        {
            i = 0;
            int count = lanes.size();
            
            while (i < count)
            {
            	ret.alerts.addElement((TrafficIncident2) lanes.elementAt(i));
            	i++;
            }
        }
        Vector shapepoints = rm1.getShapePoints();
        if (shapepoints != null && shapepoints.size() > 0)
        {
            i = 0;
            int count = shapepoints.size();
            while (i < count)
            {
            	ret.crossStreets.addElement(shapepoints.elementAt(i));
            	i++;
            }
        }
        
        
		return ret;
	}


    
    /**
     * Insertion sort on start offset; the strict comparison places a region with an equal offset
     * after the existing ones. Example: offsets 0 and 500 plus a new 200 gives 0, 200, 500.
     */
    private void addTrafficRegion(TrafficRegion trafficRegion)
    {
        int size = trafficRegions.size();
        for (int i = 0; i < size; i++)
        {
            TrafficRegion traffic = (TrafficRegion) trafficRegions.elementAt(i);
            if (trafficRegion.getStartOffset() < traffic.getStartOffset())
            {
                trafficRegions.insertElementAt(trafficRegion, i);
                return;
            }
        }
        trafficRegions.addElement(trafficRegion);
        // Reached only when the region is appended at the end; the early return skips this log for
        // inserted regions.
        if(DebugConfig.errorEnabled){NavLogger.logTrafficRegion(maneuverId, trafficRegion.getLength(), trafficRegion.getLength(), trafficRegion.getLocation());}
    }

    /**
     * Returns 0 instead of dividing by zero when speed is 0.
     */
    private double getTime()
    {
        return speed != 0 ? distance / speed : 0;
    }

    /**
     * True when the polyline's last segment point lies within 1/10000 of the start location by
     * GeoMath.isWithin; false for an empty polyline or when getSegment returns false.
     */
    @Override
    public boolean isRoundabout()
    {
        int numSegments = polyline.getNumSegments();
        if (numSegments == 0)
        {
            return false;
        }
        if (polyline.getSegment(numSegments - 1, scratchLat, scratchLon, null, null))
        {
            // the last polyline point must coincide with the start location
            return GeoMath.isWithin(scratchLat[0], scratchLon[0],
                    getStartLocation().lat, getStartLocation().lon, 1 / 10000.);
        }
        return false;
    }

    @Override
    public com.jalnetec.nb.data.Polyline2 getRoad()
    {
        return polyline;
    }

    /**
     * Returns maxTurnDistance, or null if the node had no max-turn-distance-for-street-count
     * child.
     */
    @Override
    public Float getSpeedLimit()
    {
        return maxTurnDistance;
    }

    @Override
    public com.jalnetec.nb.data.GeoPoint2 getStartLocation()
    {
        return point;
    }

    /**
     * Returns the cross-street vector, the same list merge appends to.
     */
    @Override
    public Vector getShapePoints()
    {
        return crossStreets;
    }

    /**
     * Returns currentRoadInfo, which can be null when the node had no current-roadinfo child.
     */
    @Override
    public com.jalnetec.nb.data.StreetInfo getStartPoint()
    {
        return currentRoadInfo;
    }

    /**
     * Never null after the main constructor, which substitutes a StreetInfo built from null.
     */
    @Override
    public com.jalnetec.nb.data.StreetInfo getEndPoint()
    {
        return turnRoadInfo;
    }

    /**
     * Returns actualTripTime, a time, and falls back to distance / speed while it is zero.
     */
    @Override
    public double getDistanceToNext()
    {
        return actualTripTime == 0 ? getTime() : actualTripTime;
    }

    /**
     * Returns freeFlowTripTime, falling back to distance / speed while it is zero.
     */
    @Override
    public double getTimeToNext()
    {
        return freeFlowTripTime == 0 ? getTime() : freeFlowTripTime;
    }

    /**
     * Returns totalDelay divided by 60, rounded half up. Example: 90 gives remainder 30, which is
     * at least 30, so the result is 2; 89 gives 1.
     */
    @Override
    public long getTimestamp()
    {
        // Round to the nearest minute
        return totalDelay % 60 >= .5 * 60 ? ((long) (totalDelay / 60)) + 1 : (long) (totalDelay / 60);
    }

    /**
     * True unless some region has a type other than 2, so a null or empty region list also counts
     * as a tunnel.
     */
    @Override
    public boolean isTunnel()
    {
        
        if(trafficRegions!=null)
        {
            for (int i = 0; i < trafficRegions.size(); i++)
            {
                TrafficRegion traffic = (TrafficRegion) trafficRegions.elementAt(i);
                if(traffic.getType() != 2)
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns the alert vector, which is null until addAlert or merge creates it.
     */
    @Override
    public Vector getLanes()
    {

        return alerts;
    }

    /**
     * Returns trafficDelayPercent, in the range 0 to 100.
     */
    @Override
    public double getHeading()
    {
        return trafficDelayPercent;
    }


    /**
     * Derived only from the command string, through CommandKinds.
     */
    @Override
    public short getRoadClass()
    {
        return CommandKinds.getCommandType(getCommand());
    }

    /**
     * Builds a new point on each call from the last segment of the polyline.
     */
    @Override
    public com.jalnetec.nb.data.GeoPoint2 getEndLocation()
    {
        com.jalnetec.nb.data.GeoPoint2 endPoint = new com.jalnetec.nb.data.GeoPoint2();
        int numSegments = polyline.getNumSegments();
        // If dataPolyLine is a null object due to missing attribute in abstract
        // maneuver, this function will return default GeoPoint2 point(0.0,0.0)
        // as end location
        if (numSegments > 0)
        {
            numSegments--;
            endPoint.lat = polyline.getSegmentLat(numSegments);
            endPoint.lon = polyline.getSegmentLon(numSegments);
        }
        return endPoint;
    }

    /**
     * A prefix test on the command; isHighway and isM1Command test the prefixes OR. and M1. the
     * same way.
     */
    @Override
    public boolean isDestination()
    {
        return command.startsWith("DT.");
    }

    @Override
    public OverheadSign getManeuver()
    {
        return realisticSign;
    }

    @Override
    public LaneGuidance getSignpost()
    {
        return laneInfo;
    }

    /**
     * Returns the first guidance point flagged for the turn, or null if none is; a point flagged
     * for both turn and prepare can also be returned by getPreviousSign.
     */
    @Override
    public GuidancePoint getNextSign()
    {
        for(int i = 0; i < guidancePoints.size(); ++i)
        {
            GuidancePoint gp = (GuidancePoint)guidancePoints.elementAt(i);
            if(gp.isForTurn())
            {
                return gp;
            }
        }
        return null;
        
    }

    /**
     * Returns the first guidance point flagged for prepare, or null if none is.
     */
    @Override
    public GuidancePoint getPreviousSign()
    {
        for(int i = 0; i < guidancePoints.size(); ++i)
        {
            GuidancePoint gp = (GuidancePoint)guidancePoints.elementAt(i);
            if(gp.isForPrepare())
            {
                return gp;
            }
        }
        return null;
        
    }

    @Override
    public boolean isHighway()
    {
        return command.startsWith("OR.");
    }

    /**
     * Moves the range used by containsDistance, getEndDistance and getDistanceRemaining; the
     * traffic regions keep the offsets they were built with.
     */
    public void setDistanceFromStart(double distanceFromStart)
    {
        this.distanceFromStart = distanceFromStart;
    }
    
    /**
     * Because isTunnel is true for an empty list, a maneuver without regions reports no colored
     * traffic. Otherwise any region whose color is not G, compared ignoring case, counts.
     */
    public boolean hasColoredTraffic()
    {
        int size = trafficRegions.size();
        if(isTunnel())
        {
            // if the whole road is in a tunnel, assume no traffic data will be processed
            return false;
        }
        for (int i = 0; i < size; i++)
        {
            TrafficRegion tr = (TrafficRegion) trafficRegions.elementAt(i);
            if(!(tr.getColor().equalsIgnoreCase("G")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the length of the first non-green region that is directly followed by another
     * non-green region, else 0. Example: colors G, Y, R return Y's length; Y, G, R return 0,
     * because the green resets the pairing.
     */
    public double getFirstTrafficLength()
    {
        int size = trafficRegions.size();
        double length = 0;
        boolean useNextRegion = false;
        for (int i = 0; i < size; i++)
        {
            TrafficRegion tr = (TrafficRegion) trafficRegions.elementAt(i);
            if(!(tr.getColor().equalsIgnoreCase("G")))
            {
                // only two adjacent non-green regions count
                if(useNextRegion)
                {
                    return length;
                }
                length = tr.getLength();
                useNextRegion = true;
            }
            else
            {       
                useNextRegion = false;
            }
        }
        return 0;
    }

    public double getMaxInstructionDistance()
    {
        return maxInstructionDistance;
    }

    public double getCurrentHeading()
    {
        return currentHeading;
    }
    
    /**
     * Reads the heading that getSegment reports for segment index 0; it stays 0.0 if getSegment
     * leaves the array untouched.
     */
    public double getEndHeading()
    {
        double[] lat = new double[]
        {
            0.0,
        };
        double[] lon = new double[]
        {
            0.0,
        };
        double[] dist = new double[]
        {
            0.0,
        };
        double[] heading = new double[]
        {
            0.0,
        };

        this.polyline.getSegment(0, lat, lon, dist, heading);

        return heading[0];
    }
    
    public com.jalnetec.nb.data.GeoPoint2 getStartPoint2()
    {
        // start point of the polyline
        double lat[] = new double[]{0.0};
        double lon[] = new double[]{0.0};
        double distFromStart[] = new double[]{0.0};
        double segmentAngle[] = new double[]{0.0};
        
        // Uses fresh local arrays, not the shared scratch buffers.
        this.polyline.getSegment(0, lat, lon, distFromStart, segmentAngle);
        
        return new GeoPoint2(lat[0], lon[0]);
    }
    
    public MapPlacement getTurnMap()
    {
        return turnMap;
    }

    public boolean hasTrafficRegions()
    {
        return this.trafficRegions != null && this.trafficRegions.size() > 0;
    }

    /**
     * Empties the list in place, so every maneuver that shares this vector through copy sees it
     * empty.
     */
    public void clearAlerts()
    {
        if (alerts != null)
        {
            alerts.removeAllElements();
        }
    }

    public com.jalnetec.nb.data.StreetInfo getIntersectionRoadInfo()
    {
        return intersectionRoadInfo;
    }

    public int getTrafficRegionCount()
    {
        return trafficRegions != null ? trafficRegions.size() : 0;
    }

    public Vector getTrafficRegions()
    {
        return trafficRegions;
    }

    public boolean isM1Command()
    {
        return command.startsWith("M1.");
    }

    /**
     * Returns null only for an end command; otherwise it returns this when no next maneuver was
     * set, so a null check cannot detect the end of the chain.
     */
    public Maneuver getNextManeuver()
    {
        if(CommandKinds.isEndCommand(command))
        {
            return null;
        }
        return nextManeuver == null ? this : nextManeuver;
    }


    /**
     * Returns the merged maneuver without storing it; setNextManeuver stores the same result as
     * nextManeuver.
     */
    @Override
    public Maneuver withShapePoints(Vector shapePoints)
    {
        return merge(this, shapePoints);
    }
    
    /**
     * Returns null when there is no region list, otherwise a possibly empty vector of congested
     * regions that end beyond the given distance.
     */
    public Vector getTrafficRegionsAfter(double distance)
    {
        Vector result = null;

        if (trafficRegions != null)
        {
            int size = trafficRegions.size();
            result = new Vector();

            for (int i = 0; i < size; i++)
            {
                final TrafficRegion traffic = (TrafficRegion) trafficRegions.elementAt(i);
                if (traffic.isCongested() && traffic.getEndDistance() > distance)
                {
                    result.addElement(traffic);
                }
            }
        }

        return result;
    }
    

    /**
     * Recomputes the totals for the part of the route still ahead of the given trip distance,
     * starting at firstTrafficIndex. Since that index never moves back, callers are expected to
     * pass distances that do not decrease.
     */
    public void updateTrafficTimes(double distance)
    {
        actualTripTime = 0;
        freeFlowTripTime = 0;
        totalDelay = 0;
        trafficDelayPercent = 0.0;

        int size = trafficRegions.size();
        double value = distance;
        double localDistance;
        for (int i = firstTrafficIndex; i < size; i++)
        {
            TrafficRegion traffic = (TrafficRegion) trafficRegions.elementAt(i);
            // skip regions already passed
            if (((int) (traffic.getStartFromTrip() + traffic.getLength() + 0.5) < (int) (0.5 + value)))
            {
                // A region counts as passed when its rounded end is below the rounded distance.
                // Example: start 1000 and length 500 with distance 1600 compares 1500 with 1600
                // and is skipped.
                firstTrafficIndex++;
                continue;
            }
            // For a region already entered, only the part ahead counts. Example: start 1000,
            // length 500 and distance 1200 give 500 - 200 = 300.
            localDistance = traffic.getStartFromTrip() < value ? (traffic.getLength() - (value - traffic.getStartFromTrip())) : traffic.getLength();

            // Rounding can keep a region whose remaining part is zero or negative; it then counts
            // as 0.1. Example: distance 1500.3 gives -0.3, which becomes 0.1.
            localDistance = (localDistance > 0) ? localDistance : 0.1;

            // Regions with either speed at zero add nothing to either total.
            if (traffic.getSpeed() != 0 && traffic.getFreeFlowSpeed() != 0)
            {
                actualTripTime += localDistance / traffic.getSpeed();
                freeFlowTripTime += localDistance / traffic.getFreeFlowSpeed();
            }
        }

        // Delay exists only when the actual time exceeds the free-flow time. The percentage is set
        // only for a delay of at least 60. Example: 300 against 200 gives delay 100 and 50
        // percent; 250 against 200 gives delay 50 and 0 percent.
        if (actualTripTime > freeFlowTripTime)
        {
            totalDelay = actualTripTime - freeFlowTripTime;
            if (freeFlowTripTime > 0 && totalDelay >= 1. * 60)
            {
                trafficDelayPercent = (100. * totalDelay) / (freeFlowTripTime);

                if (trafficDelayPercent > 100)
                {
                    trafficDelayPercent = 100;
                }
            }
        }
        // The same distance is passed down the chain, so each following maneuver skips its own
        // passed regions.
        if (nextManeuver != null)
        {
            nextManeuver.updateTrafficTimes(distance);
        }

    }
    /**
     * Half-open range: with start 1000 and distance 200, 1000 is inside and 1200 is not.
     */
    public boolean containsDistance(double distance) {
        return distanceFromStart <= distance && distance < distanceFromStart + this.distance;
    }

    /**
     * The merged maneuver keeps this maneuver's earlier nextManeuver through copy, so the chain
     * continues behind it.
     */
    public void setNextManeuver(Vector shapePoints)
    {
        this.nextManeuver = merge(this,shapePoints);
    }

    /**
     * Pairs regions by index from 0 over the shorter list and copies both times only where the
     * regions are equal; trindex is fixed at 0, so there is no offset.
     */
    void copyTrafficTimes(RouteManeuver from)
    {

        int size = from.trafficRegions.size();
        final int trindex = 0;
        int otherSize = trafficRegions.size();
        for (int i = 0; i < size && i < otherSize; i++)
        {
            TrafficRegion fromTraffic = (TrafficRegion) from.trafficRegions.elementAt(i);
            TrafficRegion traffic = (TrafficRegion) trafficRegions.elementAt(trindex + i);
            if (traffic.equals(fromTraffic))
            {
                traffic.setActualTime(fromTraffic.getActualTime());
                traffic.setFreeFlowTime(fromTraffic.getFreeFlowTime());
            }
        }
     
    }


    /**
     * A null set leaves every value unchanged. Otherwise all regions are checked from index 0,
     * ignoring firstTrafficIndex. Regions without a matching sample keep their earlier values but
     * still add to the totals.
     */
    public void updateTraffic(TrafficFlowSet trafficSet)
    {
        if(trafficSet == null)
        {
            return;
        }
        int size = trafficRegions.size();
        actualTripTime = 0;
        freeFlowTripTime = 0;
        totalDelay = 0;
        trafficDelayPercent = 0.0;
        if (DebugConfig.DEBUG)
            DebugLog2.logMessage("Updating traffic Flow for "+maneuverId+"", 512L, (byte) 8);
        for (int i = 0; i < size; i++)
        {
            TrafficRegion traffic = (TrafficRegion) trafficRegions.elementAt(i);
            // Samples are looked up by the region's location.
            TrafficSpeedSample item = trafficSet.getItem(traffic.getLocation());
            if (item != null)
            {
                traffic.setColor(item.getColor());
                traffic.setFreeFlowSpeed(item.getFreeFlowSpeed());
                traffic.setSpeed(item.getSpeed());
                // recompute is called after the new speeds are set and before freshness, type and
                // timestamp are updated.
                traffic.recompute();
                traffic.setFreshness(item.getFreshness());
                traffic.setType(item.getType());
                traffic.setTimestamp(item.getTimestamp());

                if (DebugConfig.DEBUG)
                    DebugLog2.logMessage(item.toString(), 512L, (byte) 8);
            }
            // Whole region lengths are used here, unlike the partial lengths in
            // updateTrafficTimes.
            if (traffic.getSpeed() != 0 && traffic.getFreeFlowSpeed() != 0)
            {
                actualTripTime += traffic.getLength() / traffic.getSpeed();
                freeFlowTripTime += traffic.getLength() / traffic.getFreeFlowSpeed();
            }
            if(DebugConfig.errorEnabled)
            {
                // Without current road info the record gets no road name.
                ConfigLog.writeTrafficCongestion(0, traffic, currentRoadInfo == null ? null : currentRoadInfo.getPrimary());
            }

        }
        // Same delay and capping rule as in updateTrafficTimes.
        if (actualTripTime > freeFlowTripTime)
        {
            totalDelay = actualTripTime - freeFlowTripTime;
            if (freeFlowTripTime > 0 && totalDelay >= 1. * 60)
            {
                trafficDelayPercent = (100. * totalDelay) / (freeFlowTripTime);

                if (trafficDelayPercent > 100)
                {
                    trafficDelayPercent = 100;
                }
            }
        }
        if (nextManeuver != null)
        {
            nextManeuver.updateTraffic(trafficSet);
        }
    }
   

    /**
     * Empties the lists in place, so copies sharing them are affected too; polyline and road info
     * are kept.
     */
    public void clear()
    {
        if (trafficRegions != null)
        {
            trafficRegions.removeAllElements();
        }
        if (crossStreets != null)
        {
            crossStreets.removeAllElements();
        }
        if (alerts != null)
        {
            alerts.removeAllElements();
        }
        if (turnMap != null)
        {
            // turnMap is dropped only when its vector map and element list both exist; otherwise
            // it is kept.
            if (turnMap.vectorMap != null && turnMap.vectorMap.elements != null)
            {
                turnMap.vectorMap.elements.removeAllElements();
                turnMap = null;
            }
        }
        
        
    }
    

    /**
     * Prints a field dump to standard output, each line prefixed. With zero speed, the printed
     * distance / speed is Infinity or NaN.
     */
    @Override
    public void setRoadNumber(String prefix)
    {
        System.out.println(prefix+getClass().getName());
        System.out.println(prefix+"  point.lat: " + point.lat);
        System.out.println(prefix+"  point.lon: " + point.lon);
        System.out.println(prefix+"  distance: " + distance);
        System.out.println(prefix+"  stackAdvise: " + stackAdvise);
        System.out.println(prefix+"  command: " + command);
        System.out.println(prefix+"  speed: " + speed);
        System.out.println(prefix+"  currentHeading: " + currentHeading);
        System.out.println(prefix+"  maxInstructionDistance: " + maxInstructionDistance);
        System.out.println(prefix+"  dataPolyLine.getNumSegments: " +
                polyline.getNumSegments());
        // This header is printed before the two time lines, so they appear between it and the road
        // info dump.
        System.out.println(prefix+"currentRoadInfo");
        System.out.println(prefix+" Actual Time "+actualTripTime+"  "+ (distance / speed));
        System.out.println(prefix+" Free Flow Time "+freeFlowTripTime);
        if (currentRoadInfo == null)
        {
            System.out.println(prefix+"  (null)");
        } else
        {
            currentRoadInfo.dump(prefix+"  ");
        }
        System.out.println(prefix+"turnRoadInfo");
        if (turnRoadInfo == null)
        {
            System.out.println(prefix+"  (null)");
        } else
        {
            turnRoadInfo.dump(prefix+"  ");
        }
        System.out.println(prefix+"interesctionRoadInfo");
        if (intersectionRoadInfo == null)
        {
            System.out.println(prefix+"  (null)");
        } else
        {
            intersectionRoadInfo.dump(prefix+"  ");
        }
    }

    @Override
    public String getCommand()
    {
        return command;
    }

    @Override
    public String getCountryCode()
    {
        return countryCode;
    }

    @Override
    public double getDistance()
    {
        return distance;
    }

    @Override
    public double getSpeed()
    {
        return speed;
    }

    @Override
    public boolean getStackAdvise()
    {
        return stackAdvise;
    }

    @Override
    public double getTotalDelay()
    {
        return totalDelay;
    }

    /**
     * Returns an empty string when isTunnel is true, which includes a maneuver with no regions;
     * otherwise the color comes from the delay percentage.
     */
    @Override
    public String getTrafficColor()
    {
        return isTunnel() ? "" : CommandKinds.colorForSpeedPercent(getHeading());
    }

    /**
     * Creates the list on first use and keeps it sorted by ascending longitude; an alert with an
     * equal longitude goes after the existing ones.
     */
    public void addAlert(TrafficIncident2 alert)
    {
        if (alerts == null)
        {
            alerts = new Vector();
        }
        int size = alerts.size();
        boolean alertAdded = false;
        for (int i = 0; i < size; i++)
        {
            TrafficIncident2 existing = (TrafficIncident2) alerts.elementAt(i);
            if (alert.getLongitude() < existing.getLongitude())
            {
                alerts.insertElementAt(alert, i);
                alertAdded = true;
                break;
            }
        }
        if (!alertAdded)
        {
            alerts.addElement(alert);
        }
        // Unlike addTrafficRegion, every added alert is logged, whether inserted or appended.
        if(DebugConfig.networkEnabled){ConfigLog.writeTrafficIncidentEvent(0, alert);}
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the list.
     */
    public TrafficRegion getTrafficRegion(int index)
    {
        return (TrafficRegion) trafficRegions.elementAt(index);
    }


    /**
     * Lines are separated by carriage return characters (0x0D); the polyline is appended only for
     * a roundabout, and isRoundabout needs a non-null polyline.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Maneuver-");
        sb.append(maneuverId);
        sb.append(" ");
        sb.append(command);
        sb.append((char)0x0D);
        sb.append("Current Road=");
        sb.append(this.currentRoadInfo);
        sb.append((char)0x0D);
        sb.append("Turn Road=");
        sb.append(this.turnRoadInfo);
        sb.append((char)0x0D);
        sb.append("distanceFromStartOfTrip=");
        sb.append(distanceFromStart);
        sb.append(", distance=");
        sb.append(distance);
        sb.append(", speed=");
        sb.append(speed);
        sb.append(", currentHeading=");
        sb.append(currentHeading);
        sb.append((char)0x0D);
        sb.append("actualTripTime=");
        sb.append(actualTripTime);
        sb.append(", freeFlowTripTime=");
        sb.append(freeFlowTripTime);
        sb.append(", laneInformation = ");
        sb.append(laneInfo);
        sb.append(", guidancePoints = ");
        sb.append(guidancePoints);
        sb.append((char)0x0D);
        if (stackAdvise)
        {
            sb.append(",Stack advise");
            sb.append((char)0x0D);
        }
        if (realisticSign != null)
        {
            sb.append(",Realistic sign=");
            sb.append(realisticSign.getId());
            sb.append(", Sign Type = ");
            sb.append(realisticSign.getType());
        }
        if(isRoundabout())
        {
            sb.append(polyline);
            sb.append((char)0x0D);
        }
        return sb.toString();
    }
    
    /**
     * Returns the value left by the last current or turn road info that carried country info, or
     * true when there was none.
     */
    @Override
    public boolean isValid()
    {
        return roadInfoValid;
    }

    /**
     * Returns distanceFromStart, the maneuver's start offset along the trip.
     */
    @Override
    public double getDistanceRemaining()
    {
        return distanceFromStart;
    }

    public int getManeuverId() {
        return maneuverId;
    }
    /**
     * The exclusive upper end of the range tested by containsDistance.
     */
    public double getEndDistance() {
		return distanceFromStart + distance ;
	}

}
