package com.evridor.search.singlesearch;

import com.evridor.common.InvocationContext;

/**
 * Provides additional options to search for results. With SingleSearchConfiguration class, you can set the desired efficacy for search result
 * by specifying the possible extra details to search for.
 * By creating the SingleSearchConfiguration object, you can configure these following settings for SingleSearch:
 * <li>Slice size of the search results
 * <li>Search address only or search POIs
 * <li>Is extended address included in the search result
 * <li>Is compact address included in the search result
 * <li>Is coupon included in the search result
 * <li>Is weather included in the search result
 * <li>Is premium POI included in the search result
 * When the configuration for a search is set, you can retrieve it anytime afterwards.
 * 
 *  @see SingleSearchRequest
 *  
 */
public class SingleSearchConfiguration {

	/**
	 * This is the initial slice size. The two request constructors that replace -1 write a literal
	 * 10, so changing this constant does not change that replacement.
	 */
	private static final int SLICE_RESULTS_DEFAULT = 10;

	/**
	 * Only the keyword-and-categories request constructor reads this, setting the result style to
	 * "address-only". The other constructors ignore it.
	 */
	private boolean searchAddressOnly = false;

	/**
	 * When true, the factory requests weather and skips the block that requests hours, ratings,
	 * images, tips and coupons and turns reviews off. When false, that block runs instead, so the
	 * two never apply together.
	 */
	private boolean wantContentWeather = false;

	/**
	 * This is one of three flags that default to true. The factory always forwards it, so POI
	 * cookies are requested unless a caller clears the flag.
	 */
	private boolean wantPoiCookies = true;

	private boolean wantContentCoupon = false;

	/**
	 * When true, the factory also sets fixed icon options. When false, it leaves both premium and
	 * icon options untouched rather than clearing them.
	 */
	private boolean wantPremium = false;

	private boolean wantResultDescription = false;

	private boolean wantRelatedSearch = false;

	private boolean wantSearchResultId = false;

	private boolean wantSuggestDistance = false;

	/**
	 * Compact and extended addresses default to true and are forwarded as given. The keyword-only
	 * request constructor takes no configuration and requests both itself.
	 */
	private boolean wantCompactAddress = true;

	private boolean wantExtendedAddress = true;

	/**
	 * There is no range check: zero, negative and large values go straight into the request
	 * parameters. The suggestion and keyword-and-categories request constructors replace -1 with
	 * 10 by writing into this object, so a shared configuration keeps 10 afterwards.
	 */
	private int sliceSize = SLICE_RESULTS_DEFAULT;

	/**
	 * The parameter factory maps only 0, 2 and 4 to a result options call; any other value makes
	 * no such call.
	 */
	private int extendedConfiguration = 0;

	/**
	 * This is null by default, and the factory then attaches no invocation context. It is read
	 * only while request parameters are built, so setting it afterwards does not reach an existing
	 * request; SingleSearchRequest.updateInvocationContext serves that case.
	 */
	private InvocationContext invocationContext;

	/**
	 * This defaults to false by Java field initialisation, as does the structured hours flag
	 * below.
	 */
	private boolean wantIconId;

	private boolean wantStructuredHoursOfOperation;

	/**
	 * Gets the extended configuration value.
	 * <br>0 indicates default result options.
	 * <br>2 and 4 select alternative result options.
	 * @return extendedConfiguration
	 */
	public int getExtendedConfiguration() {
		return extendedConfiguration;
	}

	/**
	 * Gets InvocationContext for updating request with InvocationContext.
	 *
	 * @return the invocation context
	 */
	public InvocationContext getInvocationContext() {
		return invocationContext;
	}

	/**
	 * Gets the current slice size limit. The default is ten.
	 * 
	 * @return This search result size limit
	 */
	public int getSliceSize() {
		return sliceSize;
	}

	/**
	 * Gets if only address is to be searched for. If true, address is searched
	 * for and POIs are ignored.
	 * 
	 * @return True, if only the address is searched for.
	 */
	public boolean isSearchAddressOnly() {
		return searchAddressOnly;
	}

	/**
	 * {@code true} if the client is interested in getting a compact address of
	 * the result.
	 * 
	 * @return {@code true} if the client is interested in getting a compact
	 *         address of the result.
	 */
	public boolean isWantCompactAddress() {
		return wantCompactAddress;
	}

	/**
	 * {@code true} if the client is interested in getting coupon content inside
	 * POI info, {@code false} otherwise.
	 * 
	 * @return {@code true} if the client is interested in getting coupon content
	 *         inside POI info, {@code false} otherwise.
	 */
	public boolean isWantContentCoupon() {
		return wantContentCoupon;
	}

	/**
	 * @return {@code true} if wantContentWeather is enabled, {@code false} otherwise.
	 */
	public boolean isWantContentWeather() {
		return wantContentWeather;
	}

	/**
	 * {@code true} if the client is interested in getting the extended address
	 * fall back information in the address, {@code false} otherwise.
	 * 
	 * @return {@code true} if the client is interested in getting the extended
	 *         address fall back information in the address, {@code false} otherwise.
	 */
	public boolean isWantExtendedAddress() {
		return wantExtendedAddress;
	}

	/**
	 * Return the SingleSearch request shall return IconIds for POIs.
	 * @return boolean true if search want iconId.
	 */
	public boolean isWantIconId() {
		return wantIconId;
	}

	/**
	 * {@link #setWantPoiCookies(boolean)}
	 * 
	 * @return If poi cookies are enabled. The default value is true.
	 */
	public boolean isWantPoiCookies() {
		return wantPoiCookies;
	}

	/**
	 * Gets if want premium is enabled.
	 * 
	 * @return boolean if want premium content is enabled 
	 */
	public boolean isWantPremium() {
		return wantPremium;
	}

	/**
	 * Checks if related search and also get the related search suggestion
	 * strings. The default is false.
	 * 
	 * @return True, if related search terms are returned.
	 */
	public boolean isWantRelatedSearch() {
		return wantRelatedSearch;
	}

	/**
	 * Determines if the result description should also be returned. The default
	 * is false.
	 * 
	 * @return If the result description is returned.
	 */
	public boolean isWantResultDescription() {
		return wantResultDescription;
	}

	/**
	 * {@link #setWantSearchResultId(boolean)}
	 * 
	 * @return If SearchResultId is enabled. The default value is false.
	 */
	public boolean isWantSearchResultId() {
		return wantSearchResultId;
	}

	/**
	 * {@link #setWantStructuredHoursOfOperation(boolean)}
	 * 
	 * @return If StructuredHoursOfOperation is enabled. The default value is false.
	 */
	public boolean isWantStructuredHoursOfOperation() {
		return wantStructuredHoursOfOperation;
	}

	/**
	 * Gets whether the suggested-distance query parameter is requested.
	 * The default is false.
	 * 
	 * @return True if the suggested-distance parameter is returned.
	 */
	public boolean isWantSuggestDistance() {
		return wantSuggestDistance;
	}

	/**
	 * Sets the value of extendedConfiguration. Default value is 0, in which case
	 * the default result options are requested.
	 * @param extendedConfiguration
	 *            the extendedConfiguration to set
	 */
	public void setExtendedConfiguration(int extendedConfiguration) {
		this.extendedConfiguration = extendedConfiguration;
	}

	/**
	 * Sets the InvocationContext that is sent with the request.
	 *
	 * @param invocationContext the invocation context
	 */
	public void setInvocationContext(InvocationContext invocationContext) {
		this.invocationContext = invocationContext;
	}

	/**
	 * Sets the flag indicating if the request is limited to addresses only. By
	 * default, set to false.
	 * 
	 * @param searchAddressOnly
	 *            The search Address only flag.
	 */
	public void setSearchAddressOnly(boolean searchAddressOnly) {
		this.searchAddressOnly = searchAddressOnly;
	}

	/**
	 * When searching for result, only return upto the result limit. The
	 * default value is 10. This limit should be positive integer
	 * 
	 * @param sliceSize
	 *            Maximum number of results.
	 */
	public void setSliceSize(int sliceSize) {
		this.sliceSize = sliceSize;
	}

	/**
	 * Sets if client wants compact address for this POI.
	 * 
	 * @param wantCompactAddress
	 *            True if the compact address is requested.
	 */
	public void setWantCompactAddress(boolean wantCompactAddress) {
		this.wantCompactAddress = wantCompactAddress;
	}

	/**
	 * Sets if client is interested in getting coupon content inside POI info.
	 * 
	 * @param isWantContentCoupon
	 *            True if coupon content is requested.
	 */
	public void setWantContentCoupon(boolean isWantContentCoupon) {
		this.wantContentCoupon = isWantContentCoupon;
	}

	/**
	 * Puts wantContentWeather into the request if set to true. Weather content is not returned by default.
	 * 
	 * @param wantContentWeather Whether to include the WeatherContent in the POI.
	 */
	public void setWantContentWeather(boolean wantContentWeather) {
		this.wantContentWeather = wantContentWeather;
	}

	/**
	 * Sets if client is interested in getting the extended address fall back
	 * information in the address.
	 * 
	 * @param wantExtendedAddress
	 *            True if the extended address is requested.
	 */
	public void setWantExtendedAddress(boolean wantExtendedAddress) {
		this.wantExtendedAddress = wantExtendedAddress;
	}

	/**
	 * set want iconId into the query parameter in the request
	 * 
	 * @param wantIconId
	 *            false if iconId is not needed, default as false
	 */
	public void setWantIconId(boolean wantIconId) {
		this.wantIconId = wantIconId;
	}

	/**
	 * Sets whether or not to ask the server for POI cookies. The default is
	 * true.
	 * 
	 * @param wantPoiCookies
	 *            true if want server to return poi cookies
	 */
	public void setWantPoiCookies(boolean wantPoiCookies) {
		this.wantPoiCookies = wantPoiCookies;
	}

	/**
	 * Puts the want premium param to requests if set to true. Premium content is not returned by default.
	 * 
	 * @param wantPremiumContent Whether to include the PremiumContent in the POI.
	 */
	public void setWantPremium(boolean wantPremiumContent) {
		this.wantPremium = wantPremiumContent;
	}

	/**
	 * Sets if related-search is true then the server will return a list of
	 * related search strings if possible. The default is false
	 * 
	 * @param wantRelatedSearch
	 *            True if related search terms are also returned.
	 */
	public void setWantRelatedSearch(boolean wantRelatedSearch) {
		this.wantRelatedSearch = wantRelatedSearch;
	}

	/**
	 * Puts the want result-description query parameter into the request if set
	 * to true; Default is false.
	 * 
	 * @param wantResultDescription
	 *            True if the result description is also requested.
	 */
	public void setWantResultDescription(boolean wantResultDescription) {
		this.wantResultDescription = wantResultDescription;
	}

	/**
	 * set want search result id into the query parameter in the request
	 * 
	 * @param wantSearchResultId
	 *            true if search result id is needed, default as false
	 */
	public void setWantSearchResultId(boolean wantSearchResultId) {
		this.wantSearchResultId = wantSearchResultId;
	}

	/**
	 * set want structured hours of operation into the query parameter in the request
	 * 
	 * @param wantStructuredHoursOfOperation
	 *            true if StructuredHoursOfOperation is needed, default as false
	 */
	public void setWantStructuredHoursOfOperation(boolean wantStructuredHoursOfOperation) {
		this.wantStructuredHoursOfOperation = wantStructuredHoursOfOperation;
	}

	/**
	 * Puts the suggested-distance query parameter in the request if set to
	 * true. The default is false.
	 * 
	 * @param suggestDistance
	 *            True if the suggested-distance parameter is set.
	 */
	public void setWantSuggestDistance(boolean suggestDistance) {
		this.wantSuggestDistance = suggestDistance;
	}
}
