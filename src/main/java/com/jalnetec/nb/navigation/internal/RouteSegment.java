/*
 * Builds one enhanced-content route segment from a parsed TpsNode. It reads the segment's
 * identity, its model type, and the maneuver index and offset pairs where it starts and ends, plus
 * any packed content paths and projection parameters among the node's children. The constructor
 * then walks the route's maneuvers to work out the segment's distance range, length and geographic
 * end point, and chooses a map projection from the parameters. Callers read these values through
 * getters and track loading through the mutable finished flag and load time.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.Polyline2;
import com.jalnetec.nb.data.ProjectionInfo;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.ConfigLog;
import evridor.sdk.DebugLog3;
import evridor.sdk.GeoUtils;
import evridor.sdk.LogFlags;
import evridor.sdk.Projection;
import evridor.sdk.ProjectionParams;
import evridor.sdk.RouteInfo2;
import evridor.sdk.Maneuver;
import evridor.sdk.UtmProjection;

public class RouteSegment {
	/**
	 * Model type codes written into modelType by parseModelType; TYPE_UNKNOWN covers any type
	 * string that matches neither model name.
	 */
	public static final byte TYPE_UNKNOWN = -1;

	public static final byte TYPE_JUNCTION = 0;

	public static final byte TYPE_CITY = 1;

	private static final String JUNCTION_MODEL_TYPE = "junction-model";

	private static final String CITY_MODEL_TYPE = "city-model";

	private String segmentId;

	private String type;

	private String version;

	private String datasetId;

	private int startManeuverIndex;

	/**
	 * Distance into the start maneuver where the segment begins; it is added to that maneuver's
	 * remaining distance to form rangeStart.
	 */
	private double startManeuverOffset;

	private int endManeuverIndex;

	private double endManeuverOffset;

	/**
	 * Route distance at the segment start, set in calculateLength; getRangeEnd adds length to it.
	 */
	private double rangeStart;

	/**
	 * Accumulated in calculateLength from zero, so a second call would add onto the existing
	 * total.
	 */
	private int length;

	/**
	 * Stays null when no parameters are given and is set to null for mercator; an unrecognized
	 * projection name leaves the previous value in place.
	 */
	private Projection projection;

	private byte modelType;

	private boolean finished;

	private long loadTime = 0;

	private ProjectionInfo projectionParameters = null;

    /**
     * Point at endManeuverOffset along the end maneuver's road, or that maneuver's start location
     * when the offset runs past the road.
     */
    private GeoPoint2 endPoint;

	/**
	 * One entry per content-path child, taken from its route-spline-packed attribute, kept in
	 * child order.
	 */
	private byte[][] contentPaths;

	public RouteSegment(TpsNode node, RouteInfo2 routeInfo) {
		segmentId = AttrStrings.getString(node, "id");
		version = AttrStrings.getString(node, "version");
		datasetId = AttrStrings.getString(node, "dataset-id");
		type = AttrStrings.getString(node, "type");
		parseModelType(type);
		startManeuverIndex = (int) TypedAttrReader.getLong(node, "start-maneuver-index");
		startManeuverOffset = LongAttrReader.getDouble(node, "start-maneuver-offset");
		endManeuverIndex = (int) TypedAttrReader.getLong(node, "end-maneuver-index");
		endManeuverOffset = LongAttrReader.getDouble(node, "end-maneuver-offset");

		// parse content path here
		Vector imagePaths = new Vector();
		// Read before the child loop because ProjectionParams needs the name when a
		// projection-parameters child turns up; if there are several such children, the last one
		// wins.
		String pName = AttrStrings.getOptionalString(node, "projection");
		ProjectionInfo pInfo = null;

		Enumeration chs = node.getChildren();
		while (chs.hasMoreElements()) {
			TpsNode ch = (TpsNode) chs.nextElement();
			if (ch.getName().equalsIgnoreCase("content-path")) {
				imagePaths.addElement(ch.getAttr("route-spline-packed"));
			} else if (ch.getName().equalsIgnoreCase("projection-parameters")) {
				pInfo = new ProjectionParams(pName, ch);
			}
		}
		// Copies the collected paths into a fixed array in the same order.
		int size = imagePaths.size();
		contentPaths = new byte[size][];
		for (int i = 0; i < size; i++) {
			contentPaths[i] = (byte[]) imagePaths.elementAt(i);
		}
		imagePaths.removeAllElements();

		// Needs the maneuver indexes and offsets read above.
		calculateLength(routeInfo);
		// A null pInfo leaves projection unset.
		setProjectionParameters(pInfo);
		
		if (LogFlags.networkEnabled) {
			byte projectionIdx = 0;
		    byte datumIdx = 0;
			if (pInfo != null) {
			    projectionIdx = ConfigLog.projectionCode(pInfo.getProjectionName());
				datumIdx = ConfigLog.datumCode(pInfo.getDatumName());
			} 
			
			// City models are logged with code 3 and all other types with 1; without parameters
			// the projection and datum codes stay 0 and false easting and northing are logged as
			// -999.
			ConfigLog.writeEnhancedContentInfo(segmentId, (modelType == TYPE_CITY) ? (byte) 3 : (byte) 1,
					version, datasetId, startManeuverIndex, startManeuverOffset, endManeuverIndex, endManeuverOffset, projectionIdx, datumIdx,
					pInfo != null ? pInfo.getScaleFactor() : 0,
			        pInfo != null ? pInfo.getOriginLatitude() : 0,
		            pInfo != null ? pInfo.getFalseEasting() : -999,
		            pInfo != null ? pInfo.getFalseNorthing() : -999,
		            pInfo != null ? pInfo.getCentralMeridian() : 0,
		            pInfo != null ? pInfo.getStandardParallel() : 0);
		}
	}

	/**
	 * Sums the covered distance maneuver by maneuver. For example, start index 2 offset 30, end
	 * index 4 offset 50, with step 2 of distance 100 and step 3 of distance 200, gives 70 + 200 +
	 * 50 = 320. When start and end share one index with offsets 30 and 80, it gives 80 - 30 = 50.
	 * Each part is truncated to int before it is added.
	 */
	private void calculateLength(RouteInfo2 info) {
		rangeStart = info.getStep(startManeuverIndex).getDistanceRemaining() + startManeuverOffset;
        for (int i = startManeuverIndex; i <= endManeuverIndex; i++) {
            if ((i == startManeuverIndex) || (i == endManeuverIndex)) {
                if ((i == startManeuverIndex) && (i == endManeuverIndex)) {
                    length += (int) (endManeuverOffset - startManeuverOffset);
                } else if (i != startManeuverIndex) {
                    // For the end maneuver, only the part up to endManeuverOffset counts.
                    length += (int) endManeuverOffset;
                } else {
                    length += (int) (info.getStep(startManeuverIndex).getDistance() - startManeuverOffset);
                }
                // find endPoint coordinate when endManeuverOffset and endManeuverIndex available
                if (i == endManeuverIndex) {
                    Maneuver step = info.getStep(i);
                    double[] bearing = { 0.0 };
                    double[] dx = { 0.0 };
                    double[] dy = { 0.0 };
                    double[] angle = { 0.0 };
                    Polyline2 road = step.getRoad();
                    int numPoints = road.getPointCount();
                    double offset = 0.0;
                    // Walks the road segment by segment, treating dy[0] as each segment's length,
                    // until the running offset reaches endManeuverOffset. With segments of 40 and
                    // 60 and an offset of 70, the first segment leaves offset at 40 and the second
                    // is interpolated 30 into.
                    for (int j = 0; j < numPoints; j++) {
                        road.getSegment(j, bearing, dx, dy, angle);
                        if (offset + dy[0] >= endManeuverOffset) { // find the point
                            double[] rLat = { 0.0 };
                            double[] rLon = { 0.0 };
                            // The last point has no j + 1, so the step's start location stands in
                            // as the segment's far end.
                            double lat = j == (numPoints - 1) ? step
                                    .getStartLocation().lat : road.getLatitude(j + 1);
                            double lon = j == (numPoints - 1) ? step
                                    .getStartLocation().lon : road.getLongitude(j + 1);
                            GeoUtils.interpolatePoint(bearing[0], dx[0], lat, lon, dy[0], 1,
                                    endManeuverOffset - offset, rLat, rLon);
                            endPoint = new GeoPoint2(rLat[0], rLon[0]);
                            break;
                        } else {
                            offset += dy[0];
                        }
                    }
                    // If the loop never reaches the offset, endPoint falls back to the step's
                    // start location rather than staying null.
                    if (endPoint == null) { // in case offset is longer than the maneuver length
                        DebugLog3.logObjectBit10Level4("EC End Maneuver offset is longer than End Maneuver length");
                        endPoint = new GeoPoint2(step
                                .getStartLocation());
                    }
                }
            } else {
                // Maneuvers strictly between start and end count in full.
                length += info.getStep(i).getDistance();
            }
        }
    }

	/**
	 * Matches case-insensitively; a null type gives TYPE_UNKNOWN because equalsIgnoreCase returns
	 * false for null.
	 */
	private void parseModelType(String type) {
		if (CITY_MODEL_TYPE.equalsIgnoreCase(type)) {
			modelType = TYPE_CITY;
		} else if (JUNCTION_MODEL_TYPE.equalsIgnoreCase(type)) {
			modelType = TYPE_JUNCTION;
		} else {
			modelType = TYPE_UNKNOWN;
		}
	}

	public Projection getProjection() {
		return projection;
	}

	public String getDatasetId() {
		return datasetId;
	}

	public int getStartManeuverIndex() {
		return startManeuverIndex;
	}

	public double getStartManeuverOffset() {
		return startManeuverOffset;
	}

	public int getEndManeuverIndex() {
		return endManeuverIndex;
	}

	public double getEndManeuverOffset() {
		return endManeuverOffset;
	}

	public byte getModelType() {
		return modelType;
	}

	public byte[][] getContentPaths() {
		return contentPaths;
	}

	public int getLength() {
		return length;
	}

	public double getRangeEnd() {
		return rangeStart + length;
	}

	public boolean isFinished() {
		return finished;
	}

    public long getLoadTime() {
		return loadTime;
	}

	public GeoPoint2 getEndPoint() {
		return endPoint;
	}

	public void setLoadTime(long loadTime) {
		this.loadTime = loadTime;
	}

    /**
     * Null parameters, and parameters equal to the current ones, are ignored, so the projection is
     * rebuilt only on a change. Transverse-mercator uses every parameter, while
     * universal-transverse-mercator uses only false easting and northing.
     */
    public void setProjectionParameters(ProjectionInfo pinfo) {
		if (pinfo != null && !pinfo.equals(projectionParameters)) {
			if ("mercator".equalsIgnoreCase(pinfo.getProjectionName())) {
				projection = null;
			} else if ("transverse-mercator".equalsIgnoreCase(pinfo.getProjectionName())) {
				projection = UtmProjection.create(pinfo.getCentralMeridian(), pinfo.getScaleFactor(), pinfo.getOriginLatitude(), pinfo.getFalseEasting(),
						pinfo.getFalseNorthing());
			} else if ("universal-transverse-mercator".equalsIgnoreCase(pinfo.getProjectionName())) {
				projection = UtmProjection.forLatLon(pinfo.getFalseEasting(), pinfo.getFalseNorthing());
			}
			projectionParameters = pinfo;
		}
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getId() {
		return segmentId;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id=" + segmentId);
		sb.append(" type=" + type);
		sb.append(" dataSetID=" + datasetId);
		sb.append(" Start:" + startManeuverIndex + "," + startManeuverOffset);
		sb.append(" End:" + endManeuverIndex + "," + endManeuverOffset);
		// The printed range end is the truncated rangeStart plus length.
		int to = (int) rangeStart + length;
		sb.append(" Range: (" + (int) rangeStart + "," + to + ")");
		sb.append(" Length:" + length);
		sb.append(" End Point:" + endPoint.lat + "; " + endPoint.lon);
		if (projectionParameters != null) { 
		    sb.append(" Projection Parameters: ");
	        sb.append(projectionParameters);
        }
		return sb.toString();
    }

	public double getRangeStart() {
		return rangeStart;
	}
}
