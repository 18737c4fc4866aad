package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.LocationInfo;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsQuery;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.ByteAttrs;
import com.jalnetec.tps.attrio.IntAttrWriter;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A map request retrieves the map. It encapsulates all the information needed
 * to make a request from the back-end. The data can be modified between
 * requests.
 */

public class MapRequest extends AbstractRequest {
	// the parameters for this map request
	private MapViewState params;
	private RequestStatusListener listener;
	
	private MapResult mapResult;

	/**
	 * Create a MapRequest with a given view.
	 */
	public MapRequest(MapViewState state, RequestStatusListener listener) {
		this.params = state;
		this.listener = listener;
	}

	/**
	 * Return the query type for this request. It is always "map".
	 * 
	 * @return The Query type of the request.
	 */
	@Override
	protected String getType() {
		return "map";
	}

	/**
	 * True only when the placemarker has a "place" child that itself has a "traffic-incident"
	 * child. A missing "place" counts as no incident.
	 */
	private boolean hasTrafficIncident(TpsNode placemarker) {
		TpsNode place = AttrChild.getChild(placemarker, "place");
		if (place == null) {
			return false;
		}

		if (AttrChild.getChild(place, "traffic-incident") == null) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Value 1 gives "gif", 2 and 3 both give "bmp", and any other value, including 0 or a negative
	 * one, gives "png".
	 */
	private String imageFormatName(int units) {
		switch (units) {
		case 1:
			return "gif";
		case 2:
			return "bmp";
		case 3:
			return "bmp";
		default:
			return "png";
		}
	}

	/**
	 * Get the result of the request. The result is available only after the
	 * request has completed.
	 * 
	 * @return a result object of the request.
	 */
	public MapResult getMapResult() {
		return this.mapResult;
	}

	/**
	 * Populate the Tps query with passing parameters from this request.
	 * 
	 * @param query
	 *                the query where this request is populating the parameter
	 *                into.
	 */
	@Override
	public void populateQuery(TpsElement query) {
		// Children are added in this order: image, map-style, optional want-pois, map-source with
		// its point, then the optional identify-center and want-traffic.
		TpsQuery q = new TpsQuery("image");
		query.addChild(q);
		AttrStrings.setString(q, "format", imageFormatName(params.getUnits()));
		IntAttrWriter.setInt(q, "height", params.getHeight());
		IntAttrWriter.setInt(q, "width", params.getWidth());

		// dpi is sent only for a positive zoom level. Zero or a negative value leaves it out.
		if (params.getZoomLevel() > 0)
			IntAttrWriter.setInt(q, "dpi", params.getZoomLevel());

		q = new TpsQuery("map-style");
		query.addChild(q);
		AttrStrings.setString(q, "scheme", params.getSource());
		AttrStrings.setString(q, "legend", params.getRouteOption());

		// Element 0 of the tiles vector is the route id and the optional element 1 is the alt
		// route id. Both must be byte arrays or the cast throws.
		if (params.getTiles().size() > 0) {
			byte[] route = (byte[]) params.getTiles().elementAt(0);
			byte[] oatRoute = null;
			if (params.getTiles().size() > 1) {
				oatRoute = (byte[]) params.getTiles().elementAt(1);
			}

			// When element 0 is null, no route attribute is written, even if element 1 is present.
			if (route != null) {
				if (oatRoute != null) {
					ByteAttrs.setBytes(q, "alt-route-id", oatRoute);
				}
				ByteAttrs.setBytes(q, "route-id", route);
				// maneuver is sent only without an alt route and when the number is not -1.
				if ((oatRoute == null) && (params.getManeuverNumber() != -1))
					IntAttrWriter.setInt(q, "maneuver", params.getManeuverNumber());
			}
		}

		if (params.isTraffic()) {
			TpsQuery subQuery = new TpsQuery("want-pois");
			query.addChild(subQuery);
			AttrStrings.setString(subQuery, "poi-scheme", params.getProfile());
		}

		TpsQuery mapSource = new TpsQuery("map-source");
		query.addChild(mapSource);
		AttrStrings.setString(mapSource, "variant", "point");
		TpsQuery point = new TpsQuery("point");
		mapSource.addChild(point);
		AttrDoubles.setDouble(point, "lat", params.getLatitude());
		AttrDoubles.setDouble(point, "lon", params.getLongitude());
		// scale and rotate belong to map-source, not to the point.
		AttrDoubles.setFloat(mapSource, "scale", params.getScale());
		AttrDoubles.setFloat(mapSource, "rotate", params.getRotation());
		if (params.isEnabled()) {
			TpsQuery idenCenter = new TpsQuery("identify-center");
			query.addChild(idenCenter);
		}

		if (params.isFlipped()) {
			TpsQuery waintTraffic = new TpsQuery("want-traffic");
			query.addChild(waintTraffic);
		}
	}

	/**
	 * Request is cancelled.
	 */
	@Override
	public void onRequestCancelled(LocationRequestCallback request) {
		// The base class is told first, then the listener.
		super.onRequestCancelled(request);
		listener.onRequestCancelled(request);
	}

	/**
	 * Progress status on the request.
	 */
	@Override
	public void onRequestProgress(LocationRequestCallback request, int progress) {
		super.onRequestProgress(request, progress);
		listener.onRequestProgress(request, progress);
	}

	/**
	 * The request has failed an error occurred.
	 */
	@Override
	public void onRequestError(LocationRequestCallback request, NBException exception) {
		super.onRequestError(request, exception);
		listener.onRequestError(request, exception);
	}

	/**
	 * The request has completed.
	 */
	@Override
	public void onRequestCompleted(LocationRequestCallback request, TpsNode result) {
		// Each completion replaces the previous result. Latitude and longitude are read from the
		// current params, so a setParams call before completion changes them.
		mapResult = new MapResult();
		mapResult.centerLat = params.getLatitude();
		mapResult.centerLng = params.getLongitude();
		mapResult.ready = AttrChild.hasChild(result, "map-has-traffic");

		TpsNode locmatch = AttrChild.getChild(result, "locmatch");
		if (locmatch != null) {
			TpsNode loc = AttrChild.getChild(locmatch, "location");
			if (loc != null) {
				mapResult.dataSource = new LocationInfo(loc).toLocation();
			}
		}

		// Placemarkers with a traffic incident become simple-place summaries. All others go into
		// proxMatchResult.
		Vector summaries = new Vector();

		PoiSearchResult proxMatchResult = new PoiSearchResult();
		Enumeration pm = result.findChild("proxmatch");
		while (pm.hasMoreElements()) {
			TpsNode placemarker = (TpsNode) pm.nextElement();
			if (hasTrafficIncident(placemarker)) {
				summaries.addElement(SearchResultParser
						.parseSimplePlace(placemarker));
			} else {
				proxMatchResult.addResult(SearchResultParser
						.parsePlaceResult(placemarker));
			}
		}
		// With no incident, summaries keeps its MapResult default instead of an empty vector.
		if (summaries.size() > 0) {
			mapResult.items = summaries;
		}
		mapResult.searchResult = proxMatchResult;

		byte[] mapImage = result.getAttr("image");
		// Image, rotation and scale are copied only for a non-empty image. Otherwise they keep
		// their defaults.
		if (mapImage != null && mapImage.length > 0) {
			mapResult.imageData = mapImage;
			mapResult.rotation = AttrDoubles.getFloat(result, "rotate");
			mapResult.scale = AttrDoubles.getFloat(result, "scale");
		}
		// The listener gets the raw reply. Parsed data is read through getMapResult.
		listener.onRequestCompleted(request, result);
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback request) {
		super.onRequestTimedOut(request);
		listener.onRequestTimedOut(request);
	}

	public void setParams(MapViewState params) {
		this.params = params;
	}
}
