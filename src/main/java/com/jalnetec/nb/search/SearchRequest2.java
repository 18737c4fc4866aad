/*
 * Collects the parameters of a search request: a required position, an optional geographic
 * position, route offsets and ids, result limits, a search style with its proximity payload, a
 * SearchFilter for name, category, brand and sort filters, and many boolean want... flags read
 * back by getters. The filter helpers all go through getSearchFilter() and act on the SearchFilter
 * it returns, so that object must be in place before they are used. setSearchStyle and setProxPoi
 * change searchStyle, proxParam and sortKey together, and whichever is called last wins.
 */
package com.jalnetec.nb.search;

import com.jalnetec.nb.data.GeographicPosition;
import com.jalnetec.nb.data.Pair;

import java.util.Vector;

import evridor.sdk.BaseListener;
import evridor.sdk.InvocationContext2;
import evridor.sdk.LocationFix;
import evridor.sdk.PositionInfo;

public abstract class SearchRequest2
{
  /**
   * Codes 0 to 2 line up with the bytes that SearchFilter.setSource maps to user, carousel and
   * navigation.
   */
  public static final byte SOURCE_USER = 0;
  public static final byte SOURCE_CAROUSEL = 1;
  public static final byte SOURCE_NAVIGATION = 2;
  /**
   * SOURCE_SCREEN, STYLE_MORE and SOURCE_SUGGESTION hold the values sortKey takes: screen at
   * first, more after a proximity style, and suggestion after setProxPoi.
   */
  public static final String SOURCE_SCREEN = "screen";
  public static final String SOURCE_VOICE = "voice";
  public static final String SOURCE_SUGGESTION = "suggestion";
  public static final String SORT_DISTANCE = "d";
  public static final String SORT_RELEVANCE = "r";
  /**
   * setSearchStyle accepts only these three bytes; any other value throws
   * IllegalArgumentException.
   */
  public static final byte STYLE_DEFAULT = 1;
  public static final byte STYLE_PROX_POI = 2;
  public static final byte STYLE_PROX_MORE = 3;
  public static final String STYLE_MORE = "more";
  public static final String VALUE_CAROUSEL_LITE = "carousel-lite";
  public static final String KEY_SORT = "sort";
  protected PositionInfo position;
  protected PositionInfo geoPosition;
  protected String format;
  protected String scheme;
  protected int width;
  protected byte[] routeId;
  /**
   * Stays -1 until setManeuverNumber is called.
   */
  protected int maneuverNumber = -1;
  protected int routeOffsetEnd;
  protected int routeOffsetStart;
  protected String language = "en-US";
  protected int maxResults = 10;
  /**
   * Never null in the code shown: the default and every reset path fall back to EMPTY_PARAM.
   */
  protected Object proxParam = EMPTY_PARAM;
  protected byte searchStyle = STYLE_DEFAULT;
  protected BaseListener startPosition = null;
  protected BaseListener endPosition = null;
  /**
   * The only public field; callers write it directly, since it has no setter or getter.
   */
  public boolean wantSearchResults = true;
  protected boolean wantCompactAddress;
  private boolean wantContentCoupon;
  private boolean wantContentWeather;
  protected boolean wantExtendedAddress;
  protected boolean wantIconCookie;
  private boolean wantIconId;
  private boolean wantPoiCookies;
  protected boolean wantHoursFlag;
  protected boolean wantPremium;
  private boolean wantPremiumFlag;
  protected boolean wantRatingFlag;
  protected boolean wantReviewFlag;
  protected boolean wantRelatedSearch;
  protected boolean wantResultDescription;
  protected boolean wantSearchResultId;
  protected boolean wantSuggestDistance;
  protected boolean wantHoursOfOperation;
  protected boolean wantSuggestions;
  protected boolean wantFilters;
  protected byte sourceType = SOURCE_USER;
  /**
   * Holds the sort key string and is not a SearchFilter entry; setSortBy writes a separate sort-by
   * filter instead.
   */
  private String sortKey = "screen";
  private String resultKey = "";
  protected int displayLimit;
  private boolean wantAmenityFlag;
  private boolean wantMenuFlag;
  private boolean wantWeatherFlag;
  private boolean wantDistanceFlag;
  private boolean wantTipsFlag;
  // Placeholder used when no proximity parameter is available
  private static final Object EMPTY_PARAM = new byte[0];
  /**
   * Stays null until the first addDataPair, so getDataPairs returns null for a request with no
   * pairs.
   */
  protected Vector dataPairs;
  protected SearchFilter searchFilter;
  private InvocationContext2 routeSession;
  private SearchExtras extras;
  private static final int DEFAULT_MAX_RESULTS = 10;

  protected SearchRequest2(PositionInfo position)
  {
    this.position = position;
    // position must be a LocationFix or a BaseListener; null or any other type throws
    // IllegalArgumentException.
    if ((position == null) || (((!(position instanceof LocationFix)) && (!(position instanceof BaseListener)))))
      throw new IllegalArgumentException("Unknown position type");
  }

  public void addDataPair(Pair pair)
  {
    if (this.dataPairs == null)
      this.dataPairs = new Vector();
    this.dataPairs.addElement(pair);
  }

  public void addFilters(SearchFilter filter)
  {
    getSearchFilter().addFilters(filter);
  }

  public void clearBrands()
  {
    getSearchFilter().clearBrands();
  }

  public void clearCategories()
  {
    getSearchFilter().clearCategories();
  }

  public String getFormat()
  {
    return this.format;
  }

  public String getLanguage()
  {
    return this.language;
  }

  public int getManeuverNumber()
  {
    return this.maneuverNumber;
  }

  public byte[] getRouteID()
  {
    return this.routeId;
  }

  public String getScheme()
  {
    return this.scheme;
  }

  public int getWidth()
  {
    return this.width;
  }

  public boolean isWantPoiCookies()
  {
    return this.wantPoiCookies;
  }

  public void setFlags(boolean wantPremium, boolean wantSuggestions, boolean wantFilters)
  {
    // Sets three flags in one call; wantPremium is also written by setWantPremium, so whichever
    // call runs last wins.
    this.wantPremium = wantPremium;
    this.wantSuggestions = wantSuggestions;
    this.wantFilters = wantFilters;
  }

  public void setGeoPosition(PositionInfo geoPosition)
  {
    this.geoPosition = geoPosition;
    // Only GeographicPosition instances are accepted; null or any other type throws
    // IllegalArgumentException.
    if ((geoPosition == null) || (!(geoPosition instanceof GeographicPosition)))
      throw new IllegalArgumentException("Unknown geographic position type");
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public void setManeuverNumber(int maneuverNumber)
  {
    this.maneuverNumber = maneuverNumber;
  }

  public void setMaxResults(int maxResults)
  {
    this.maxResults = maxResults;
  }

  public void setName(String name)
  {
    getSearchFilter().setName(name);
  }

  public void setCategory(String category)
  {
    getSearchFilter().setCategory(category);
  }

  public void setBrand(String brand)
  {
    getSearchFilter().setBrand(brand);
  }

  public void setSortBy(String sortBy)
  {
    // Goes through setFilter, so a second call replaces the earlier sort-by pair, whereas
    // setCategory and setBrand append.
    getSearchFilter().setFilter(new Pair("sort-by", sortBy));
  }

  public void setPosition(PositionInfo position)
  {
    this.position = position;
  }

  public void setRouteInfo(String format, int routeOffsetStart, int routeOffsetEnd)
  {
    this.format = format;
    this.routeOffsetStart = routeOffsetStart;
    this.routeOffsetEnd = routeOffsetEnd;
  }

  public void setSearchStyle(byte style, SearchResultsBase results)
  {
    // Worked case: STYLE_PROX_POI with results whose getData() returns null stores that style,
    // sets proxParam to EMPTY_PARAM and sortKey to more; STYLE_DEFAULT only resets proxParam and
    // leaves sortKey as it was; style 4 throws.
    if ((style != STYLE_DEFAULT) && (style != STYLE_PROX_MORE) && (style != STYLE_PROX_POI))
      throw new IllegalArgumentException("Unknown search style");
    this.searchStyle = style;
    if ((style == STYLE_PROX_MORE) || (style == STYLE_PROX_POI))
    {
      // results is required only for the two proximity styles; STYLE_DEFAULT ignores it, so null
      // is allowed there.
      if (results == null)
        throw new IllegalArgumentException("ProxPOIInformation cannot be null.");
      this.proxParam = results.getData();
      if (this.proxParam == null)
        this.proxParam = EMPTY_PARAM;
      this.sortKey = "more";
      return;
    }
    this.proxParam = EMPTY_PARAM;
  }

  public void setExtras(SearchExtras extras)
  {
    this.extras = extras;
  }

  public void setProxPoi(SearchResultsBase results)
  {
    // Returns to STYLE_DEFAULT with EMPTY_PARAM and the suggestion sort key, whatever proximity
    // style was set before.
    this.searchStyle = STYLE_DEFAULT;
    this.proxParam = EMPTY_PARAM;
    // results and its getFilter() must both be non-null, since both are dereferenced; the name
    // replaces any earlier name filter rather than being appended.
    setName(results.getFilter().getName());
    setSortKey("suggestion");
  }

  public void setRouteSession(InvocationContext2 routeSession)
  {
    this.routeSession = routeSession;
  }

  public void setStartEnd(BaseListener startPosition, BaseListener endPosition)
  {
    this.startPosition = startPosition;
    this.endPosition = endPosition;
  }

  public void setResultKey(String resultKey)
  {
    this.resultKey = resultKey;
  }

  public void setSortKey(String sortKey)
  {
    this.sortKey = sortKey;
  }

  public void setWantCompactAddress(boolean wantCompactAddress)
  {
    this.wantCompactAddress = wantCompactAddress;
  }

  public void setWantContentCoupon(boolean wantContentCoupon)
  {
    this.wantContentCoupon = wantContentCoupon;
  }

  public void setWantContentWeather(boolean wantContentWeather)
  {
    this.wantContentWeather = wantContentWeather;
  }

  public void setWantExtendedAddress(boolean wantExtendedAddress)
  {
    this.wantExtendedAddress = wantExtendedAddress;
  }

  public void setWantIconId(boolean wantIconId)
  {
    this.wantIconId = wantIconId;
  }

  public void setWantPoiCookies(boolean wantPoiCookies)
  {
    this.wantPoiCookies = wantPoiCookies;
  }

  public void setWantPremium(boolean wantPremium)
  {
    this.wantPremium = wantPremium;
  }

  public void setWantRelatedSearch(boolean wantRelatedSearch)
  {
    this.wantRelatedSearch = wantRelatedSearch;
  }

  public void setWantResultDescription(boolean wantResultDescription)
  {
    this.wantResultDescription = wantResultDescription;
  }

  public void setWantSearchResultId(boolean wantSearchResultId)
  {
    this.wantSearchResultId = wantSearchResultId;
  }

  public void setWantStructuredHoursOfOperation(boolean wantHoursOfOperation)
  {
    // Writes wantHoursOfOperation, which isWantHoursOfOperation reads; setWantHours and
    // isWantHours use the separate wantHoursFlag.
    this.wantHoursOfOperation = wantHoursOfOperation;
  }

  public void setWantSuggestDistance(boolean wantSuggestDistance)
  {
    this.wantSuggestDistance = wantSuggestDistance;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public void setCategoryWithValue(String category, String value)
  {
    getSearchFilter().setCategoryWithValue(category, value);
  }

  public void setDisplayLimit(int displayLimit)
  {
    this.displayLimit = displayLimit;
  }

  public byte getSearchStyle()
  {
    return this.searchStyle;
  }

  public void setBrandWithValue(String brand, String value)
  {
    getSearchFilter().setBrandWithValue(brand, value);
  }

  public int getMaxResults()
  {
    return this.maxResults;
  }

  public PositionInfo getPosition()
  {
    return this.position;
  }

  public String getSortKey()
  {
    return this.sortKey;
  }

  public SearchExtras getExtras()
  {
    return this.extras;
  }

  public String getResultKey()
  {
    return this.resultKey;
  }

  public SearchFilter getSearchFilter()
  {
    return this.searchFilter;
  }

  public boolean isWantIconId()
  {
    return this.wantIconId;
  }

  public boolean isWantContentWeather()
  {
    return this.wantContentWeather;
  }

  public boolean isWantContentCoupon()
  {
    return this.wantContentCoupon;
  }

  public boolean isWantCompactAddress()
  {
    return this.wantCompactAddress;
  }

  public boolean isWantDistance()
  {
    // Reads wantDistanceFlag, set by setWantDistance; it is independent of wantSuggestDistance.
    return this.wantDistanceFlag;
  }

  public boolean isWantTips()
  {
    return this.wantTipsFlag;
  }

  public boolean isWantWeather()
  {
    return this.wantWeatherFlag;
  }

  public boolean isWantMenu()
  {
    return this.wantMenuFlag;
  }

  public boolean isWantAmenity()
  {
    return this.wantAmenityFlag;
  }

  public boolean isWantExtendedAddress()
  {
    return this.wantExtendedAddress;
  }

  public boolean isWantHours()
  {
    return this.wantHoursFlag;
  }

  public PositionInfo getGeoPosition()
  {
    return this.geoPosition;
  }

  public boolean isWantHoursOfOperation()
  {
    return this.wantHoursOfOperation;
  }

  public boolean isWantSuggestDistance()
  {
    return this.wantSuggestDistance;
  }

  public boolean isWantSearchResultId()
  {
    return this.wantSearchResultId;
  }

  public boolean isWantResultDescription()
  {
    return this.wantResultDescription;
  }

  public boolean isWantRelatedSearch()
  {
    return this.wantRelatedSearch;
  }

  public boolean isWantIconCookie()
  {
    return this.wantIconCookie;
  }

  public boolean isWantReviewFlag()
  {
    return this.wantReviewFlag;
  }

  public boolean isWantRatingFlag()
  {
    return this.wantRatingFlag;
  }

  public boolean isWantPremiumFlag()
  {
    return this.wantPremiumFlag;
  }

  public Vector getDataPairs()
  {
    // Returns the field's own Vector, not a copy, or null before any addDataPair.
    return this.dataPairs;
  }

  public byte getSource()
  {
    return this.sourceType;
  }

  public void setSource(byte sourceType)
  {
    // Stores the byte only; the source entry in the SearchFilter is set separately, through
    // SearchFilter.setSource.
    this.sourceType = sourceType;
  }

  public boolean isWantSuggestions()
  {
    return this.wantSuggestions;
  }

  public boolean isWantPremium()
  {
    return this.wantPremium;
  }

  public InvocationContext2 getRouteSession()
  {
    return this.routeSession;
  }

  public int getRouteOffsetStart()
  {
    return this.routeOffsetStart;
  }

  public int getRouteOffsetEnd()
  {
    return this.routeOffsetEnd;
  }

  public BaseListener getStartPosition()
  {
    return this.startPosition;
  }

  public BaseListener getEndPosition()
  {
    return this.endPosition;
  }

  public Object getProxParam()
  {
    // With no payload set, this is the shared zero-length byte array from EMPTY_PARAM, which
    // callers cannot reach by name because it is private.
    return this.proxParam;
  }

  public boolean isWantFilters()
  {
    return this.wantFilters;
  }

  public int getDisplayLimit()
  {
    return this.displayLimit;
  }

  public void setRouteId(byte[] routeId)
  {
    // Stores the array reference as given; getRouteID returns that same array.
    this.routeId = routeId;
  }

  public void setWantPremiumFlag(boolean wantPremiumFlag)
  {
    // Writes wantPremiumFlag, which is separate from the wantPremium set by setWantPremium and
    // setFlags.
    this.wantPremiumFlag = wantPremiumFlag;
  }

  public void setWantIconCookie(boolean wantIconCookie)
  {
    this.wantIconCookie = wantIconCookie;
  }

  public void setWantReviewFlag(boolean wantReviewFlag)
  {
    this.wantReviewFlag = wantReviewFlag;
  }

  public void setWantHours(boolean wantHoursFlag)
  {
    this.wantHoursFlag = wantHoursFlag;
  }

  public void setWantAmenity(boolean wantAmenityFlag)
  {
    this.wantAmenityFlag = wantAmenityFlag;
  }

  public void setWantMenu(boolean wantMenuFlag)
  {
    this.wantMenuFlag = wantMenuFlag;
  }

  public void setWantWeather(boolean wantWeatherFlag)
  {
    // wantWeatherFlag is separate from wantContentWeather, which setWantContentWeather sets.
    this.wantWeatherFlag = wantWeatherFlag;
  }

  public void setWantDistance(boolean wantDistanceFlag)
  {
    this.wantDistanceFlag = wantDistanceFlag;
  }

  public void setWantTips(boolean wantTipsFlag)
  {
    this.wantTipsFlag = wantTipsFlag;
  }
}
