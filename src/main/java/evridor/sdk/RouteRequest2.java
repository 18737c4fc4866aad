package evridor.sdk;

import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the inputs of one route request. The constructor sets requestType first, and setStatus may
 * change it later.
 */
public class RouteRequest2 {
	private InvocationContext2 routePlanner;
	private RouteOptions2 listener;
	private com.jalnetec.nb.navigation.internal.NavigationSession routeContext;
	private RouteInfo2 constraints;
	private PreferenceStoreImpl preferences;
	private Place2 origin;
	private SearchResult originLocation;
	private SearchResult destinationLocation;
	private Place2 destination;
	private FixHistory viaPoints;
	private ResultList routeFilter;
	private int status = 0;
	private String language;
	private boolean avoidTolls = false;
	private boolean useCachedResult = false;
	private byte requestType = TYPE_NONE;
	// handed over by the navigation controller on every fix: voice keywords, navigation mode, gray flag
	private Hashtable keywordDescriptions;
	private int category;
	private boolean flag;
	// the POI search along the route (none unless set)
	private SearchParams searchParams;

	public static final byte TYPE_NONE = 0;
	public static final byte TYPE_SINGLE = 1;
	public static final byte TYPE_MULTI = 2;
	public static final byte TYPE_ADDRESS = 3;
	public static final byte TYPE_POINT = 4;
	public static final byte TYPE_RESERVED = 5;

	private static final int DEFAULT_MAX_RESULTS = 3;
	/**
	 * Up to 3 results unless setMaxResults changes it.
	 */
	private int maxResults = DEFAULT_MAX_RESULTS;
	private String routeLabel;
	private List<Place2> intermediateDestinations = new ArrayList<Place2>();

	/**
	 * Store generic request data.
	 * 
	 * @param origin
	 * @param destination
	 * @param listener
	 * @param preferences
	 */
	public RouteRequest2(Place2 origin, Place2 destination,
			RouteOptions2 listener,			
			PreferenceStoreImpl preferences) {
		this.origin = origin;
		this.destination = destination;
		this.listener = listener;
		// Null preferences are replaced with a new instance, so getPreferences is non-null after
		// construction. setPreferences can still set null.
		this.preferences = preferences == null ? new PreferenceStoreImpl()
				: preferences;
		this.requestType = TYPE_SINGLE;
	}

	/**
	 * Store generic request data.
	 * 
	 * @param origin
	 * @param dest
	 * @param intermediateDestinations
	 * @param listener
	 * @param preferences
	 */
	public RouteRequest2(Place2 origin, Place2 dest,
			Place2[] intermediateDestinations,
			RouteOptions2 listener, PreferenceStoreImpl preferences) {
		// Throws when dest is null or the array is empty, with the same message in both cases. A
		// null array throws NullPointerException here.
		if (dest == null || intermediateDestinations.length == 0) {
			throw new IllegalArgumentException("destination is null");
		}
		this.origin = origin;
		this.destination = dest;
		// Elements are copied into this object's own list, so later changes to the caller's array
		// are not seen.
		this.intermediateDestinations
				.addAll(Arrays.asList(intermediateDestinations));
		this.listener = listener;
		this.preferences = (preferences != null) ? preferences
				: new PreferenceStoreImpl();
		// Stays TYPE_SINGLE even though intermediate destinations are given.
		this.requestType = TYPE_SINGLE;
	}

	/**
	 * Store generic request data.
	 * 
	 * @param viaPoints
	 * @param dest
	 * @param listener
	 * @param preferences
	 */
	public RouteRequest2(FixHistory viaPoints,
			Place2 dest, RouteOptions2 listener,
			PreferenceStoreImpl preferences) {
		this.viaPoints = viaPoints;
		this.destination = dest;
		this.listener = listener;
		this.preferences = (preferences != null) ? preferences
				: new PreferenceStoreImpl();
		this.requestType = TYPE_MULTI;
	}

	/**
	 * Store generic request data.
	 * 
	 * @param viaPoints
	 * @param dest
	 * @param listener
	 * @param preferences
	 * @param intermediateDests
	 */
	public RouteRequest2(FixHistory viaPoints,
			Place2 dest, RouteOptions2 listener,
			PreferenceStoreImpl preferences, List<Place2> intermediateDests) {
		this.viaPoints = viaPoints;
		this.destination = dest;
		this.listener = listener;
		this.preferences = (preferences != null) ? preferences
				: new PreferenceStoreImpl();
		this.requestType = TYPE_MULTI;
		// The caller's list is kept as-is in place of the empty default. A null list makes
		// getIntermediateDestinations return null.
		this.intermediateDestinations = intermediateDests;

	}

	/**
	 * Store generic request data.
	 * 
	 * @param viaPoints
	 * @param dest
	 * @param listener
	 * @param preferences
	 * @param constraints
	 * @param routeFilter
	 */
	public RouteRequest2(FixHistory viaPoints,
			Place2 dest, RouteOptions2 listener,
			PreferenceStoreImpl preferences, RouteInfo2 constraints,
			ResultList routeFilter) {
		this.viaPoints = viaPoints;
		this.destination = dest;
		this.listener = listener;
		this.preferences = (preferences != null) ? preferences
				: new PreferenceStoreImpl();
		this.constraints = constraints;
		this.routeFilter = routeFilter;
		// Only the constructor that takes constraints and a route filter starts as TYPE_ADDRESS.
		this.requestType = TYPE_ADDRESS;
	}

	/**
	 * Status 3 maps to TYPE_RESERVED, 4 and 5 to TYPE_POINT, and 7 to TYPE_ADDRESS. Any other
	 * status leaves the type unchanged.
	 */
	private void updateRequestType() {
		switch (getStatus()) {
		case 3:
			setRequestType(TYPE_RESERVED);
			break;
		case 4:
		case 5:
			setRequestType(TYPE_POINT);
			break;
		case 7:
			setRequestType(TYPE_ADDRESS);
			break;
		}

	}

	/**
	 * Get the InvocationContext of this request
	 * 
	 * @return The InvocationContext of this request
	 */
	public InvocationContext2 getRoutePlanner() {
		return routePlanner;
	}

	/**
	 * Set the request type of this request.
	 * 
	 * @param requestType
	 *            The new request type
	 */
	public void setRequestType(byte requestType) {
		this.requestType = requestType;
	}

	/**
	 * Get the constraints of this request
	 * 
	 * @return The constraints of this request
	 */
	public RouteInfo2 getConstraints() {
		return constraints;
	}

	/**
	 * Get the origin of a route
	 * 
	 * @return The origin
	 */
	public Place2 getOrigin() {
		return origin;
	}

	/**
	 * Get the request type of this request.
	 * 
	 * @return The request type
	 */
	public byte getRequestType() {
		return requestType;
	}

	/**
	 * Get the preferences
	 * 
	 * @return The preferences
	 */
	public PreferenceStoreImpl getPreferences() {
		return preferences;
	}

	/**
	 * Returns whether or not this request is in a complete state.
	 * 
	 * @return Whether this request is complete
	 */
	public boolean isComplete() {
		// Status 7 is the complete state. Setting it also switches the type to TYPE_ADDRESS.
		return status == 7;
	}

	/**
	 * Get the route filter
	 * 
	 * @return The route filter
	 */
	public ResultList getRouteFilter() {
		return routeFilter;
	}

	/**
	 * The via points the route request is made through.
	 * 
	 * @return The via points of a route
	 */
	public FixHistory getViaPoints() {
		return viaPoints;
	}

	/**
	 * Get the status.
	 * 
	 * @return The status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Get the origin.
	 * 
	 * @return The origin
	 */
	public SearchResult getOriginLocation() {
		return originLocation;
	}

	/**
	 * Get the route context.
	 * 
	 * @return The route context
	 */
	public com.jalnetec.nb.navigation.internal.NavigationSession getRouteContext() {
		return routeContext;
	}

	/**
	 * Whether the result returned is cached.
	 * 
	 * @return Whether the result is cached
	 */
	public boolean isUseCachedResult() {
		return useCachedResult;
	}

	/**
	 * Get the label of the route being requested.
	 * 
	 * @return The label of the route
	 */
	public String getRouteLabel() {
		return routeLabel;
	}

	/**
	 * The max number of results to return from the search.
	 * 
	 * @return The maximum number of search results
	 */
	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * Return starting coordinates according to the following priority: 1)
	 * Latest via points fix 2) Previous via points fix 3) the place origin. If
	 * all of these are unavailable, return { -999, -999 }
	 * 
	 * @return the starting coordinates
	 */
	public LatLon getStartCoordinates() {

		// With non-empty via points the latest fix wins, then the previous one. If both are null
		// the sentinel is returned and the origin is not tried.
		if (viaPoints != null && viaPoints.getFixes().size() > 0) {
			LocationFix fix = viaPoints.getLatestFix();
			if (fix != null) {
				double lat = fix.getLatitude();
				double lon = fix.getLongitude();
				return new LatLon(lat, lon);
			} else {
				fix = viaPoints.getPreviousFix();
				if (fix != null) {
					double lat = fix.getLatitude();
					double lon = fix.getLongitude();
					return new LatLon(lat, lon);
				}
			}
		} else {
			// The origin is used only when there are no via points. Its location must be non-null
			// here.
			if (getOrigin() != null) {
				double lat = getOrigin().getLocation()
						.getLatitude();
				double lon = getOrigin().getLocation()
						.getLongitude();
				return new LatLon(lat, lon);
			}
		}

		// -999 lies outside every valid latitude and longitude, so callers can detect "no start".
		return new LatLon(-999.0, -999.0);
	}

	/**
	 * Get the supported phonetics format string
	 * 
	 * @return supported phonetics string
	 */
	public String getSupportedPhonetics() {
		return NavigationConfig.getInstance().getSupportedPhoneticsFormats();
	}

	/**
	 * Get the destination
	 * 
	 * @return The destination
	 */
	public SearchResult getDestinationLocation() {
		return destinationLocation;
	}

	/**
	 * Get whether to avoid tolls.
	 * 
	 * @return Whether to avoid tolls
	 */
	public boolean isAvoidTolls() {
		return avoidTolls;
	}

	/**
	 * get the intermediate destinations
	 * 
	 * @return intermediate destinations
	 */
	public List<Place2> getIntermediateDestinations() {
		return intermediateDestinations;
	}

	/**
	 * Set the InvocationContext of this request
	 * 
	 * @param routePlanner
	 *            The new InvocationContext for this request
	 */
	public void setRoutePlanner(InvocationContext2 routePlanner) {
		this.routePlanner = routePlanner;
	}

	/**
	 * Set the via points.
	 * 
	 * @param viaPoints
	 *            The new via points
	 */
	public void setViaPoints(FixHistory viaPoints) {
		this.viaPoints = viaPoints;
	}

	/**
	 * Set the listener.
	 * 
	 * @param listener
	 *            the new listener
	 */
	public void setListener(RouteOptions2 listener) {
		this.listener = listener;
	}

	/**
	 * Set the route context
	 * 
	 * @param routeContext
	 *            The new route context
	 */
	public void setRouteContext(com.jalnetec.nb.navigation.internal.NavigationSession routeContext) {
		this.routeContext = routeContext;
	}

	/**
	 * Set the preferences.
	 * 
	 * @param preferences
	 *            The new preferences
	 */
	public void setPreferences(PreferenceStoreImpl preferences) {
		this.preferences = preferences;
	}

	/**
	 * Set the constraints.
	 * 
	 * @param constraints
	 *            The new constraints
	 */
	public void setConstraints(RouteInfo2 constraints) {
		this.constraints = constraints;
	}

	/**
	 * Set the route filter.
	 * 
	 * @param routeFilter
	 *            The new route filter
	 */
	public void setRouteFilter(ResultList routeFilter) {
		this.routeFilter = routeFilter;
	}

	/**
	 * Set whether to avoid tolls.
	 * 
	 * @param avoidTolls
	 *            Whether to avoid tolls
	 */
	public void setAvoidTolls(boolean avoidTolls) {
		this.avoidTolls = avoidTolls;
	}

	/**
	 * Set whether to use the cached result.
	 * 
	 * @param useCachedResult
	 *            whether to use the cached result
	 */
	public void setUseCachedResult(boolean useCachedResult) {
		this.useCachedResult = useCachedResult;
	}

	/**
	 * Set the origin.
	 * 
	 * @param origin
	 *            The new origin
	 */
	public void setOriginLocation(SearchResult origin) {
		this.originLocation = origin;
	}

	/**
	 * Set the destination.
	 * 
	 * @param destination
	 *            The new destination
	 */
	public void setDestinationLocation(SearchResult destination) {
		this.destinationLocation = destination;
	}

	/**
	 * Set the route label
	 * 
	 * @param routeLabel
	 *            Set the route label of this request.
	 */
	public void setRouteLabel(String routeLabel) {
		this.routeLabel = routeLabel;
	}

	/**
	 * Set the current status. Also updates the request type based on the status.
	 * 
	 * @param status
	 *            the new status
	 */
	public void setStatus(int status) {
		this.status = status;
		// The status is stored first because updateRequestType reads it through getStatus.
		updateRequestType();		
	}

	/**
	 * Set the maximum number of results this request should return
	 * 
	 * @param maxResults
	 *            The maximum number of results
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	/**
	 * Get the language code of the request
	 * 
	 * @return The language code of the request
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Set the list of intermediate destinations for the route request
	 * 
	 * @param intermediates
	 *            the new list of intermediate destinations
	 */
	public void setIntermediateDestinations(List<Place2> intermediates) {
		// The list is stored by reference, not copied, and null is accepted.
		this.intermediateDestinations = intermediates;
	}

	/**
	 * Set the destination of this route request
	 * 
	 * @param destination
	 *            The new destination for the route request
	 */
	public void setDestination(Place2 destination) {
		this.destination = destination;
	}

	/**
	 * Set the origin of this route request
	 * 
	 * @param origin
	 *            The new origin for this route request
	 */
	public void setOrigin(Place2 origin) {
		this.origin = origin;
	}

	/**
	 * Get the current listener
	 * 
	 * @return The current listener
	 */
	public RouteOptions2 getListener() {
		return listener;
	}

	/**
	 * Get the destination of the route request.
	 * 
	 * @return The destination
	 */
	public Place2 getDestination() {
		return destination;
	}

	/**
	 * Set the language of the request.
	 * 
	 * @param language
	 *            The language of the request
	 */
	public void setKeywordDescriptions(Hashtable keywordDescriptions) { this.keywordDescriptions = keywordDescriptions; }
	public void setCategory(int category) { this.category = category; }
	public void setFlag(boolean flag) { this.flag = flag; }
	public SearchParams getSearchParams() { return searchParams; }
	public void setSearchParams(SearchParams searchParams) { this.searchParams = searchParams; }

	public void setLanguage(String language) {
		this.language = language; 
	}

}
