/*
 * Turns SDK search, place, navigation, coupon, error and sensor activity into analytics events and
 * hands each one, serialized as XML, to a native AnalyticsEngine initialized with a database file
 * from the session's file store. Most report methods follow the same path: check a settings flag,
 * let the EventLog record a NavEvent, copy its id, timestamp and creation value plus the engine's
 * session id into an AnalyticsEvent2 with category metadata, add the envelope's XML to the engine,
 * then remove the NavEvent. Route events share state: setSessionId supplies the navigation
 * session, and reportRouteRequest and reportRouteReply store the ids that later arrival,
 * announcement and route-state events carry. Wi-Fi probing runs in stages: onLocationUpdate keeps
 * the last fix and marks a scan as wanted, onRefresh reuses or starts a scan, and onItems converts
 * results and posts them to sendWifiProbes. sendWifiProbes reports them only within a short window
 * after the scan was requested.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavStateListener;
import com.jalnetec.nb.analytics.internal.jni.AnalyticsEngine;
import com.jalnetec.nb.analytics.internal.jni.SWIGTYPE_p_NB_Context;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.RequestInfo;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.data.SearchResult2;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.nb.search.PoiVendor;
import com.jalnetec.nb.search.SearchRequest2;

import java.util.Vector;

/**
 * Reached through getInstance only, since the constructor is private and performs all listener
 * registration with InternalManager.
 */
public class AnalyticsReporter implements NavStateListener, RefreshListener, LocationOptions {

	/**
	 * Vendor name that reportCategoryEvent compares with PoiVendor.getVendorName() to find the
	 * offers whose transaction cookie is reported.
	 */
	private static String vendorName = "ENT";

	/**
	 * Result engine.Initialize returns on success; the constructor only logs any other result.
	 */
	public static final int successCode = 0;

	// msec after a scan request during which the scan result is reported
	private static final long routeWindowMillis = 6 * 1000;

	// while not moving, the last Wi-Fi scan is reused only if it is at most
	// this many msec away from the last location fix
	private static final float stationaryDistance = 15000;

	/**
	 * File name handed to the session file store to build the path the engine is initialized with.
	 */
	private static final String databaseFileName = "analytics.sqlite";

	/**
	 * Shared instance handed out by getInstance; null until first use.
	 */
	private static AnalyticsReporter instance = null;
	/**
	 * Navigation session id from setSessionId, 0 until set. It is copied into route request,
	 * reply, arrival, announcement, route-state, GPS probe, category-6 error and visible feedback
	 * events.
	 */
	private long sessionId;

	/**
	 * Wall-clock msec at which onLocationUpdate accepted the last valid fix, not the fix's own
	 * time; compared with the scanner's timestamp to judge whether a scan still matches the fix.
	 */
	private long lastLocationTime;
	/**
	 * Wall-clock msec of the last Wi-Fi report; 0 means none yet, which lets isWifiScanAllowed
	 * skip the collection-interval check. sendWifiProbes may push it into the future to delay the
	 * next scan.
	 */
	private long lastWifiScanTime;
	/**
	 * Fix at which the last Wi-Fi scan was reported; a new scan has to be at least the configured
	 * minimum distance away from it.
	 */
	private LocationFix lastWifiLocation;

	/**
	 * Start of the window in which scan results are reported: set when a scan is started or a
	 * cached one reused, reset to 0 once results are sent, and 0 keeps the window closed.
	 */
	private long lastRouteCheckTime = 0;

	/**
	 * Id of the last route-request NavEvent, linked into later arrival, reply, announcement,
	 * route-state and pending feedback events.
	 */
	private int lastRouteId;
	/**
	 * Id of the last route-reply NavEvent, linked into later announcement and route-state events.
	 */
	private int lastRouteReplyId;

	/**
	 * Builds and holds the intermediate NavEvent for each report; on the success path every report
	 * removes its NavEvent after the XML has gone to the engine.
	 */
	private EventLog eventFactory = new EventLog();

	/**
	 * Last accepted fix, stored as the packed-and-rebuilt GpsFix when packing succeeds; needed
	 * before any scan can be flushed or reported.
	 */
	private LocationFix lastLocation;

	private DebugLogger debug = DebugLog2.createCategory(16777216L);

	/**
	 * Scanner created by the session in registerListeners; the Wi-Fi flow does nothing while it is
	 * null.
	 */
	private WifiScanner wifiScanner = null;

	/**
	 * Set by onLocationUpdate when a scan is allowed and consumed by the next onRefresh, so at
	 * most one scan request results per refresh.
	 */
	private boolean pendingWifiScan = false;
	/**
	 * Wrapper registered with the engine by setAnalyticsListener; replaced on each call.
	 */
	private AnalyticsSessionListener analyticsListener = null;

	/**
	 * ProviderEntry values gathered by addProbeEntries, deduplicated by type and country code, and
	 * drained by the next route-state event whose state is new-route, app-exit or stop.
	 */
	private Vector probeEntries;

	/**
	 * Native engine that receives each serialized event and handles clearing, upload timeout,
	 * session id and forced uploads.
	 */
	private AnalyticsEngine engine;

	private AnalyticsReporter() {
		// A value of 0 marks that no fix has been accepted yet.
		lastLocationTime = 0;
		// Listener registration and scanner creation run here, before the engine field below is
		// assigned.
		registerListeners();
		InternalManager.getInstance().addListener(this);
		InternalManager.getInstance().setRootNode(this);
		probeEntries = new Vector();

		// The engine is obtained through GetInstance with the settings' native context wrapped in
		// the generated pointer type.
		engine = AnalyticsEngine.GetInstance(new SWIGTYPE_p_NB_Context(
				InternalManager.getInstance().getSettings().getNativeContext(),
				false));
		int ret = engine.Initialize(InternalManager.getInstance().getSession()
				.getFileStore().databasePath(AnalyticsReporter.databaseFileName),
				"");
		// A failed initialization is only logged; construction completes and later engine calls go
		// ahead.
		if (ret != AnalyticsReporter.successCode) {
			this.debug.logTrace("Fatal error happen when initialize "
					+ "analytics engine through JNI!");
		}
	}

	/*
	 * Checks to see if it is an appropriate time to scan for Wi-Fi access
	 * points and upload the scan for analytic reporting.
	 * 
	 * @return Whether it is an appropriate time to scan for Wi-Fi or not.
	 */
	private boolean isWifiScanAllowed(LocationFix currentLocation,
			LocationFix previousWifiLocation, long previousWifiScanTime) {
		// Each check below can refuse the scan and all must pass; only the interval check uses
		// this timestamp.
		long now = System.currentTimeMillis();

		// Wi-Fi probing needs InternalManager flag 25 as well as location permission from the
		// sensor provider.
		if (!InternalManager.getInstance().isEnabled(25)) {
			return false;
		}

		if (!InternalManager.getInstance().getSession().getSensorProvider().isLocationAllowed()) {
			return false;
		}

		// Elapsed time is truncated to whole seconds before comparing. Example: 59,900 msec since
		// the last report gives 59, below an interval of 60, so the scan is refused; 60,000 msec
		// gives 60 and passes.
		if (previousWifiScanTime != 0
				&& (now - previousWifiScanTime) / 1000 < this.engine
						.GetAnalyticsWifiConfig().getCollection_interval()) {
			return false;
		}

		// A speed above the configured maximum refuses the scan.
		if (currentLocation.getSpeed() > this.engine.GetAnalyticsWifiConfig()
				.getMax_speed()) {
			return false;
		}
		// Combined uncertainty is the root of the sum of squares of horizontal accuracy and
		// getDistance(). Example: 30 and 40 give 50, which fails a limit of 45 and passes a limit
		// of 50.
		if (Math.sqrt(currentLocation.getHorizontalAccuracy()
				* currentLocation.getHorizontalAccuracy()
				+ currentLocation.getDistance() * currentLocation.getDistance()) > this.engine
					.GetAnalyticsWifiConfig().getMax_horizontal_uncertainty()) {
			return false;
		}

		// if same location as the last one where we send wifi scan, skip
		if (previousWifiLocation != null) {
			// Line-of-sight distance between the last reported scan fix and this one; a move
			// shorter than the configured minimum refuses the scan. With no previous scan location
			// this check is skipped.
			double losDistance = GeoUtils.losDistance(
					previousWifiLocation.getLatitude(),
					previousWifiLocation.getLongitude(),
					currentLocation.getLatitude(),
					currentLocation.getLongitude(), null);
			if (losDistance < this.engine.GetAnalyticsWifiConfig()
					.getMinimum_distance_delta()) {
				return false;
			}
		}

		return true;
	}

	private PoiResult2 buildAnalyticsPlace(SearchResult sr, boolean atk,
			String uniqueID) {

		// A null result yields an empty place, which convertPlaceInfo still accepts.
		PoiResult2 place = new PoiResult2();

		if (sr == null) {
			return place;
		}
		// The search info is cast to ByteFilter, the same object reportPlaceAction and
		// reportPoiSelection use to mark events already sent.
		ByteFilter rankInfo = (ByteFilter) sr.getSearchInfo();

		if (rankInfo != null) {
			// Rank comes from the filter's minimum, index from its maximum and the id is the
			// maximum as text; e.g. a maximum of 7 gives id "7" and index 7.
			place.setRank(rankInfo.getMinValue());
			place.setId(String.valueOf(rankInfo.getMaxValue()));
			place.setIndex(rankInfo.getMaxValue());
		}
		// atk ends up as the gps-based flag in convertPlaceInfo.
		place.setVisible(atk);

		// Location data replaces the provisional id with the POI's own id; its extras become the
		// golden cookie and its extras payload the place-event cookie once converted.
		PoiData location = sr.getLocation();
		if (location != null) {
			place.setEnhancedPOI(location.isEnhancedPOI());
			place.setAddress(location.getExtras());
			// Premium POI status is stored as the open flag, which convertPlaceInfo reports as
			// premium placement.
			place.setOpen(location.isPremiumPOI());
			place.setId(location.getID());
			place.setName(location.getExtrasPayload());
		}
		// The entity provider's id and state are stored as the contact when both entity and
		// provider exist.
		if (sr.getEntity() != null && sr.getEntity().getProvider() != null) {
			SearchRequestData requestData = new SearchRequestData(sr
					.getEntity().getProvider().getProviderId(), sr.getEntity()
					.getProvider().getState());
			place.setContact(requestData);
		}
		// uniqueID, possibly null, becomes the origin; convertPlaceInfo copies it only when
		// non-null.
		place.setOrigin(uniqueID);
		return place;
	}

	private Place2 convertPlace(
			com.jalnetec.nb.data.Place2 place) {
		// A null location reaching convertArea throws NullPointerException, which lands in the
		// calling report's catch block.
		Place2 p = new Place2();
		p.setName(place.getName());
		p.setId(place.getId());
		LocationInfo info = convertArea(place.getLocation());
		p.setLocation(info);
		// Phone numbers are walked from last to first, so they are added in reverse; numbers A, B,
		// C end up as C, B, A.
		for (int i = place.getPhoneNumberCount() - 1; i >= 0; --i) {
			PhoneNumber number = place.getPhoneNumber(i);
			evridor.sdk.PhoneNumber phoneNumber = new evridor.sdk.PhoneNumber();
			phoneNumber.setKind(number.getTypeName());
			phoneNumber.setCountryCode(number.getCountryCode());
			phoneNumber.setArea(number.getAreaCode());
			phoneNumber.setNumber(number.getNumber());
			p.addPhone(phoneNumber);
		}
		// A place with no categories still gets one category with empty code and name, so its
		// category list is never empty.
		int categoryCount = place.getCategoriesCount();
		if (categoryCount > 0) {
			for (int i = 0; i < categoryCount; ++i) {
				RequestInfo info2 = place.getCategory(i);
				PlaceCategory category = new PlaceCategory();
				category.setCode(info2.getCode());
				category.setName(info2.getName());
				p.addCategory(category);
			}
		} else {
			PlaceCategory category = new PlaceCategory();
			category.setCode("");
			category.setName("");
			p.addCategory(category);
		}
		return p;
	}

	private AnalyticsEventPlace convertPlaceInfo(PoiResult2 info) {

		// Null input throws IllegalArgumentException; every caller in this class is inside a try
		// block that logs it, so that event is dropped.
		if (null == info) {
			throw new IllegalArgumentException(
					"analytic-event-place cannot be empty");
		}

		AnalyticsEventPlace place = new AnalyticsEventPlace();
		// A null id becomes an empty string; the rank becomes the search-query event id.
		place.setId(info.getId() == null ? "" : info.getId());
		place.setSearchQueryEventId(info.getRank());
		// The boolean flags are only set when true, leaving the event's own defaults otherwise.
		if (info.isVisible()) {
			place.setGpsBased(true);
		}
		// The address payload key and payload become the golden cookie's provider id and state.
		if (info.getAddress() != null) {
			GoldenCookie cookie = new GoldenCookie();
			cookie.setProviderId(info.getAddress().getPayloadKey());
			cookie.setState(info.getAddress().getPayload());
			place.setGoldenCookie(cookie);
		}

		if (info.isOpen()) {
			place.setPremiumPlacement(true);
		}

		if (info.isEnhancedPOI()) {
			place.setEnhancedPoi(true);
		}

		// The name payload key and payload become the place-event cookie.
		if (info.getName() != null) {
			PlaceEventCookie cookie = new PlaceEventCookie();
			cookie.setProviderId(info.getName().getPayloadKey());
			cookie.setState(info.getName().getPayload());
			place.setPlaceEventCookie(cookie);
		}

		place.setIndex(info.getIndex());

		if (info.getOrigin() != null) {
			place.setOrigin(info.getOrigin());
		}
		return place;
	}

	private void registerListeners() {

		// Registers this instance as a callback and passes it to createRequest, which returns the
		// Wi-Fi scanner kept for the probe flow.
		InternalManager.getInstance().addCallback(this);
		this.wifiScanner = InternalManager.getInstance().getSession()
				.createRequest(this);
	}

	private LocationInfo convertArea(com.jalnetec.nb.data.GeoPoint location) {
		// Area name, converted address and a latitude/longitude point make up the location info.
		LocationInfo info = new LocationInfo();
		info.setName(location.getAreaName());
		Address2 addr = convertAddress(location);
		info.setAddress(addr);
		GeoPoint point = new GeoPoint();
		point.setLatitude(location.getLatitude());
		point.setLongitude(location.getLongitude());
		info.setPoint(point);
		return info;
	}

	private Address2 convertAddress(com.jalnetec.nb.data.GeoPoint location) {
		Address2 addr = new Address2();
		// Type is "airport" when getType() is 3, else "intersect" when a non-empty cross street
		// exists, else "street"; the airport test wins even with a cross street. Example: type 1
		// with cross street "Elm" gives intersect.
		String type = "street";
		if (location.getType() == 3)
			type = "airport";
		else if (location.getCrossStreet() != null
				&& !location.getCrossStreet().equals(""))
			type = "intersect";
		// Every field is null-safe, missing values become empty strings; the state abbreviation is
		// read from location.getAddress().
		String stateAbbr = StringUtils2.nullToEmpty(location.getAddress());
		String streetName = StringUtils2.nullToEmpty(location.getStreet());
		String crossStreetName = StringUtils2.nullToEmpty(location
				.getCrossStreet());
		String cityName = StringUtils2.nullToEmpty(location.getCity());
		String countyName = StringUtils2.nullToEmpty(location.getCounty());
		String stateName = StringUtils2.nullToEmpty(location.getState());
		String postalCode = StringUtils2.nullToEmpty(location.getPostalCode());
		String countryName = StringUtils2.nullToEmpty(location.getCountry());
		String airportName = StringUtils2.nullToEmpty(location.getAirport());

		addr.setType(type);
		addr.setStateAbbreviation(stateAbbr);
		addr.setStreet(streetName);
		addr.setCrossStreet(crossStreetName);
		addr.setCity(cityName);
		addr.setCounty(countyName);
		addr.setState(stateName);
		addr.setPostal(postalCode);
		addr.setCountry(countryName);
		addr.setAirport(airportName);

		return addr;
	}

	private boolean isMoving(LocationFix location) {
		// Any positive speed counts as moving; zero or negative speed counts as stationary.
		return location.getSpeed() > 0;
	}

	/**
	 * One provider announced through addProbeEntries; null inputs are stored as empty strings so
	 * equals never compares null fields.
	 */
	private static class ProviderEntry {
		public final String type;
		public final String category;
		public final String version;
		public final String provider;
		public final String countryCode;

		public ProviderEntry(String type, String category, String version,
				String provider, String countryCode) {
			this.type = StringUtils2.nullToEmpty(type);
			this.category = StringUtils2.nullToEmpty(category);
			this.version = StringUtils2.nullToEmpty(version);
			this.provider = StringUtils2.nullToEmpty(provider);
			this.countryCode = StringUtils2.nullToEmpty(countryCode);
		}

		@Override
		public boolean equals(Object obj) {
			// Only type and countryCode decide equality, so entries differing in category, version
			// or provider count as duplicates for Vector.contains. Example: type t1 in country US
			// from providers A and B keeps just the first.
			if (obj instanceof ProviderEntry) {
				ProviderEntry another = (ProviderEntry) obj;
				return another.type.equals(this.type)
						&& another.countryCode.equals(this.countryCode);
			}

			return false;
		}
	}

	private boolean isValidLocation(LocationFix location) {
		if (location == null) {
			return false;
		}

		double lat = location.getLatitude();
		double lon = location.getLongitude();

		// Rejects exactly 0,0 and any latitude outside -90..90 or longitude outside -180..180; the
		// bounds themselves are accepted. Example: lat 90, lon -180 is valid, lat 90.5 is not.
		boolean result = true;
		if (lat == 0 && lon == 0) {
			result = false;
		} else if (lat > 90) {
			result = false;
		} else if (lat < -90) {
			result = false;
		} else if (lon > 180) {
			result = false;
		} else if (lon < -180) {
			result = false;
		}

		return result;
	}

	// reuse the last scan if it still matches the last fix, otherwise request
	// a new one
	private void flushPendingScan() {
		// Nothing to do unless onLocationUpdate asked for a scan.
		if (!this.pendingWifiScan) {
			return;
		}

		// The flag is cleared before the other checks, so a refresh without scanner or fix drops
		// the request instead of retrying it.
		this.pendingWifiScan = false;

		if (this.wifiScanner == null || this.lastLocation == null) {
			return;
		}

		// dTime is the msec gap, in either direction, between accepting the last fix and the
		// scanner's last scan; dDist is that gap in seconds times the fix's speed.
		long ts = this.wifiScanner.getScanTimestamp();
		double dTime = Math.abs(lastLocationTime - ts);
		double dDist = (dTime / 1000) * this.lastLocation.getSpeed();
		// A cached scan is reused when moving with estimated travel under 100, or when stationary
		// with a gap under stationaryDistance msec. Example: speed 10 and a 5,000 msec gap give
		// 50, so it is reused; speed 0 and a 20,000 msec gap start a new scan.
		if ((isMoving(this.lastLocation) && dDist < 100)
				|| (!isMoving(this.lastLocation) && dTime < stationaryDistance)) {

			// Reuse opens the report window before onItems runs, because sendWifiProbes drops
			// results arriving routeWindowMillis or more after lastRouteCheckTime. An empty cached
			// result neither reports nor starts a new scan.
			Vector v = this.wifiScanner.getScanResults();
			if (v != null && !v.isEmpty()) {
				this.lastRouteCheckTime = System.currentTimeMillis();
				this.onItems(v);
			}
		} else {
			// A new scan opens the window now; its results have to pass through onItems to
			// sendWifiProbes within routeWindowMillis to be reported.
			this.lastRouteCheckTime = System.currentTimeMillis();
			this.wifiScanner.startScan();
		}
	}

	private void clearEngine() {
		// Same engine call as clear(); used for lifecycle state 2.
		this.engine.MasterClear();
	}

	/**
	 * Created lazily under the class lock. onLifecycleEvent(1) clears the field, so the next call
	 * builds a fresh instance that registers its listeners again.
	 */
	static AnalyticsReporter getInstance() {
		synchronized (AnalyticsReporter.class) {
			synchronized (AnalyticsReporter.class) {
				if (AnalyticsReporter.instance == null) {
					AnalyticsReporter.instance = new AnalyticsReporter();
				}
			}

			return AnalyticsReporter.instance;
		}
	}

	public synchronized int reportSearch(SearchRequest2 request,
			InvocationContext2 source) {
		// Returns the NavEvent id of the reported search, or 0 when setting 14 is off or building
		// the event throws.
		int searchID = 0;
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return 0;
			// The EventLog records the request's filter, scheme and result key; the payload below
			// reads these back from the NavEvent rather than from the request.
			NavEvent navEvent = this.eventFactory.addSearchEvent(
					request.getSearchFilter(), request.getScheme(),
					request.getResultKey());
			// Position is stored on the NavEvent as an internal GeoPoint and, further down, on the
			// payload as an analytics GeoPoint.
			if (request.getPosition() != null) {
				navEvent.setLocation(new com.jalnetec.nb.internal.data.GeoPoint(request.getPosition()
						.getLatitude(), request.getPosition().getLongitude()));
			}
			navEvent.setAddress(request.getExtras());
			navEvent.setLabel(request.getSortKey());
			navEvent.setOrigin(request.getResultKey());
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			// The category code is derived from the NavEvent by AnalyticsLogger; the metadata
			// timestamp is the reporting time, separate from the event timestamp set below.
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("search-query-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			SearchQueryEvent searchEvent = new SearchQueryEvent();
			searchEvent.setScheme(navEvent.getScheme());
			// Only a non-empty origin, taken from the request's result key, becomes the ASR
			// provider session id.
			if (StringUtils2.nullToEmpty(navEvent.getOrigin()).length() > 0) {
				searchEvent.setAsrProviderSessionId(navEvent.getOrigin());
			}
			SearchFilter searchFilterInfo = null;
			// Filter pairs are copied in their original order, followed by the result style key.
			if (navEvent.getSearchFilter() != null) {
				searchFilterInfo = new SearchFilter();
				int filterNum = navEvent.getSearchFilter().getFilterCount();
				for (int i = 0; i < filterNum; i++) {
					Pair searchFilter = navEvent.getSearchFilter().getFilter(i);
					ConfigPair exra = new ConfigPair();
					exra.setKey(searchFilter.getKey());
					exra.setValue(searchFilter.getValue());
					searchFilterInfo.addPair(exra);
				}
				ResultStyle resultStyle = new ResultStyle();
				resultStyle.setKey(navEvent.getSearchFilter().getResultStyle());
				searchFilterInfo.setResultStyle(resultStyle);
				searchEvent.setSearchFilter(searchFilterInfo);
			}
			if (request.getPosition() != null) {
				GeoPoint point = new GeoPoint();
				point.setLatitude(request.getPosition().getLatitude());
				point.setLongitude(request.getPosition().getLongitude());
				searchEvent.setPoint(point);
			}
			// Extras stored as the NavEvent address supply the search-event cookie; the sort key
			// stored as label becomes the input method.
			if (navEvent.getAddress() != null) {
				SearchEventCookie searchEventCookie = new SearchEventCookie();
				searchEventCookie.setProviderId(navEvent.getAddress()
						.getPayloadKey());
				searchEventCookie.setState(navEvent.getAddress().getPayload());
				searchEvent.setSearchEventCookie(searchEventCookie);
			}
			searchEvent.setInputMethod(navEvent.getLabel());
			analyticsEvent.setSearchQueryEvent(searchEvent);

			// Envelope fields shared by the report methods: event id and timestamp from the
			// NavEvent, session id from its creation value and the active session from the engine.
			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			// The event reaches the engine as XML text; the id is captured before the NavEvent is
			// removed.
			this.engine.AddAnalyticsEvent(event.toXmlString());
			searchID = navEvent.getId();
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
		return searchID;
	}

	public synchronized void reportPlaceEvent(byte code,
			com.jalnetec.nb.data.Place2 place, boolean atk, String uniqueID,
			String query, InvocationContext2 source) {
		// Nothing is reported for a null place.
		if (place == null) {
			return;
		}

		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// The place record holds just the visibility flag and origin; convertPlaceInfo gives
			// it an empty id, and the query stored as sub-state becomes the ExtPoiEvent name.
			PoiResult2 converted = new PoiResult2();
			converted.setVisible(atk);
			converted.setOrigin(uniqueID);
			NavEvent navEvent = this.eventFactory.addRouteEvent(code,
					converted);
			navEvent.setSubState(query);
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			// code indexes EventReporter.eventNames; an index outside that array throws and the
			// event is dropped after logging.
			routeMetaData.setName(EventReporter.eventNames[code]);
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);
			AnalyticsEventPlace placeEvent = convertPlaceInfo(navEvent
					.getPrimaryResult());

			ExtPoiEvent placeActionEvent = new ExtPoiEvent();
			placeActionEvent.setPlace(placeEvent);
			placeActionEvent.setName(navEvent.getSubState());
			analyticsEvent.setExtPoiEvent(placeActionEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());

			this.eventFactory.removeEvent(navEvent);

		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportSearchResult(byte analyticEvent,
			SearchResult result, boolean inThePreviousPage, String uniqueID,
			InvocationContext2 source) {
		// Same as reportPlaceAction with no query.
		this.reportPlaceAction(analyticEvent, result, inThePreviousPage,
				uniqueID, null, source);
	}

	public synchronized void reportSearchResultDefault(byte analyticEvent,
			SearchResult result, boolean inThePreviousPage,
			InvocationContext2 source) {
		// Same as reportPlaceAction with neither uniqueID nor query, so the place gets no origin.
		this.reportPlaceAction(analyticEvent, result, inThePreviousPage, null,
				null, source);
	}

	public synchronized void reportByteEvent(byte analyticEvent,
			AnalyticsEvent2 result) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// The caller's AnalyticsEvent2 is filled in and sent as is, so its metadata, ids and
			// timestamps are overwritten on that object.
			NavEvent navEvent = this.eventFactory.addTypedEvent(analyticEvent,
					result);
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = result;
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName(EventReporter.eventNames[analyticEvent]);
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			// A missing invocation context is replaced with EventReporter's default source.
			if (analyticsEvent.getInvocationContext() == null) {
				analyticsEvent
						.setInvocationContext(EventReporter.createDefaultSource());
			}
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportWebUrl(SearchResult result,
			boolean inThePreviousPage, String uniqueID,
			InvocationContext2 source) {
		// Both a result and the uniqueID of the chosen link are needed; uniqueID only selects the
		// attribute cookie and is not used as the place origin.
		if (result == null) {
			return;
		}
		if (uniqueID == null) {
			return;
		}
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// Reported under event code 18 with a place built from the result.
			NavEvent navEvent = this.eventFactory.addRouteEvent(
					(byte) 18, buildAnalyticsPlace(result,
							inThePreviousPage, null));
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("weburl-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			AnalyticsEventPlace placeEvent = convertPlaceInfo(navEvent
					.getPrimaryResult());
			boolean findAttributeCookie = false;

			// Cookie lookup stops at the first pair whose value equals uniqueID, checking the
			// location's data pairs first and then each vendor's links in item order. Example: a
			// match in the location wins even if a vendor link also matches; with no match the
			// place has no attribute cookie.
			if (result.getLocation() != null) {
				for (int i = 0; i < result.getLocation().getDataPairCount(); ++i) {
					Pair pair = result.getLocation().getDataPair(i);
					if (uniqueID.equals(pair.getValue())) {
						placeEvent.setPoiAttributeCookie(pair
								.getPoiAttributeCookie());
						findAttributeCookie = true;
						break;
					}
				}
			}
			if (!findAttributeCookie && result.getItems() != null) {
				for (int i = 0; i < result.getItems().size(); i++) {
					PoiVendor item = (PoiVendor) result.getItems().get(i);
					if (item != null && item.getVendorLinks() != null) {
						for (int j = 0; j < item.getVendorLinks().size(); j++) {
							Pair pair = (Pair) item.getVendorLinks().get(j);
							if (uniqueID.equals(pair.getValue())) {
								placeEvent.setPoiAttributeCookie(pair
										.getPoiAttributeCookie());
								findAttributeCookie = true;
								break;
							}
						}
					}
					if (findAttributeCookie) {
						break;
					}
				}
			}
			WebUrlEvent webUrlEvent = new WebUrlEvent();
			webUrlEvent.setPlaceEvent(placeEvent);
			analyticsEvent.setWeburlEvent(webUrlEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportArrival(SearchResult result, byte[] glrBytes,
			InvocationContext2 source) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// The place is built with atk true, and the NavEvent links the arrival to sessionId
			// and lastRouteId, so reportRouteRequest has to run first; otherwise an earlier
			// request id, or 0, is used.
			NavEvent navigation = this.eventFactory.addRouteDataEvent(
					buildAnalyticsPlace(result, true, null), this.sessionId,
					this.lastRouteId, glrBytes);

			EventEnvelope event = new EventEnvelope();
			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navigation)));
			routeMetaData.setName("arrival-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			ArrivalEvent arrivalEvent = new ArrivalEvent();
			// The session id comes from the NavEvent's route id, the request event id from its
			// range start and the route id from its payload.
			arrivalEvent.setNavSessionId(Long.valueOf(navigation.getRouteId()));
			arrivalEvent.setRouteRequestEventId(Integer.valueOf(navigation
					.getRangeStart()));
			arrivalEvent.setRouteId(navigation.getPayload());
			arrivalEvent.setPlace(convertPlaceInfo(navigation
					.getPrimaryResult()));

			analyticsEvent.setArrivalStatusEvent(arrivalEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navigation.getId());
			analyticsEvent.setTimestamp(navigation.getTimestamp());
			analyticsEvent.setSessionId(navigation.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navigation);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportPoiSelection(SearchResult2 result,
			boolean inThePreviousPage, InvocationContext2 source) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// Detail views are reported once per result: code 2 is recorded in the result's
			// ByteFilter, and a result without one, or already marked, is skipped.
			// reportPlaceAction checks and marks the same filter, so a detail view reported
			// through either method blocks the other.
			ByteFilter rankInfo = (ByteFilter) result.getSearchInfo();
			if (rankInfo == null || rankInfo.contains((byte) 2))
				return;
			rankInfo.add((byte) 2);

			// Rank, id and index come from the filter as in buildAnalyticsPlace; the image's
			// provider id and state become the contact.
			PoiResult2 container = new PoiResult2();
			container.setVisible(inThePreviousPage);
			if (rankInfo != null) {
				container.setRank(rankInfo.getMinValue());
				container.setId(String.valueOf(rankInfo.getMaxValue()));
				container.setIndex(rankInfo.getMaxValue());
			}
			if (result != null && result.getImage() != null) {
				SearchRequestData requestData = new SearchRequestData(
						result.getImage().getProviderId(), result.getImage()
								.getState());
				container.setContact(requestData);
			}

			NavEvent navEvent = this.eventFactory.addRouteEvent((byte) (2),
					container);
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName(EventReporter.eventNames[2]);
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			AnalyticsEventPlace detailEvent = this.convertPlaceInfo(navEvent
					.getPrimaryResult());
			SearchDetailEvent searchDetailEvent = new SearchDetailEvent();
			searchDetailEvent.setEvent(detailEvent);
			analyticsEvent.setSearchDetailEvent(searchDetailEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void addProbeEntries(String type, String category,
			String version, String[] providers, String countryCode) {
		// A null array adds nothing; a null type or country code is stored as empty.
		if (providers == null) {
			return;
		}

		// One entry per provider, skipping any whose type and country code are already listed;
		// reportRouteState drains the list.
		for (int i = 0; i < providers.length; i++) {
			ProviderEntry pe = new ProviderEntry(type, category, version,
					providers[i], countryCode);

			if (!probeEntries.contains(pe)) {
				probeEntries.addElement(pe);
			}
		}
	}

	public void reportNavInvocation(NavInvocationEvent sensorData,
			InvocationContext2 source) {
		try {
			// Gated by setting 36 rather than 14.
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(36);
			if (!permit)
				return;
			NavEvent navEvent = this.eventFactory.addNavInvocationEvent(sensorData);
			// Continues with the sensor data as stored in the NavEvent.
			sensorData = navEvent.getSensorData();
			EventEnvelope event = new EventEnvelope();
			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("nav-invocation-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			NavInvocationEvent2 navInvocationEvent = new NavInvocationEvent2();
			// Type 2 describes a route to a destination: the destination place plus a route style.
			// Any other type reports app discovery, marked present only when isRecalculate() is
			// true.
			if (sensorData.getType() == 2) {
				RouteOptions2 options = sensorData.getRouteOptions();
				UseNavigator useNavigator = new UseNavigator();
				useNavigator.setPlace(convertPlace(sensorData.getDestination()));

				RouteStyle routeStyle = new RouteStyle();
				// Avoid codes map to names: 1 hov, 2 toll, 4 highway, 8 unpaved, 16 ferry; each
				// requested one adds an entry in that order.
				if (options.wantAvoid(1)) {
					AvoidOption avoidOption = new AvoidOption();
					avoidOption.setValue("hov");
					routeStyle.addAvoid(avoidOption);
				}
				if (options.wantAvoid(2)) {
					AvoidOption avoidOption = new AvoidOption();
					avoidOption.setValue("toll");
					routeStyle.addAvoid(avoidOption);
				}
				if (options.wantAvoid(4)) {
					AvoidOption avoidOption = new AvoidOption();
					avoidOption.setValue("highway");
					routeStyle.addAvoid(avoidOption);
				}
				if (options.wantAvoid(8)) {
					AvoidOption avoidOption = new AvoidOption();
					avoidOption.setValue("unpaved");
					routeStyle.addAvoid(avoidOption);
				}
				if (options.wantAvoid(16)) {
					AvoidOption avoidOption = new AvoidOption();
					avoidOption.setValue("ferry");
					routeStyle.addAvoid(avoidOption);
				}

				// Optimization and vehicle type are sent as the names the route options supply.
				routeStyle.setOptimize(options.getRouteTypeName());

				routeStyle.setVehicleType(options.getVehicleTypeName());

				useNavigator.setRouteStyle(routeStyle);
				navInvocationEvent.setPlace(useNavigator);
			} else {
				AppDiscovery appDiscovery = new AppDiscovery();
				if (sensorData.isRecalculate()) {
					appDiscovery.setPresent(true);
				}
				navInvocationEvent.setPlace(appDiscovery);
			}
			// Null session id, carrier and reference id are sent as empty strings.
			navInvocationEvent
					.setSessionId(sensorData.getSessionId() == null ? ""
							: sensorData.getSessionId());
			navInvocationEvent.setCarrier(sensorData.getCarrier() == null ? ""
					: sensorData.getCarrier());
			navInvocationEvent
					.setReferenceId(sensorData.getReferenceId() != null ? sensorData
							.getReferenceId() : "");
			analyticsEvent.setNavInvocationEvent(navInvocationEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public void reportCouponAction(CouponActionEvent sensorData,
			InvocationContext2 source) {
		try {
			// Gated by setting 37; the data sent is the copy returned by the NavEvent's
			// getExtras().
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(37);
			if (!permit)
				return;
			NavEvent navEvent = this.eventFactory.addCouponActionEvent(sensorData);
			sensorData = navEvent.getExtras();
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("coupon-analytics-action-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			CouponAnalyticsAction couponAnalyticAction = new CouponAnalyticsAction();
			couponAnalyticAction.setAction(sensorData.getAction());

			// Coupon fields are copied one to one when a coupon is present.
			if (sensorData.getCoupon() != null) {
				CouponData couponData = new CouponData();
				couponData.setTitle(sensorData.getCoupon().getTitle());
				couponData.setDescription(sensorData.getCoupon()
						.getDescription());
				couponData.setConditions(sensorData.getCoupon().getConditions());
				couponData.setId(sensorData.getCoupon().getId());
				couponData.setExpirationDate(sensorData.getCoupon()
						.getExpirationDate());
				couponData.setStartDate(sensorData.getCoupon().getStartDate());
				couponData.setCurrency(sensorData.getCoupon().getCurrency());
				couponData.setDiscountType(sensorData.getCoupon()
						.getDiscountType());
				couponData.setListValue(sensorData.getCoupon().getListValue());
				couponData.setCouponCode(sensorData.getCoupon().getCode());
				couponData.setDealUrl(sensorData.getCoupon().getDealUrl());

				couponAnalyticAction.setCouponData(couponData);
			}

			// Store data needs media; its place is converted only when a location exists.
			if (sensorData.getMedia() != null) {
				StoreCoupon storeCoupon = new StoreCoupon();
				if (sensorData.getMedia().getLocation() != null) {
					Place2 place = convertPlace(sensorData
							.getMedia().getLocation());
					storeCoupon.setPlace(place);
				}

				storeCoupon.setRetailerName(sensorData.getMedia().getName());
				storeCoupon.setRetailerId(sensorData.getMedia().getId());
				storeCoupon.setCouponCount(sensorData.getMedia()
						.getCouponCount());
				// Each non-null text in the three category lists is passed in order to its setter
				// on the store coupon; what the store keeps when several texts exist depends on
				// those setters.
				if (sensorData.getMedia().broadCategories != null) {
					int size = sensorData.getMedia().broadCategories.size();
					for (int i = 0; i < size; i++) {
						String text = (String) sensorData.getMedia().broadCategories
								.elementAt(i);
						if (text != null) {
							CouponBroadCategory couponBroadCategory = new CouponBroadCategory();
							couponBroadCategory.setCategoryText(text);
							storeCoupon.setBroadCategory(couponBroadCategory);
						}
					}
				}

				if (sensorData.getMedia().categories != null) {
					int size = sensorData.getMedia().categories.size();
					for (int i = 0; i < size; i++) {
						String text = (String) sensorData.getMedia().categories
								.elementAt(i);
						if (text != null) {
							CouponCategory couponCategory = new CouponCategory();
							couponCategory.setText(text);
							storeCoupon.setCategory(couponCategory);
						}
					}
				}

				if (sensorData.getMedia().subCategories != null) {
					int size = sensorData.getMedia().subCategories.size();
					for (int i = 0; i < size; i++) {
						String text = (String) sensorData.getMedia().subCategories
								.elementAt(i);
						if (text != null) {
							CouponSubCategory couponSubCategory = new CouponSubCategory();
							couponSubCategory.setSubCategoryText(text);
							storeCoupon.setSubCategory(couponSubCategory);
						}
					}
				}
				couponAnalyticAction.setStoreData(storeCoupon);
			}
			// Loyalty card name and number come from getExtra().
			if (sensorData.getExtra() != null) {
				LoyaltyCard2 loyaltyCard = new LoyaltyCard2();
				loyaltyCard.setProgramName(sensorData.getExtra().getName());
				loyaltyCard.setProgramNumber(sensorData.getExtra().getNumber());
				couponAnalyticAction.setLoyaltyProgramCard(loyaltyCard);
			}
			analyticsEvent.setCouponAnalyticsActionEvent(couponAnalyticAction);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportGpsProbe(LocationFix fix,
			InvocationContext2 source) {

		try {
			// Needs setting 15 and location permission.
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(15);
			if (!permit)
				return;
			if (!InternalManager.getInstance().getSession().getSensorProvider().isLocationAllowed()) {
				return;
			}

			// The NavEvent wraps the fix in a PositionTrace; its trip trace id is set to sessionId
			// before being read back as the navigation session id.
			NavEvent navEvent = this.eventFactory.addSessionEvent(new PositionTrace(
					fix));
			navEvent.getTrip().setTraceId(this.sessionId);
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("gps-probes-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			GpsProbesEvent gpsProbesEvent = new GpsProbesEvent();
			gpsProbesEvent.setNavSessionId(navEvent.getTrip().getTraceId());
			gpsProbesEvent.setPackingVersion(navEvent.getTrip()
					.getFormatVersion());
			GpsPosition gpsDetail = new GpsPosition();
			GeoPoint point = new GeoPoint();
			point.setLatitude(fix.getLatitude());
			point.setLongitude(fix.getLongitude());
			gpsDetail.setPoint(point);
			// Numbers are converted through their decimal text, so a double of 12.5 becomes the
			// float 12.5. Fields follow the fix getters as written: altitude from getQuality,
			// uncertainty angle from vertical accuracy, magnitude from getAltitude, perpendicular
			// from getDistance.
			gpsDetail.setAltitude(Float.valueOf(String.valueOf(fix.getQuality())));
			// A heading of -999.0 is sent as 65535.0; other headings pass through.
			gpsDetail.setHeading(Float
					.valueOf(String.valueOf(fix.getHeading() == -999.0 ? 65535.0
							: fix.getHeading())));
			gpsDetail.setSpeed(Float.valueOf(String.valueOf(fix.getSpeed())));
			gpsDetail.setTime(fix.getTime());
			gpsDetail.setUncertaintyAlong(Float.valueOf(String.valueOf(fix
					.getHorizontalAccuracy())));
			gpsDetail.setUncertaintyAngle(Float.valueOf(String.valueOf(fix
					.getVerticalAccuracy())));
			gpsDetail.setUncertaintyMagnitude(Float.valueOf(String.valueOf(fix
					.getAltitude())));
			gpsDetail.setUncertaintyPerpendicular(Float.valueOf(String
					.valueOf(fix.getDistance())));
			gpsProbesEvent.setGpsDetail(gpsDetail);
			analyticsEvent.setGpsProbesEvent(gpsProbesEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportWifiProbes(LocationFix location,
			WifiAccessPoint2[] scan, InvocationContext2 source) {
		// Needs a fix and at least one access point.
		if (location == null) {
			return;
		}
		if (scan == null || scan.length == 0) {
			return;
		}

		try {

			// The same gate onLocationUpdate uses, checked again against the fix given here.
			if (!this.isWifiScanAllowed(location, this.lastWifiLocation,
					this.lastWifiScanTime)) {
				return;
			}

			// offset between the last location fix and the last Wi-Fi scan
			int clockOffset = (int) (this.lastLocationTime - this.wifiScanner
					.getScanTimestamp());

			// The offset is cast to int and made non-negative, so a scan before or after the fix
			// gives the same delta; it is stored on every non-null entry of the caller's array.
			if (clockOffset < 0) {
				clockOffset = -clockOffset;
			}

			for (int idx = 0; idx < scan.length; ++idx) {
				if (scan[idx] != null) {
					scan[idx].setTimeDelta(clockOffset);
				}
			}

			// Gate state is advanced before the event is built, so a failure further down still
			// counts as a report for the interval and distance checks.
			this.lastWifiScanTime = System.currentTimeMillis();
			this.lastWifiLocation = location;

			NavEvent navEvent = this.eventFactory.addWifiScanEvent(location,
					scan);
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("wifi-probes-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			WifiProbesEvent wifiProbesEvent = new WifiProbesEvent();
			GpsPayload gps = new GpsPayload();
			// Packed fix data from the NavEvent goes into the gps payload.
			gps.setPacked(navEvent.getWifiData());
			wifiProbesEvent.setGps(gps);

			// Probes are read in order from the NavEvent's copy of the access points; null
			// capability pairs are skipped.
			WifiAccessPoint2[] wifiAccessPoints = navEvent.getAccessPoints();
			for (int i = 0; i < wifiAccessPoints.length; i++) {
				WifiProbe wifiProbe = new WifiProbe();
				wifiProbe.setFrequency(wifiAccessPoints[i].getFrequency());
				wifiProbe.setMacAddress(wifiAccessPoints[i].getMACAddress());
				wifiProbe.setSignalStrength(wifiAccessPoints[i]
						.getSignalStrength());
				wifiProbe.setSsid(wifiAccessPoints[i].getSSID());
				wifiProbe.setTimeDelta(wifiAccessPoints[i].getTimeDelta());
				Vector capabilities = wifiAccessPoints[i].getCapabilities();
				if (capabilities != null) {
					WifiCapabilities wifiCapabilities = new WifiCapabilities();
					for (int j = 0; j < capabilities.size(); j++) {
						ConfigPair configPair = new ConfigPair();
						Pair capability = (Pair) capabilities.elementAt(j);
						if (capability != null) {
							configPair.setKey(capability.getKey());
							configPair.setValue(capability.getValue());
							wifiCapabilities.addPair(configPair);
						}
					}
					wifiProbe.setCapabilities(wifiCapabilities);
				}
				wifiProbesEvent.addProbe(wifiProbe);
			}

			analyticsEvent.setWifiProbesEvent(wifiProbesEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public void setAnalyticsListener(SessionListener2 lis) {
		// A new wrapper is created on each call and registered with the engine, replacing the
		// reference kept in analyticsListener.
		this.analyticsListener = new AnalyticsSessionListener();
		this.analyticsListener.setListener(lis);
		this.engine.SetAnalyticsListener(analyticsListener);
	}

	public void reportAsr(StoredRecord sensor, InvocationContext2 source) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;

			// Fields are read from the StoredRecord returned by the NavEvent: first is the screen,
			// second the session id, third the text, fourth the provider session id, fifth the
			// user language; null values become empty strings.
			NavEvent navEvent = this.eventFactory.addStoredRecordEvent(sensor);
			sensor = navEvent.getDeviceState();

			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("asr-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			AsrEvent asrEvent = new AsrEvent();
			asrEvent.setScreen(sensor.getFirst() == null ? "" : sensor
					.getFirst());
			asrEvent.setSessionId(sensor.getSecond() == null ? "" : sensor
					.getSecond());
			asrEvent.setText(sensor.getThird() == null ? "" : sensor.getThird());
			asrEvent.setProviderSessionId(sensor.getFourth() == null ? ""
					: sensor.getFourth());
			asrEvent.setUserLang(sensor.getFifth() != null ? sensor.getFifth()
					: "");
			analyticsEvent.setAsrEvent(asrEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportAnnouncement(Position position,
			TrafficAnnouncementInfo trafficInfo, String value, int start,
			float accruedDistance, InvocationContext2 source) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// Links the announcement to sessionId, the last route request and the last route
			// reply, so it belongs after reportRouteRequest and reportRouteReply.
			NavEvent navEvent = this.eventFactory.addDurationEvent(
					this.sessionId, this.lastRouteId, this.lastRouteReplyId,
					start, accruedDistance);

			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("announcement-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			AnnouncementEvent announcementEvent = new AnnouncementEvent();

			announcementEvent.setNavSessionId(Long.valueOf(navEvent
					.getRouteId()));
			announcementEvent.setRouteRequestEventId(Integer.valueOf(navEvent
					.getRangeStart()));
			announcementEvent.setDuration(navEvent.getDuration());
			announcementEvent.setDistance(Float.valueOf(navEvent.getDistance()));
			announcementEvent.setPosition(position);
			announcementEvent.setAnnouncement(value);
			announcementEvent.setTrafficAnnouncementInfo(trafficInfo);
			// The reply event id comes from the NavEvent's range end and the request event id from
			// its range start.
			announcementEvent.setRouteReplyEventId(navEvent.getRangeEnd());
			analyticsEvent.setAnnouncementEvent(announcementEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);

		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportShare(AnalyticsEvent2 result, SearchResult location,
			boolean inThePreviousPage, String uniqueID) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// Uses event code 25 and fills the caller's AnalyticsEvent2 in place; a null result
			// throws and is logged.
			NavEvent navEvent = this.eventFactory.addTypedEvent(
					(byte) 25, result);
			EventEnvelope event = new EventEnvelope();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("share-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			result.setMetadata(routeMetaData);

			if (result.getInvocationContext() == null) {
				result.setInvocationContext(EventReporter
						.createDefaultSource());
			}

			// The shared place is built from location with uniqueID as its origin.
			AnalyticsEventPlace placeEvent = this
					.convertPlaceInfo(buildAnalyticsPlace(location,
							inThePreviousPage, uniqueID));
			ShareEvent shareEvent = result.getShareEvent();
			if (shareEvent == null) {
				shareEvent = new ShareEvent();
			}
			// Missing share fields get defaults so the XML carries every one of them: channel 0
			// and empty body, signature, subject, URL and URL text.
			if (shareEvent.getChannel() == null) {
				shareEvent.setChannel(new Long(0));
			}
			if (shareEvent.getBody() == null) {
				shareEvent.setBody("");
			}

			if (shareEvent.getSignature() == null) {
				shareEvent.setSignature("");
			}

			if (shareEvent.getSubject() == null) {
				shareEvent.setSubject("");
			}

			if (shareEvent.getUrl() == null) {
				shareEvent.setUrl("");
			}

			if (shareEvent.getUrlText() == null) {
				shareEvent.setUrlText("");
			}

			shareEvent.setEvent(placeEvent);
			result.setShareEvent(shareEvent);

			result.setEventId(navEvent.getId());
			result.setTimestamp(navEvent.getTimestamp());
			result.setSessionId(navEvent.getCreatedAt());
			result.setActiveSession(this.engine.GetSessionId());

			event.setEvent(result);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportRouteRequest(PoiResult2 origin,
			PoiResult2 dest, String searchFilter, InvocationContext2 source) {

		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// The new NavEvent's id is stored as lastRouteId right away, before the event is
			// built, so later route events link to this request even if sending fails.
			NavEvent navEvent = this.eventFactory.addRouteRangeEvent(origin,
					dest, this.sessionId, searchFilter);
			this.lastRouteId = navEvent.getId();
			EventEnvelope event = new EventEnvelope();
			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("route-request-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			// Origin comes from the NavEvent's secondary result and destination from its fallback
			// result; either missing makes convertPlaceInfo throw and the event is dropped.
			AnalyticsEventPlace eventPlace1 = this.convertPlaceInfo(navEvent
					.getSecondaryResult());
			AnalyticsEventPlace eventPlace2 = this.convertPlaceInfo(navEvent
					.getFallbackResult());
			AnalyticsEvent3 place1 = new AnalyticsEvent3();
			place1.setPlace(eventPlace1);
			AnalyticsEvent place2 = new AnalyticsEvent();
			place2.setPlace(eventPlace2);
			RouteRequestEvent routeRequestEvent = new RouteRequestEvent();
			routeRequestEvent.setOrigin(place1);
			routeRequestEvent.setDestination(place2);
			routeRequestEvent.setNavSessionId(navEvent.getRouteId());
			routeRequestEvent.setReason(navEvent.getReason());
			analyticsEvent.setRouteRequestEvent(routeRequestEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportAppError(ErrorInfo2 errorInfo,
			InvocationContext2 source) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// Errors without extra details are not reported.
			if (!errorInfo.hasExtraDetails()) {
				return;
			}

			// Errors in category 6 are tied to the current navigation session.
			if (errorInfo.getCategory() == 6) {
				errorInfo.setNavSessionId(this.sessionId);
			}

			NavEvent navEvent = this.eventFactory.addAppErrorEvent(errorInfo);
			// Continues with the error info returned by the NavEvent; null code texts and category
			// name become empty strings and null detail pairs are skipped.
			errorInfo = navEvent.getAppErrorEvent();
			EventEnvelope event = new EventEnvelope();
			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("app-error-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			AppErrorEvent appErrorEvent = new AppErrorEvent();
			appErrorEvent.setErrorCode(errorInfo.getErrorCode());
			appErrorEvent
					.setDetailedCode(errorInfo.getDetailedCode() == null ? ""
							: errorInfo.getDetailedCode());
			appErrorEvent
					.setDetailedDescription(errorInfo.getDetailedDescription() == null ? ""
							: errorInfo.getDetailedDescription());
			ErrorCategory category = new ErrorCategory();
			category.setType(errorInfo.getCategoryName() == null ? ""
					: errorInfo.getCategoryName());
			appErrorEvent.setCategory(category);
			Vector pairs = errorInfo.getDetailPairs();
			if (pairs != null) {
				for (int i = 0; i < pairs.size(); i++) {
					Pair pair = (Pair) pairs.elementAt(i);
					if (pair != null) {
						ConfigPair configPair = new ConfigPair();
						configPair.setKey(pair.getKey());
						configPair.setValue(pair.getValue());
						appErrorEvent.addPair(configPair);
					}
				}
			}
			analyticsEvent.setAppErrorEvent(appErrorEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportFeedback(SearchSnapshot search,
			InvocationContext2 source) {
		try {
			// Feedback without tags is not reported; no settings flag is checked here.
			if (!search.hasTags())
				return;
			// The snapshot's timestamp field carries sessionId when visible, and its source type
			// carries lastRouteId when pending; both are read back below as the navigation session
			// and route request ids.
			if (search.isVisible()) {
				search.setTimestamp(this.sessionId);
			}
			if (search.isPending()) {
				search.setSourceType(this.lastRouteId);
			}

			NavEvent navEvent = this.eventFactory.addSearchSnapshotEvent(search);
			EventEnvelope event = new EventEnvelope();
			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("feedback-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			FeedbackEvent feedbackEvent = new FeedbackEvent();
			SearchSnapshot feedbackData = navEvent.getCellInfo();
			com.jalnetec.nb.data.Place2 place = feedbackData.getPlace();
			if (place != null) {
				feedbackEvent.setPlace(convertPlace(place));
			}
			RouteOrigin routeOrigin = null;
			Destination routeDestination = null;
			// Packed image data takes precedence over an address for the origin; with neither, no
			// origin is set. The destination follows the same rule with thumbnail data and
			// secondary address.
			if (feedbackData.getImageData() != null) {
				routeOrigin = new RouteOrigin();
				GpsPayload gpsPayload1 = new GpsPayload();
				gpsPayload1.setPacked(feedbackData.getImageData());
				routeOrigin.setGps(gpsPayload1);
				feedbackEvent.setOrigin(routeOrigin);
			} else if (feedbackData.getAddress() != null) {
				routeOrigin = new RouteOrigin();
				String sa = feedbackData.getAddress().getAddress();
				String street = feedbackData.getAddress().getStreet();
				if (sa != null) {
					routeOrigin.setStreetAddress(sa);
				}

				if (street != null) {
					routeOrigin.setStreetName(street);
				}

				GeoPoint routeOriginPoint = new GeoPoint();
				routeOriginPoint
						.setLatitude(feedbackData.getAddress().getLatitude());
				routeOriginPoint
						.setLongitude(feedbackData.getAddress().getLongitude());
				routeOrigin.setPoint(routeOriginPoint);
				feedbackEvent.setOrigin(routeOrigin);
			}

			if (feedbackData.getThumbnailData() != null) {
				routeDestination = new Destination();
				GpsPayload gpsPayload2 = new GpsPayload();
				gpsPayload2.setPacked(feedbackData.getThumbnailData());
				routeDestination.setGps(gpsPayload2);
				feedbackEvent.setDestination(routeDestination);
			} else if (feedbackData.getSecondaryAddress() != null) {
				routeDestination = new Destination();
				String sa = feedbackData.getSecondaryAddress().getAddress();
				String street = feedbackData.getSecondaryAddress().getStreet();
				if (sa != null) {
					routeDestination.setSa(sa);
				}

				if (street != null) {
					routeDestination.setStr(street);
				}

				GeoPoint routeDestPoint = new GeoPoint();
				routeDestPoint.setLatitude(feedbackData.getSecondaryAddress()
						.getLatitude());
				routeDestPoint.setLongitude(feedbackData.getSecondaryAddress()
						.getLongitude());
				routeDestination.setPoint(routeDestPoint);
				feedbackEvent.setDestination(routeDestination);
			}

			if (feedbackData.getText() != null) {
				BinaryTextPayload textPayload = new BinaryTextPayload();
				// Text is encoded with the platform default charset by String.getBytes().
				textPayload.setData(feedbackData.getText().getBytes());
				feedbackEvent.setText(textPayload);
			}
			feedbackEvent.setScreenId(feedbackData.getScreenId() == null ? ""
					: feedbackData.getScreenId());
			feedbackEvent.setNavSessionId(Long.valueOf(feedbackData
					.getTimestamp()));
			feedbackEvent.setRouteRequestEventId(Integer.valueOf(feedbackData
					.getSourceType()));
			feedbackEvent.setSearchQueryEventId(feedbackData.getResultIndex());
			feedbackEvent
					.setProviderId(feedbackData.getProviderId() == null ? ""
							: feedbackData.getProviderId());
			feedbackEvent.setPoiId(feedbackData.getProviderKey() == null ? ""
					: feedbackData.getProviderKey());

			// Each tag becomes an issue type, cast to String.
			Vector tags = feedbackData.getTags();

			if (tags != null) {
				for (int i = 0; i < tags.size(); i++) {
					IssueType issueType = new IssueType();
					issueType.setType((String) tags.elementAt(i));
					feedbackEvent.addIssueType(issueType);
				}
			}
			analyticsEvent.setFeedbackEvent(feedbackEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}

	}

	public synchronized void reportUserAction(UserActionEvent display,
			InvocationContext2 source) {

		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			EventEnvelope event = new EventEnvelope();
			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();

			// The caller's UserActionEvent is attached unchanged as the payload.
			NavEvent navEvent = this.eventFactory.addStatusEvent(display);
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("user-action-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);
			analyticsEvent.setUserActionEvent(display);

			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(this.engine.GetSessionId());

			analyticsEvent.setInvocationContext(source);
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportRouteReply(byte[] glrBytes, int routeType,
			float cost, InvocationContext2 source) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// Records glrBytes, route type and cost against sessionId and the last route request;
			// the new id becomes lastRouteReplyId for announcement and route-state events.
			NavEvent navEvent = this.eventFactory.addBytesEvent(this.sessionId,
					this.lastRouteId, glrBytes, routeType, cost);
			this.lastRouteReplyId = navEvent.getId();

			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("route-reply-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			RouteReplyEvent routeReplyEvent = new RouteReplyEvent();
			routeReplyEvent.setNavSessionId(Long.valueOf(navEvent.getRouteId()));
			routeReplyEvent.setRouteRequestEventId(Integer.valueOf(navEvent
					.getRangeStart()));
			routeReplyEvent.setRouteId(navEvent.getPayload());
			routeReplyEvent.setDuration(navEvent.getDuration());
			routeReplyEvent.setDistance(navEvent.getDistance());
			analyticsEvent.setRouteReplyEvent(routeReplyEvent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public synchronized void reportRouteState(byte[] info, String value,
			int start, float accruedDistance, float accruedDuration,
			InvocationContext2 source, Position position) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			NavEvent navEvent = null;
			Vector providers = null;

			// States new-route, app-exit and stop drain probeEntries into pairs of type and
			// country code; other states send no providers. The list is emptied even when it held
			// nothing. Example: two entries give two pairs and later two DisplayedContent
			// children.
			if (("new-route".equals(value) || "app-exit".equals(value) || "stop"
					.equals(value)) && probeEntries != null) {
				if (probeEntries.size() > 0) {
					providers = new Vector();

					for (int i = 0; i < probeEntries.size(); ++i) {
						ProviderEntry pe = (ProviderEntry) probeEntries
								.elementAt(i);
						providers.addElement(new Pair(pe.type, pe.countryCode));
					}
				}

				probeEntries.removeAllElements();
			}

			// Links to sessionId, the last route request and the last reply.
			navEvent = this.eventFactory.addDetailedEvent(this.sessionId,
					this.lastRouteId, this.lastRouteReplyId, info, value,
					start, accruedDistance, accruedDuration, providers,
					position);

			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData.setName("route-state-event");
			routeMetaData.setTimestamp(System.currentTimeMillis());
			// The state string is also set on the metadata.
			routeMetaData.setRouteState(value);
			analyticsEvent.setMetadata(routeMetaData);

			RouteStateEvent routeState = new RouteStateEvent();
			routeState.setNavSessionId(Long.valueOf(navEvent.getRouteId()));
			routeState.setRouteRequestEventId(Integer.valueOf(navEvent
					.getRangeStart()));
			routeState.setRouteId(navEvent.getPayload());
			routeState.setRouteReplyEventId(navEvent.getRangeEnd());
			routeState.setState(navEvent.getState());
			routeState.setDistance(Float.valueOf(navEvent.getDistance()));
			// Distance traveled comes from the NavEvent's score and position from its network
			// info.
			routeState.setDistanceTraveled(navEvent.getScore());
			routeState.setDuration(navEvent.getDuration());
			routeState.setPosition(navEvent.getNetworkInfo());

			{
				// Providers are read back from the NavEvent, each pair's key as type and value as
				// country.
				providers = navEvent.getPairs();
				if (providers != null && providers.size() > 0) {
					for (int i = 0; i < providers.size(); ++i) {
						Pair pair = (Pair) providers.elementAt(i);
						DisplayedContent di = new DisplayedContent();
						di.setType(pair.getKey());
						di.setCountry(pair.getValue());
						routeState.addChild(di);
					}
				}
			}

			analyticsEvent.setRouteStateEvent(routeState);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());

			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}
	}

	void sendWifiProbes(WifiAccessPoint2[] aps) {
		// Needs a fix to attach the scan to.
		if (this.lastLocation == null) {
			return;
		}
		// Results are dropped unless they arrive within routeWindowMillis of lastRouteCheckTime;
		// with the window closed at 0 the difference is the whole clock value, so nothing passes.
		// Example: a scan started at t with results at t+4,000 is sent; at t+6,000 it is dropped.
		if (System.currentTimeMillis() - this.lastRouteCheckTime >= routeWindowMillis) {
			return;
		}

		// Closing the window first means a second batch of results for the same request is
		// dropped.
		this.lastRouteCheckTime = 0;
		this.reportWifiProbes(this.lastLocation, aps, EventReporter
				.createDefaultSource());
		// Set again after the report whether or not reportWifiProbes accepted the scan, so the
		// collection interval restarts either way.
		this.lastWifiScanTime = System.currentTimeMillis();

		// no access points were found, so delay the next scan by one
		// collection interval
		if (aps == null || (aps != null && aps.length == 0)) {
			// Example with an interval of 60: the timestamp moves 60,000 msec ahead, so
			// isWifiScanAllowed allows the next scan about 120 seconds from now.
			this.lastWifiScanTime += this.engine.GetAnalyticsWifiConfig()
					.getCollection_interval() * 1000;
		}
	}

	void setOptIn(boolean optIn) {
		// Passes the opt-in choice to the EventLog.
		this.eventFactory.setAllowUsage(optIn);
	}

	public synchronized void reportCategoryEvent(SearchResult searchResult,
			boolean inThePreviousPage, String uniqueID,
			InvocationContext2 source) {
		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// Reported under code 30 with a place whose origin is left null; uniqueID only selects
			// the offer.
			NavEvent navEvent = this.eventFactory.addRouteEvent(
					(byte) 30,
					buildAnalyticsPlace(searchResult, inThePreviousPage, null));
			EventEnvelope event = new EventEnvelope();

			AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
			RouteMetadata routeMetaData = new RouteMetadata();
			routeMetaData.setCategory(String.valueOf(AnalyticsLogger
					.toCategoryCode(navEvent)));
			routeMetaData
					.setName(EventReporter.eventNames[30]);
			routeMetaData.setTimestamp(System.currentTimeMillis());
			analyticsEvent.setMetadata(routeMetaData);

			AnalyticsEventPlace placeEvent = convertPlaceInfo(navEvent
					.getPrimaryResult());

			TransactionDetailViewEvent tevent = new TransactionDetailViewEvent();
			tevent.setAnalyticsEventPlace(placeEvent);
			// Searches every vendor named vendorName for offers whose id equals uniqueID; the last
			// matching offer's transaction cookie wins because the loops do not stop early.
			for (Object object : searchResult.getItems()) {
				PoiVendor poiVendor = (PoiVendor) object;
				if (vendorName.equals(poiVendor.getVendorName())) {
					if (poiVendor.getVendorItems() != null) {
						for (Object o : poiVendor.getVendorItems()) {
							CouponOffer offer = (CouponOffer) o;
							if (offer.getId().equals(uniqueID)) {
								tevent.setTransactionCookie(offer
										.getTransactionCookie());
							}
						}
					}
				}
			}

			analyticsEvent.setTransactionDetailViewEvent(tevent);

			analyticsEvent.setInvocationContext(source);
			analyticsEvent.setEventId(navEvent.getId());
			analyticsEvent.setTimestamp(navEvent.getTimestamp());
			analyticsEvent.setSessionId(navEvent.getCreatedAt());
			analyticsEvent.setActiveSession(engine.GetSessionId());
			event.setEvent(analyticsEvent);
			this.engine.AddAnalyticsEvent(event.toXmlString());
			this.eventFactory.removeEvent(navEvent);
		} catch (Exception e) {
			debug.logError(e);
		}

	}

	@Override
	public void onLifecycleEvent(short newState) {
		// State 2 clears the engine's stored data.
		if (newState == 2) {
			clearEngine();
		}

		// State 1 detaches this reporter from the scanner before the shared instance is dropped.
		if (newState == 1) {
			if (this.wifiScanner != null) {
				this.wifiScanner.setListener(null);
			}
			AnalyticsReporter.instance = null;
		}
	}

	public synchronized void reportPlaceAction(byte analyticEvent,
			SearchResult result, boolean inThePreviousPage, String uniqueID,
			String query, InvocationContext2 source) {
		if (result == null) {
			return;
		}

		try {
			boolean permit = InternalManager.getInstance().getSettings()
					.isEnabled(14);
			if (!permit)
				return;
			// A result without a ByteFilter, or already marked with this code, is skipped; only
			// codes 11 and 2 are marked, so those go out once per result while other codes go out
			// each time. Example: a second impression (11) on the same result is ignored, a second
			// map event (3) is sent.
			ByteFilter rankInfo = (ByteFilter) result.getSearchInfo();
			if (rankInfo == null || rankInfo.contains(analyticEvent))
				return;
			if (analyticEvent == 11 || analyticEvent == 2) {
				rankInfo.add(analyticEvent);
			}
			NavEvent navEvent;
			{
				// The place carries uniqueID as its origin.
				navEvent = this.eventFactory.addRouteEvent(analyticEvent,
						buildAnalyticsPlace(result, inThePreviousPage,
								uniqueID));
				navEvent.setSubState(query);
			}
			EventEnvelope event = null;
			{
				event = new EventEnvelope();

				AnalyticsEvent2 analyticsEvent = new AnalyticsEvent2();
				RouteMetadata routeMetaData = new RouteMetadata();
				routeMetaData.setCategory(String.valueOf(AnalyticsLogger
						.toCategoryCode(navEvent)));
				routeMetaData.setName(EventReporter.eventNames[analyticEvent]);
				routeMetaData.setTimestamp(System.currentTimeMillis());
				analyticsEvent.setMetadata(routeMetaData);

				AnalyticsEventPlace placeEvent = convertPlaceInfo(navEvent
						.getPrimaryResult());

				MapEvent mapEvent = null;
				ImpressionEvent impressionEvent = null;
				ArrivalEvent2 arrivalEvent = null;
				PlaceMessageEvent placeMessageEvent = null;
				CallEvent callEvent = null;
				AddFavoritesEvent addFavoritesEvent = null;
				SearchDetailEvent searchDetailEvent = null;
				WebUrlEvent webUrlEvent = null;
				FacebookUpdateEvent facebookUpdateEvent = null;

				// The event code picks the payload type; a code outside the listed ones still
				// sends metadata and ids but no place payload.
				if (analyticEvent == 2) {
					searchDetailEvent = new SearchDetailEvent();
					searchDetailEvent.setEvent(placeEvent);
					analyticsEvent.setSearchDetailEvent(searchDetailEvent);
				} else if (analyticEvent == 3) {
					mapEvent = new MapEvent();
					mapEvent.setPlace(placeEvent);
					analyticsEvent.setMapEvent(mapEvent);
				} else if (analyticEvent == 11) {
					impressionEvent = new ImpressionEvent();
					impressionEvent.setPlace(placeEvent);
					analyticsEvent.setImpressionEvent(impressionEvent);
				} else if (analyticEvent == 19) {
					arrivalEvent = new ArrivalEvent2();
					arrivalEvent.setPlace(placeEvent);
					analyticsEvent.setArrivalEvent(arrivalEvent);
				} else if (analyticEvent == 18) {
					webUrlEvent = new WebUrlEvent();
					webUrlEvent.setPlaceEvent(placeEvent);
					analyticsEvent.setWeburlEvent(webUrlEvent);
				} else if (analyticEvent == 4) {
					placeMessageEvent = new PlaceMessageEvent();
					placeMessageEvent.setPlaceMessage(placeEvent);
					analyticsEvent.setPlaceMessageEvent(placeMessageEvent);
				} else if (analyticEvent == 5) {
					callEvent = new CallEvent();
					callEvent.setDetail(placeEvent);
					analyticsEvent.setCallEvent(callEvent);
				} else if (analyticEvent == 6) {
					addFavoritesEvent = new AddFavoritesEvent();
					addFavoritesEvent.setEvent(placeEvent);
					analyticsEvent.setAddFavoritesEvent(addFavoritesEvent);
				} else if (analyticEvent == 12) {
					facebookUpdateEvent = new FacebookUpdateEvent();
					facebookUpdateEvent.setPlaceEvent(placeEvent);
					analyticsEvent.setFacebookUpdateEvent(facebookUpdateEvent);
				} else if(analyticEvent == 21){
					RevealDescription rdevent = new RevealDescription();
					rdevent.setAnalyticsEvent(placeEvent);
					analyticsEvent.setRevealDescriptionEvent(rdevent);
				}

				analyticsEvent.setInvocationContext(source);
				analyticsEvent.setEventId(navEvent.getId());
				analyticsEvent.setTimestamp(navEvent.getTimestamp());
				analyticsEvent.setSessionId(navEvent.getCreatedAt());
				analyticsEvent.setActiveSession(engine.GetSessionId());
				event.setEvent(analyticsEvent);
				this.engine.AddAnalyticsEvent(event.toXmlString());

				this.eventFactory.removeEvent(navEvent);
			}

		} catch (Exception e) {
			debug.logError(e);
		}
	}

	public void clear() {
		// Same engine call as state 2 of onLifecycleEvent.
		this.engine.MasterClear();
	}

	@Override
	public void onError(NBException error) {
		// Wraps the error; it is reported only if setting 14 is on and the wrapper has extra
		// details.
		reportAppError(new ErrorInfo2(error), EventReporter
				.createDefaultSource());
	}

	public void onLocationUpdate(LocationFix location) {
		// Null fixes and fixes failing the coordinate checks are ignored and leave the previous
		// fix in place.
		if (location == null) {
			return;
		}

		if (!isValidLocation(location)) {
			return;
		}

		// pack the location
		try {
			// The fix is packed and rebuilt as a GpsFix; if packing throws NBException the
			// original object is kept.
			this.lastLocation = new com.jalnetec.nb.data.GpsFix(ByteConverter
					.packGpsFix(location));
		} catch (NBException e) {
			this.lastLocation = location;
		}
		// Acceptance time on this device's clock, later compared with the scanner's timestamp.
		this.lastLocationTime = System.currentTimeMillis();

		if (this.wifiScanner == null) {
			return;
		}

		if (!this.wifiScanner.isWifiEnabled()) {
			return;
		}

		// This only marks a scan as wanted; flushPendingScan acts on it at the next refresh.
		if (this.isWifiScanAllowed(this.lastLocation, this.lastWifiLocation,
				this.lastWifiScanTime)) {

			this.pendingWifiScan = true;
		}

	}

	public void forceUpload() {
		// Asks the engine to upload stored events now.
		this.engine.ForceUpload();
	}

	@Override
	public void onRefresh() {
		// Each refresh consumes at most one pending scan request.
		this.flushPendingScan();
	}

	@Override
	public void onItems(Vector aps) {
		// Null or empty results are ignored.
		if (aps == null) {
			return;
		}

		if (aps.size() <= 0) {
			return;
		}

		final WifiAccessPoint2[] wifiAps = new WifiAccessPoint2[aps.size()];
		Vector vCapabilities = null;

		int i = 0;
		for (int a = 0; a < aps.size(); ++a) {

			WifiAccessPoint3 ap = (WifiAccessPoint3) aps.elementAt(a);
			// Signal strength is stored as its absolute value, e.g. -70 becomes 70; the time delta
			// starts at 0 and is set later in reportWifiProbes.
			WifiAccessPoint2 wap = new WifiAccessPoint2(ap.getMACAddress(), Math
					.abs(ap.getSignalStrength()), 0, ap.getSSID(), ap
					.getFrequency());

			vCapabilities = new Vector();
			// Capability pairs are converted, skipping nulls; an access point without capabilities
			// gets no capability list set.
			Vector capabilities = ap.getCapabilities();
			if (capabilities != null) {
				for (int j = 0; j < capabilities.size(); j++) {
					NameValuePair pair = (NameValuePair) capabilities
							.elementAt(j);
					if (pair != null) {
						vCapabilities.addElement(new Pair(pair.getKey(), pair
								.getValue()));
					}
				}
				wap.setCapabilities(vCapabilities);
			}
			wifiAps[i++] = wap;
		}

		// Reporting is handed to InternalManager.postEventSimple as a task instead of running
		// here; the converted array is final so the task can capture it.
		InternalManager.postEventSimple(new TimedTask() {
			@Override
			public void execute() {
				AnalyticsReporter.this.sendWifiProbes(wifiAps);
			}
		});
	}
	
	/**
	 * Events are uploaded at the latest this many msec after they were recorded.
	 */
	public void setTimestamp(long timeout) {
		this.engine.SetUploadTimeout(timeout);
	}

	public void setSessionId(long sessionId){
		// Route and GPS reports read this value when they are made, so a change affects only
		// events reported afterwards.
		this.sessionId = sessionId;
	}

}
