/*
 * Holds a mutable record of where a request came from: four free-form string fields (source
 * module, screen, input source, invocation method) plus an optional coordinate. The public string
 * constants are the values offered for each field, grouped by the field they suit. No setter or
 * constructor checks a value against them, so any string, null included, can be stored. String
 * fields start at UNKNOWN and the point starts at null until set, and each getter hands back
 * exactly the reference last stored.
 */
package com.evridor.common;

import com.evridor.common.data.Coordinates;

/**
 * An InvocationContext describes the module, screen, input source and
 * invocation method from which a request originated.
 */
public class InvocationContext {
	/**
	 * Module names, meant for sourceModule. MODULE_SEARCH holds the same text as
	 * INVOCATEION_METHOD_SEARCH, so a bare string does not show which group it came from; compare
	 * it only against constants of the field it was read from.
	 */
	public static final String MODULE_SEARCH = "search";
    public static final String MODULE_NAVIGATION = "navigation";
    public static final String MODULE_GEOCODE = "geocode";
    public static final String MODULE_REVERSE_GEOCODE = "reverse-geocode";
    /**
     * The text here is plural, while SCREEN_ID_MAP_SCREEN's text is singular, so the two values
     * never match each other in an equals comparison.
     */
    public static final String MODULE_MAP = "maps";
    /**
     * UNKNOWN is the starting value of all four string fields and is shared by every group; a
     * context built with the no-argument constructor returns it from each string getter until a
     * setter runs.
     */
    public static final String UNKNOWN="";
    
	//Screen IDs
    public static final String SCREEN_ID_MAIN_SCREEN = "main-screen";
    /**
     * Screen identifiers, meant for screenId. Each constant's text does not always follow its
     * name, so match by the constant rather than by rebuilding the string from the name.
     */
    public static final String SCREEN_ID_THEATERS_LIST = "theaters-list";
    public static final String SCREEN_ID_MOVIE_SCREEN = "movies-list";
    public static final String SCREEN_ID_MOVIE_DETAIL = "movie-details";
    public static final String SCREEN_ID_DEAL_DETAIL = "deal-detail";
    public static final String SCREEN_ID_EXPLORE_SCREEN = "explore";
    public static final String SCREEN_ID_ADD_EXPLORE = "add-explore";
    public static final String SCREEN_ID_FAVORITE_SCREEN = "favorites-list";
    public static final String SCREEN_ID_RECENTS_LIST_SCREEN = "recents-list";
    public static final String SCREEN_ID_CONTACTS_LIST_SCREEN = "contacts-list";
    public static final String SCREEN_ID_NOTIFICATION = "notification-detail-card";
    public static final String SCREEN_ID_RESULT_LIST_SCREEN = "poi-list";
    public static final String SCREEN_ID_DETAILS_CARD_SCREEN = "details-card";
    public static final String SCREEN_ID_ADDRESS_SCREEN = "address-screen";
	public static final String SCREEN_ID_NAVIGATION_SCREEN = "nav-screen";
	public static final String SCREEN_ID_NAV_MAP_LOCKED = "nav-map-locked";
	public static final String SCREEN_ID_NAV_MAP_TURN = "nav-map-turn";
	public static final String SCREEN_ID_NAV_MAP_OVERVIEW = "nav-map-overview";
	public static final String SCREEN_ID_NAV_MAP_UNLOCKED = "nav-map-unlocked";
	public static final String SCREEN_ID_NAV_MAP_ARRIVAL = "nav-map-arrival";
	public static final String SCREEN_ID_NAV_LIST = "nav-list";
	public static final String SCREEN_ID_MAP_SCREEN = "map";
	public static final String SCREEN_ID_TRAFFIC_MAP_SCREEN = "traffic-map-screen";
	public static final String SCREEN_ID_WEATHER_MAP_SCREEN = "weather-map-screen";
	/**
	 * Shares its text with INVOCATEION_METHOD_MAP_BUBBLE, so a field value of that text can only
	 * be interpreted by knowing which field it was read from.
	 */
	public static final String SCREEN_ID_MAP_BUBBLE = "map-bubble";
	public static final String SCREEN_ID_DETOUR_MAP_OVERVIEW = "detour-map-overview";
	public static final String SCREEN_ID_DETOUR_MAP_UNLOCKED = "detour-map-unlocked";
	public static final String SCREEN_ID_DETOUR_LIST = "detour-list";

	public static final String SCREEN_ID_EXTERNAL = "external";
	

    //Invocation Method strings 
    public static final String INVOCATEION_METHOD_BUTTON = "button";
    /**
     * Invocation-method values, meant for invocationMethod; matching with equals is exact and
     * case-sensitive, so callers should pass these constants rather than hand-typed text.
     */
    public static final String INVOCATEION_METHOD_BUTTON_TOGGLE = "button-toggle";
    public static final String INVOCATEION_METHOD_TAB_CLICK = "tab-click";
    public static final String INVOCATEION_METHOD_DROPDOWN = "drop-down";
    public static final String INVOCATEION_METHOD_LIST_ITEM = "list-item";
    public static final String INVOCATEION_METHOD_LIST_ITEM_SWIPE = "list-item-swipe";
    public static final String INVOCATEION_METHOD_LIST_SELECT = "list-select";
    public static final String INVOCATEION_METHOD_LIST_MORE = "list-more";
    public static final String INVOCATEION_METHOD_EXPLORE_SELECT = "explore-select";
    public static final String INVOCATEION_METHOD_EXPLORE_SEARCH = "explore-search";
    public static final String INVOCATEION_METHOD_MOVIE_RESULT_LIST = "movie-result-list";
    public static final String INVOCATEION_METHOD_MOVIE_RESULT_LIST_SELECT = "movie-result-list-select";
    public static final String INVOCATEION_METHOD_FAVORITE_LIST = "favorite-list";
    public static final String INVOCATEION_METHOD_SEARCH_RESULT_LIST = "search-result-list";
    public static final String INVOCATEION_METHOD_CHECKBOX = "checkbox";
    public static final String INVOCATEION_METHOD_TEXT_ENTRY = "text-entry";
    public static final String INVOCATEION_METHOD_SEARCH_FILTER_SELECT = "search-filter-select";
    public static final String INVOCATEION_METHOD_MENU_ITEM = "menu-item";
    public static final String INVOCATEION_METHOD_SUGGEST = "suggest";
    public static final String INVOCATEION_METHOD_SUGGEST_SELECT = "suggest-select";
    public static final String INVOCATEION_METHOD_SEARCH = "search";
    public static final String INVOCATEION_METHOD_LINK_CLICK = "link-click";
    public static final String INVOCATEION_METHOD_DID_YOU_MEAN = "did-you-mean";
    public static final String INVOCATEION_METHOD_DATE_PICKER = "date-picker";
    public static final String INVOCATEION_METHOD_EDIT_TEXT_CLICK = "edit-text-click";
    public static final String INVOCATEION_METHOD_AUTOMATIC = "automatic";
	public static final String INVOCATEION_METHOD_MAP_ICON = "map-icon";
	public static final String INVOCATEION_METHOD_MAP_BUBBLE = "map-bubble";
	public static final String INVOCATEION_METHOD_MAP_PIN = "map-pin";
	public static final String INVOCATEION_METHOD_DEAL_CLICK = "deal-click";
	public static final String INVOCATEION_METHOD_WEATHER_PIN = "weather-pin";
	public static final String INVOCATEION_METHOD_BUBBLE_GO = "bubble-go";
	public static final String INVOCATEION_METHOD_BUBBLE_CLICK = "bubble-click";
	public static final String INVOCATEION_METHOD_CARD_GO = "card-go";
	public static final String INVOCATEION_METHOD_DETOUR = "detour";
	public static final String INVOCATEION_METHOD_SWIPE_GO = "swipe-to-go";
	/**
	 * Uses underscores where the surrounding values use hyphens, so any comparison must use this
	 * constant or its exact text.
	 */
	public static final String INVOCATEION_METHOD_CATEGORY_DRILL_DOWN = "category_drill_down";
	
	public static final String INVOCATEION_METHOD_OFF_ROUTE = "off-route";
	public static final String INVOCATEION_METHOD_APP2APP = "app2app";
	public static final String INVOCATEION_METHOD_SUPER_FAVORITE_LOAD =  "super-favorite-load";
	public static final String INVOCATEION_METHOD_TRAFFIC_DOWNLOAD = "traffic-download";
	public static final String INVOCATEION_METHOD_ASR_INPUT = "asr-input";

	//Input source strings 
    public static final String INPUT_SOURCE_TEXT = "text";
    /**
     * Input-source values, meant for inputSource, continuing from INPUT_SOURCE_TEXT above.
     */
    public static final String INPUT_SOURCE_ASR = "asr";
    public static final String INPUT_SOURCE_CONTACTS = "contacts";
    public static final String INPUT_SOURCE_CONTACT_HISTORY = "contacts-history";
    public static final String INPUT_SOURCE_RECENT = "recents";
    public static final String INPUT_SOURCE_RECENT_HISTORY = "recents-history";
    public static final String INPUT_SOURCE_SERVER_DID_YOU_MEAN = "server-did-you-mean";
     
    public static final String INPUT_SOURCE_SERVER_SUGGESTIONS = "server-suggestions";
    public static final String INPUT_SOURCE_SUGGESTIONS_HISTORY = "suggestions-history";
    public static final String INPUT_SOURCE_USER_LOCATION = "user-location";
    public static final String INPUT_SOURCE_USER_SEARCH_INPUT = "user-search-input";
    public static final String INPUT_SOURCE_SERVER_MOVIES = "server-movies";
    public static final String INPUT_SOURCE_SERVER_THEATERS = "server-theaters";
    public static final String INPUT_SOURCE_NOTIFICATION = "notification";
    public static final String INPUT_SOURCE_PLACE = "place";
    public static final String INPUT_SOURCE_SERVER = "server";
    public static final String INPUT_SOURCE_SERVER_POI = "server-poi";
    public static final String INPUT_SOURCE_SERVER_STATIC_POI = "server-static-poi";
    public static final String INPUT_SOURCE_SERVER_ADDRESS = "server-address";
    public static final String INPUT_SOURCE_STATIC_POI = "static-poi";
    public static final String INPUT_SOURCE_DEFAULT_SHORTCUTS = "default-shortcuts";
    public static final String INPUT_SOURCE_USER_SHORTCUTS = "user-shortcuts";
    public static final String INPUT_SOURCE_FAVORITE = "favorites";
    public static final String INPUT_SOURCE_FAVORITE_HISTORY = "favorites-history";
    public static final String INPUT_SOURCE_SUPER_FAVORITE = "super-favorie";
    public static final String INPUT_SOURCE_KEYWORD_HISTORY = "keywords-history";
    /**
     * A value distinct from UNKNOWN, so an inputSource left at its default does not equal it; code
     * testing for the absence of a source has to decide which of the two it means.
     */
    public static final String INPUT_SOURCE_NONE = "n/a";
    public static final String INPUT_SOURCE_EXPLORE_SHORTCUT = "explore-shortcut";
    /**
     * Same text as SCREEN_ID_EXPLORE_SCREEN.
     */
    public static final String INPUT_SOURCE_EXPLORE = "explore";
	
    /**
     * Initialized to UNKNOWN rather than null, so a default-built context returns non-null
     * strings; only the four-argument constructor or a setter given null can make these fields
     * null.
     */
    private String sourceModule = UNKNOWN;
    private String screenId = UNKNOWN;
    private String inputSource = UNKNOWN;
    private String invocationMethod = UNKNOWN;
    /**
     * Has no initializer and no constructor assigns it, so it stays null until setPoint is called;
     * callers of getPoint must handle null.
     */
    private Coordinates point;

    /**
     * constructor
     */
    public InvocationContext(){};

    /**
     * constructor
     * 
     * @param sourceModule
     *            the source module.
     * @param screenId
     *            the screen id.
     * @param inputSource
     *            the input source.
     * @param invocationMethod
     *            the invocation method.
     */
    public InvocationContext(String sourceModule, String screenId,
            String inputSource, String invocationMethod) {
        // Runs Object's constructor; the assignments that follow replace the UNKNOWN defaults with
        // the arguments exactly as given, null included, and leave point null.
        super();
        this.sourceModule = sourceModule;
        this.screenId = screenId;
        this.inputSource = inputSource;
        this.invocationMethod = invocationMethod;
    }

    /**
     * get inputSource.
     *
     * @return inputSource.
     */
    public String getInputSource() {
        // Returns the stored reference unchanged; it is null only if null was passed to the
        // constructor or setter.
        return this.inputSource;
    }

    /**
     * get invocationMethod.
     *
     * @return invocationMethod.
     */
    public String getInvocationMethod() {
        return this.invocationMethod;
    }

    /**
     * get point.
     *
     * @return point.
     */
    public Coordinates getPoint() {
         // Returns the same Coordinates instance handed to setPoint, not a copy, so the context
         // and its caller share one object.
         return this.point;
    }

    /**
     * get screenId.
     *
     * @return screenId.
     */
    public String getScreenId() {
        return this.screenId;
    }

    /**
     * get sourceModule.
     *
     * @return sourceModule.
     */
    public String getSourceModule() {
        return this.sourceModule;
    }

    /**
     * set inputSource.
     *
     * @param inputSource
     *            inputSource.
     */
    public void setInputSource(String inputSource) {
        // No check against the INPUT_SOURCE constants; any string replaces the previous value.
        this.inputSource = inputSource;
    }

    /**
     * set invocationMethod.
     *
     * @param invocationMethod
     *            invocationMethod.
     */
    public void setInvocationMethod(String invocationMethod) {
        // Stored as given, with no check against the INVOCATEION_METHOD constants.
        this.invocationMethod = invocationMethod;
    }

    /**
     * set point.
     *
     * @param point
     *            the point.
     */
    public void setPoint(Coordinates point) {
        // Keeps the reference without copying; passing null clears the point back to its initial
        // state.
        this.point = point;
    }

    /**
     * set screenId.
     *
     * @param screenId
     *            the screenId.
     */
    public void setScreenId(String screenId) {
        // Stored as given, with no check against the SCREEN_ID constants.
        this.screenId = screenId;
    }

    /**
     * set sourceModule.
     *
     * @param sourceModule
     *            the sourceModule.
     */
    public void setSourceModule(String sourceModule) {
        // Stored as given, with no check against the MODULE constants.
        this.sourceModule = sourceModule;
    }
	
}
