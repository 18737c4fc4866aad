/*
 * Fills a given request element with the children and attributes of a route request. run stores
 * the request, the navigation config and the request's preference store in fields, and every
 * helper reads those fields, so run must assign them before any helper is called. It then calls
 * the helpers in a fixed order, which sets the order of the children: route points, cache
 * contents, pronunciation, request options, command-set version, language and recalc data. After
 * that it may report an origin/destination event, and it ends by turning off use of a cached
 * result.
 */
package com.jalnetec.nb.navigation.internal;

import java.util.Enumeration;
import java.util.Vector;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.ResultItem;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.data.TileData;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.nb.search.SearchExtras;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.AttrVectors;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;
import evridor.sdk.ByteFilter;
import evridor.sdk.ConfigLog;
import evridor.sdk.EventReporter;
import evridor.sdk.FixHistory;
import evridor.sdk.InternalManager;
import evridor.sdk.LocationFix;
import evridor.sdk.LogFlags;
import evridor.sdk.NavigationConfig;
import evridor.sdk.PlaceEventCookie;
import evridor.sdk.PoiResult2;
import evridor.sdk.PreferenceStoreImpl;
import evridor.sdk.RequestFactory4;
import evridor.sdk.RerouteReason;
import evridor.sdk.ResultList;
import evridor.sdk.RouteRequest2;
import evridor.sdk.RouteSettings2;
import evridor.sdk.TileCache;

/**
 * Holds request state only in fields that run overwrites on each call, so one instance builds one
 * request at a time.
 */
public class RouteRequestBuilder extends NodeProcessor {
	private RouteRequest2 navRequest;
	private NavigationConfig navPrefs;
	/**
	 * Set from navRequest.getPreferences(), so it is the same store that the helpers also reach
	 * through navRequest.getPreferences().
	 */
	private PreferenceStoreImpl requestFlags;
	/**
	 * Upper limit sent as max-pronun-files; addPronunciation copies it into a local variable of
	 * the same name only when extended pronunciation data is not requested.
	 */
	private static final int maxPronunFiles = 3;

	/**
	 * Copies ranking data from the search filter and place data into a fresh PoiResult2; a null rs
	 * leaves it unset except for a name taken from the cookie. Reads navRequest, so it only works
	 * after run has assigned it.
	 */
	private PoiResult2 buildLocationInfo(SearchResult rs, PlaceEventCookie cookie)
	{
		PoiResult2	loc;
		loc = new PoiResult2();
		ByteFilter sf;
		if (rs != null) {
			loc.setVisible(true);
			sf = (ByteFilter)rs.getSearchInfo();
			if (sf != null) {
				loc.setRank(sf.getMinValue());
				loc.setId(String.valueOf(sf.getMaxValue()));
				loc.setIndex(sf.getMaxValue());
			}

			final PoiData poiData2 = rs.getLocation();
			if (poiData2 != null) {
				loc.setEnhancedPOI(poiData2.isEnhancedPOI());
				loc.setAddress(poiData2.getExtras());
				loc.setOpen(poiData2.isPremiumPOI());

				// Runs after the filter block, so a place ID replaces the ID built from the
				// filter's max value, while the index keeps that max value.
				loc.setId(poiData2.getID());

				loc.setName(poiData2.getExtrasPayload());
			}
			loc.setOrigin(navRequest.getRouteLabel());
		}
		if (cookie != null) {
			// Replaces any name taken from poiData; the anonymous class reads the cookie's
			// provider id and state each time it is asked, not once here.
			loc.setName(new SearchExtras() {

				@Override
				public String getPayloadKey() {
					return cookie.getProviderId();
				}

				@Override
				public byte[] getPayload() {
					return cookie.getState();
				}

			});
		}
		return loc;
	}

	private void addVectorTileDescriptor(TpsElement elem, int x, int y, int z,
			int min, int max, double min_scale) {
		TpsElement vtd = new TpsElement("vector-tile-descriptor");
		AttrInts.setInt(vtd, "tx", x);
		AttrInts.setInt(vtd, "ty", y);
		AttrInts.setInt(vtd, "tz", z);
		AttrInts.setInt(vtd, "min-priority", min);
		AttrInts.setInt(vtd, "max-priority", max);
		// Narrowed to float, so the scale loses precision beyond float range.
		AttrDoubles.setFloat(vtd, "min-scale", (float) min_scale);
		elem.addChild(vtd);
	}

	/**
	 * The sa and str attributes are written only when non-null, but location itself must be
	 * non-null because its coordinates are always read.
	 */
	private TpsElement createLocationElement(String name, GeoPoint location) {
		TpsElement elem = new TpsElement(name);
		String address = location.getAddress();
		String street = location.getStreet();

		if (address != null) {
			AttrStrings.setString(elem, "sa", address);
		}
		if (street != null) {
			AttrStrings.setString(elem, "str", street);
		}
		TpsElement pt = new TpsElement("point");
		LongAttrReader.setDouble(pt, "lat", location.getLatitude());
		LongAttrReader.setDouble(pt, "lon", location.getLongitude());
		elem.addChild(pt);
		return elem;
	}

	private TpsElement createNamedLocation(String name, GeoPoint location) {
		TpsElement elem = createLocationElement(name, location);
		elem.addChild(DataXmlCodec.buildAddressElement(location));
		return elem;
	}

	/**
	 * Unlike createLocationElement, it leaves out the sa and str attributes and adds only the
	 * point and the address element.
	 */
	private TpsElement createWaypointElement(String name, GeoPoint location) {
		TpsElement elem = new TpsElement(name);
		TpsElement pt = new TpsElement("point");
		LongAttrReader.setDouble(pt, "lat", location.getLatitude());
		LongAttrReader.setDouble(pt, "lon", location.getLongitude());
		elem.addChild(pt);
		elem.addChild(DataXmlCodec.buildAddressElement(location));
		return elem;
	}

	private void addLanguage(TpsElement elem) {
		String lang = navRequest.getLanguage();
		// A null or empty language leaves the attribute out rather than sending an empty value.
		if (lang != null && !lang.equals("")) {
			AttrStrings.setString(elem, "language", lang);
		}
	}

	private void addRoutePoints(TpsElement elem) {
		FixHistory fixHistory = navRequest.getViaPoints();
		// A non-empty fix history takes priority over the stored origin, so the origin comes from
		// the recorded fixes and getOrigin is not read at all.
		if (fixHistory != null && fixHistory.getFixes().size() > 0) {
			// Only the latest and previous fixes are logged, not the whole history.
			if (LogFlags.networkEnabled) { 
				LocationFix fix = fixHistory.getLatestFix();
				if (fix != null) {
					ConfigLog.logGpsFix(fix);
				}
				fix = fixHistory.getPreviousFix();
				if (fix != null) {
					ConfigLog.logGpsFix(fix);
				}
			}
			Vector fixes = fixHistory.getFixes();
			// Created with elem as parent, as cache-contents and recalc are, instead of being
			// attached with addChild.
			AttrVectors.setVector(new TpsElement("origin", elem), fixes);
		} else if (navRequest.getOrigin() != null) {
			TpsElement tpsOrigin = createLocationElement("origin", navRequest
					.getOrigin().getLocation());
			elem.addChild(tpsOrigin);
		}

		// Waypoints are added in list order, after the origin and before the destination.
		if (navRequest.getIntermediateDestinations() != null) {
			for (int i = 0; i < navRequest.getIntermediateDestinations().size(); i++) {
				TpsElement pt = createWaypointElement("waypoint",
						navRequest.getIntermediateDestinations().get(i)
								.getLocation());
				elem.addChild(pt);
			}
		}
		// getDestination is called without a null check, so every request reaching here must have
		// a destination.
		TpsElement tpsDest = createNamedLocation("destination", navRequest
				.getDestination().getLocation());
		elem.addChild(tpsDest);
	}

	private void addCacheContents(TpsElement elem) {
		// cached voice and map tiles are not reported for summary or
		// extended pronunciation requests
		if (navRequest.getPreferences().contains(
				PreferenceStoreImpl.WANT_EXTENDED_PRONUN_DATA)
				|| navRequest.getPreferences().contains(
						PreferenceStoreImpl.WANT_ROUTE_SUMMARY))
			return;

		TpsElement cache = new TpsElement("cache-contents", elem);
		if(navRequest.getConstraints() != null)
		{
			// Assumes the constraints object is a NavRoute; any other type fails this cast.
			NavRoute route = (NavRoute) navRequest.getConstraints();
			Enumeration keys = route.getVoiceKeys();
			TpsElement item;
			while (keys.hasMoreElements()) {
				String rootItem = (String) keys.nextElement();
				item = new TpsElement("cache-item", cache);
				item.setStringAttribute("name", rootItem);
			}
		}
		// Map tiles are reported only when user data exists and the route map is requested; the
		// same object is then read as a TileCache.
		RequestFactory4 factory = (RequestFactory4) InternalManager.getInstance().getUserData();
		
		if(factory != null && requestFlags.contains(PreferenceStoreImpl.WANT_ROUTE_MAP)){
			TileCache cacheTiles = (TileCache)factory;
			Enumeration keys = cacheTiles.getParams().keys();
			// Checked before the loop so an empty tile cache adds no empty map-cache-contents
			// element.
			if(keys.hasMoreElements()) {
				TpsElement mapCache = new TpsElement("map-cache-contents", elem);
				while (keys.hasMoreElements()) {
					TileData tile = (TileData)cacheTiles.getParams().get(keys.nextElement());
					// Keys whose tile is null are skipped; every other tile gets the same fixed
					// priority range and default ratio.
					if (tile != null)
						addVectorTileDescriptor(mapCache, tile.x, tile.y,
								tile.z, RouteSettings2.MIN_PRIORITY, RouteSettings2.MAX_PRIORITY, RouteSettings2.DEFAULT_RATIO);
				}
			}
		}
	}

	/**
	 * The local maxPronunFiles starts at 0, so requests that ask for extended pronunciation data
	 * send 0 files. pronunFilesSet records whether max-pronun-files was written. Example: speeding
	 * on, rerouting off, route not complete, files supported, not legacy, files wanted, no
	 * extended data gives 3.
	 */
	private void addPronunciation(TpsElement elem) {

		int maxPronunFiles = 0;
		boolean pronunFilesSet = true;

		if (navRequest.getPreferences().contains(
				PreferenceStoreImpl.WANT_ROUTE_SUMMARY))
			return;

		// The route style node is added for every request except a route summary.
		elem.addChild(navRequest.getListener().toRouteStyleNode());

		// Speed cameras are asked for only when rerouting is off, alerts are on and the listener
		// mode is 1.
		if ((!navPrefs.isReroutingEnabled())
				&& (navPrefs.isAlertEnabled())
				&& (navRequest.getListener().getMode() == 1)) {
			elem.addChild(new TpsElement("want-speed-cameras"));
		}

		if (navPrefs.isSpeedingEnabled()) {
			// Stays empty when extended pronunciation data is requested, but the attribute is
			// still written.
			String style = "";
			if (!navRequest.getPreferences().contains(
					PreferenceStoreImpl.WANT_EXTENDED_PRONUN_DATA)) {
				style = navRequest.getListener().getPronunStyle();
			}

			AttrStrings.setString(elem, "pronun-style", style);
			if ((!navPrefs.isReroutingEnabled())
					&& (!navRequest.isComplete())
					&& (requestFlags.contains(PreferenceStoreImpl.PRONUN_FILES_SUPPORTED))
					&& (!InternalManager.getInstance().isLegacyMode())
					&& (navRequest.getPreferences().contains(
							PreferenceStoreImpl.WANT_PRONUN_FILES))) {
				if (!navRequest.getPreferences().contains(
						PreferenceStoreImpl.WANT_EXTENDED_PRONUN_DATA)) {
					maxPronunFiles = RouteRequestBuilder.maxPronunFiles;
				}
				TypedAttrReader.setNumber(elem, "max-pronun-files", maxPronunFiles);
			} else {
				pronunFilesSet = false;
			}
		} else {
			pronunFilesSet = false;
		}
		// a complete route without a pronun file limit asks for none
		if (requestFlags.contains(PreferenceStoreImpl.WANT_COMPLETE_ROUTE)
				&& !pronunFilesSet) {
			TypedAttrReader.setNumber(elem, "max-pronun-files", 0L);
		}
	}

	private void addRequestOptions(TpsElement elem) {
		RouteRequest2 request;

		// The country check is added before the summary return, so a summary request may still
		// carry it.
		if (navRequest.getPreferences().contains(
				PreferenceStoreImpl.WANT_SUPPORTED_COUNTRY_CHECK))
			elem.addChild(new TpsElement("want-supported-country-check"));

		if (navRequest.getPreferences().contains(
				PreferenceStoreImpl.WANT_ROUTE_SUMMARY)) {
			// A summary request gets no other options; the return skips everything below.
			elem.addChild(new TpsElement("want-route-summary"));
			return;
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_FIRST_MAJOR_ROAD)) {
			elem.addChild(new TpsElement("want-first-major-road"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.START_TO_NAVIGATE)) {
			TpsElement elem2 = new TpsElement("start-to-navigate");
			// Reads the route ID from the constraints without a null check, so START_TO_NAVIGATE
			// requires constraints to be set.
			elem2.setBytesAttribute("route-id", navRequest.getConstraints().getRouteID());
			elem.addChild(elem2);
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_ORIGIN_LOCATION)) {
			elem.addChild(new TpsElement("want-origin-location"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_DESTINATION_LOCATION)) {
			elem.addChild(new TpsElement("want-destination-location"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.DISABLE_NAVIGATION)) {
			elem.addChild(new TpsElement("disable-navigation"));
		}

		request = navRequest;
		addDetourAvoid(elem, request);

		if (requestFlags.contains(PreferenceStoreImpl.WANT_ROUTE_POLYLINE)) {
			elem.addChild(new TpsElement("want-route-polyline"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_COMPLETE_ROUTE)) {
			elem.addChild(new TpsElement("want-complete-route"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_EXTENDED_PRONUN_DATA)) {
			TpsElement pronun = new TpsElement("want-extended-pronun-data");
			AttrStrings.setString(pronun, "supported-phonetics-formats",
					navRequest.getSupportedPhonetics());
			elem.addChild(pronun);
		}
		// Cross streets and the route map are requested only while rerouting is off.
		if (!navPrefs.isReroutingEnabled()) {
			if (requestFlags.contains(PreferenceStoreImpl.WANT_CROSS_STREETS)) {
				elem.addChild(new TpsElement("want-cross-streets"));
			}

			if (navPrefs.isPointsEnabled()
					&& requestFlags.contains(PreferenceStoreImpl.WANT_ROUTE_MAP)) {
				TpsElement mapSettings = new TpsElement("want-route-map");
				TypedAttrReader.setNumber(mapSettings, "distance-of-view", navPrefs.getStepDistance());
				TypedAttrReader.setNumber(mapSettings, "angle-of-view", navPrefs.getStepAngle());
				TypedAttrReader.setNumber(mapSettings, "min-time", navPrefs.getStepLimit());
				TypedAttrReader.setNumber(mapSettings, "passes", navPrefs.getStepCount());
				// The tz attribute carries the config's segment limit, and max-tiles carries its
				// queue limit.
				TypedAttrReader.setNumber(mapSettings, "tz", navPrefs.getSegmentLimit());
				TypedAttrReader.setNumber(mapSettings, "max-tiles", navPrefs.getQueueLimit());
				elem.addChild(mapSettings);
			}
		}
		if (requestFlags.contains(PreferenceStoreImpl.WANT_FIRST_MANEUVER_CROSS_STREETS)) {
			elem.addChild(new TpsElement("want-first-maneuver-cross-streets"));
		}
		// Traffic options are added only when rerouting is off; getTrafficMode can be overridden
		// to change the mode used.
		if (!navPrefs.isReroutingEnabled()) {
			addTrafficOptions(elem, getTrafficMode());
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_TOWARD_ROADINFO)) {
			elem.addChild(new TpsElement("want-toward-roadinfo"));
		}

		// Ferry maneuvers are always requested while rerouting is on, whatever the flag.
		if (requestFlags.contains(PreferenceStoreImpl.WANT_FERRY_MANEUVERS)
				|| navPrefs.isReroutingEnabled()) {
			elem.addChild(new TpsElement("want-ferry-maneuvers"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_TUNNEL_MANEUVERS)) {
			elem.addChild(new TpsElement("want-tunnel-maneuvers"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_BRIDGE_MANEUVERS)) {
			elem.addChild(new TpsElement("want-bridge-maneuvers"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_UNPAVED_INFO)) {
			elem.addChild(new TpsElement("want-unpaved-info"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_COUNTRY_INFO)) {
			elem.addChild(new TpsElement("want-country-info"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_ENTER_COUNTRY_MANEUVERS)) {
			elem.addChild(new TpsElement("want-enter-country-maneuvers"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_ENTER_ROUNDABOUT_MANEUVERS)) {
			elem.addChild(new TpsElement("want-enter-roundabout-maneuvers"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_ROUTE_EXTENTS)) {
			elem.addChild(new TpsElement("want-route-extents"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_REALISTIC_ROAD_SIGNS)) {
			elem.addChild(new TpsElement("want-realistic-road-signs"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_CITY_MODELS)) {
			elem.addChild(new TpsElement("want-city-models"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_JUNCTION_MODELS)) {
			elem.addChild(new TpsElement("want-junction-models"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_SPEED_REGIONS)) {
			// Speed regions need both the flag and a listener nav-show value of 0.
			if (navRequest.getListener().getNavShow() == 0) {
				elem.addChild(new TpsElement("want-speed-regions"));
			}
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_SPECIAL_REGIONS)) {
			elem.addChild(new TpsElement("want-special-regions"));
		}

		// The guidance wrapper is added only when at least one of the three guidance flags is set,
		// so it is never empty.
		if (requestFlags.contains(PreferenceStoreImpl.WANT_LANE_GUIDANCE)
				|| requestFlags.contains(PreferenceStoreImpl.WANT_NATURAL_GUIDANCE)
				|| requestFlags.contains(PreferenceStoreImpl.WANT_ENHANCED_NATURAL_GUIDANCE)) {
			TpsElement guideOpt = new TpsElement("want-guidance-config");
			if (requestFlags.contains(PreferenceStoreImpl.WANT_LANE_GUIDANCE)) {
				guideOpt.addChild(new TpsElement("want-lane-guidance"));
			}

			if (requestFlags.contains(PreferenceStoreImpl.WANT_NATURAL_GUIDANCE)) {
				guideOpt.addChild(new TpsElement("want-natural-guidance"));
			}

			if (requestFlags.contains(PreferenceStoreImpl.WANT_ENHANCED_NATURAL_GUIDANCE)) {
				guideOpt.addChild(new TpsElement("want-enhanced-natural-guidance"));
			}
			elem.addChild(guideOpt);
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_MAX_TURN_DISTANCE_FOR_STREET_COUNT)) {
			elem.addChild(new TpsElement("want-max-turn-distance-for-street-count"));
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_EXIT_NUMBERS)) {
			elem.addChild(new TpsElement("want-exit-numbers"));
		}

		if (navPrefs.isDebugEnabled()) {
			elem.addChild(new TpsElement("want-play-times"));
		}
		TpsElement alternateRoute;
		// want-alternate-routes is always added; max-routes stays 1 unless the flag is set and the
		// status is 0, 1 or 7. Example: flag set, status 7, getMaxResults 3 gives max-routes 3;
		// status 2 gives 1.
		int maxRoutes = 1;
		if (requestFlags.contains(PreferenceStoreImpl.WANT_ALTERNATE_ROUTES)
				&& (navRequest.getStatus() == 1 || navRequest.getStatus() == 0 || navRequest
						.getStatus() == 7)) {
			alternateRoute = new TpsElement("want-alternate-routes");
			maxRoutes = navRequest.getMaxResults();
		} else {
			alternateRoute = new TpsElement("want-alternate-routes");
		}
		AttrInts.setInt(alternateRoute, "max-routes", maxRoutes);
		elem.addChild(alternateRoute);

		if (requestFlags.contains(PreferenceStoreImpl.WANT_LABEL_POINTS)) {
			elem.addChild(new TpsElement("want-label-points"));
		}

		// Integer.MIN_VALUE is treated as unset, so no window element is sent in that case.
		int window = requestFlags.getInt(PreferenceStoreImpl.ROUTE_POLYLINE_WINDOW);
		if (window != Integer.MIN_VALUE) {
			TpsElement tpsWindow = new TpsElement("route-polyline-window");
			AttrInts.setInt(tpsWindow, "value", window);
			elem.addChild(tpsWindow);
		}

		if (requestFlags.contains(PreferenceStoreImpl.WANT_PATH_DESCRIPTOR)) {
			elem.addChild(new TpsElement("want-path-descriptor"));
		}
	}

	/**
	 * Adds one element per wanted traffic type per filter item, so two items that both want
	 * realtime traffic add two identical elements.
	 */
	private void addTrafficFlags(TpsElement elem) {
		ResultList filter = navRequest.getRouteFilter();
		if (elem != null && filter != null) {
			Vector items = filter.getItems();
			if (items != null) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					ResultItem item = (ResultItem) items
							.elementAt(i);
					if (item.isHistoricalTrafficWanted())
						elem.addChild(new TpsElement("want-historical-traffic"));
					if (item.isRealtimeTrafficWanted())
						elem.addChild(new TpsElement("want-realtime-traffic"));
				}
			}
		}
	}

	/**
	 * The version number comes from the preference store's minimum level.
	 */
	private void addCommandSetVersion(TpsElement elem) {
		TypedAttrReader.setNumber(elem, "command-set-version", navRequest.getPreferences().getMinimumLevel());
	}

	/**
	 * Recalc data is sent only for requests that are neither summaries nor start-to-navigate, when
	 * constraints exist, the route ID is non-null and the status is neither 1 nor 2. The why
	 * attribute is the text RerouteReason gives for that status.
	 */
	private void addRecalcInfo(TpsElement elem) {
		if (!navRequest.getPreferences().contains(
				PreferenceStoreImpl.WANT_ROUTE_SUMMARY)
				&& !navRequest.getPreferences().contains(
						PreferenceStoreImpl.START_TO_NAVIGATE)) {
			if (navRequest.getConstraints() != null) {

				int why = navRequest.getStatus();
				byte[] routeID = navRequest.getConstraints().getRouteID();
				if ((routeID != null) && (why != 1)
						&& (why != 2)) {
					TpsElement recalcData = new TpsElement("recalc", elem);
					recalcData.setBytesAttribute( "route-id", routeID);
					recalcData.setStringAttribute("why", RerouteReason
							.getReason(why));
				}
			}
		}
	}

	/**
	 * Traffic mode comes from the navigation config; subclasses can override this to supply a
	 * different mode.
	 */
	protected int getTrafficMode() {
		return navPrefs.getNavTrafficFor();
	}

	/**
	 * Type 1 adds realtime and historical traffic and then falls through to add both speeds; type
	 * 0 adds only the speeds; other types add nothing in the switch. Example: type 1 with
	 * WANT_TRAFFIC and notifications on gives four elements plus want-traffic-notification.
	 */
	protected void addTrafficOptions(TpsElement elem, int type) {
		if (requestFlags.contains(PreferenceStoreImpl.WANT_TRAFFIC)) {
			switch (type) {
			case 1:
				elem.addChild(new TpsElement("want-realtime-traffic"));
				elem.addChild(new TpsElement("want-historical-traffic"));
				// traffic also asks for speeds
			case 0:
				elem.addChild(new TpsElement("want-realtime-speed"));
				elem.addChild(new TpsElement("want-historical-speed"));
				break;
			}
			// Skipped for type 1, which has already asked for both traffic kinds.
			if (type != 1)
				addTrafficFlags(elem);
		}

		// The notification is requested for every type except 2, unless it has been disabled.
		if (type != 2
				&& !requestFlags.contains(PreferenceStoreImpl.DISABLE_TRAFFIC_NOTIFICATION)) {
			elem.addChild(new TpsElement("want-traffic-notification"));
		}
	}

	/**
	 * Builds one detour-avoid element per filter item; a null or empty item list adds nothing.
	 */
	protected void addDetourAvoid(TpsElement elem, RouteRequest2 request) {
		Vector detours = null;
		ResultList filter = request.getRouteFilter();
		if (filter != null) {
			detours = filter.getItems();
			if (detours == null || detours.size() <= 0) {
				return;
			}

			ResultItem detour = null;
			int size = detours.size();
			TpsElement detourElem = null;

			for (int i = 0; i < size; i++) {
				detour = (ResultItem) detours.elementAt(i);
				// Items with both start and length negative are skipped; when only one is
				// negative, that attribute is left out.
				if (detour.getStart() < 0.0 && detour.getLength() < 0.0)
					continue;
				detourElem = new TpsElement("detour-avoid");
				if (detour.getStart() >= 0.0) {
					LongAttrReader.setDouble(detourElem, "start", detour
							.getStart());
				}
				if (detour.getLength() >= 0.0) {
					LongAttrReader.setDouble(detourElem, "length", detour
							.getLength());
				}

				if (detour.getLabel() != null
						&& detour.getLabel().length() > 0) {
					detourElem.setStringAttribute("label", detour.getLabel());
				}
				if (detour.isHistoricalTrafficWanted())
					detourElem.addChild(new TpsElement("want-historical-traffic"));
				if (detour.isRealtimeTrafficWanted())
					detourElem.addChild(new TpsElement("want-realtime-traffic"));
				// The route ID is written for every detour that is emitted, whether or not start
				// or length were set.
				detourElem.setBytesAttribute("route-id", detour.getRouteID());
				elem.addChild(detourElem);
			}
		}
	}

	/**
	 * Fields are assigned before the helpers because each helper reads them; changing the helper
	 * order changes the child order in elem.
	 */
	@Override
	protected void run(RouteRequest2 request, TpsElement elem,
			NavigationConfig prefs) {
		evridor.sdk.NavContext internalMgr;
		boolean wantLocationInfo;
		this.navRequest = request;
		this.navPrefs = prefs;
		requestFlags = request.getPreferences();
		addRoutePoints(elem);
		addCacheContents(elem);
		addPronunciation(elem);
		addRequestOptions(elem);
		addCommandSetVersion(elem);
		addLanguage(elem);
		addRecalcInfo(elem);

		internalMgr = InternalManager.getInstance();
		// Settings flag 14 turns on location reporting; getOrigin and getDestination are then read
		// without null checks.
		wantLocationInfo = internalMgr.getSettings().isEnabled(14);
		if (wantLocationInfo) {
			PoiResult2 o = buildLocationInfo(request.getOriginLocation(), request
					.getOrigin().getProvider());
			PoiResult2 d = buildLocationInfo(request.getDestinationLocation(),
					request.getDestination().getProvider());
			String event;
			// The event is init for a first route, otherwise the reroute reason for the status,
			// and preview overrides both when navigation is disabled.
			if(request.getConstraints() == null){
				event = "init";
			}else {
				event = RerouteReason.getReason(request.getStatus());
			}
			if (request.getPreferences().contains(PreferenceStoreImpl.DISABLE_NAVIGATION)) {
				event = "preview";
			}
			EventReporter.recordPairWith(o, d, event, request.getRoutePlanner());
		}

		// Runs after all building and reporting, so the request no longer uses a cached result.
		request.setUseCachedResult(false);
	}
}
