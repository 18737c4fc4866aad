package com.evridor.search.singlesearch;

import com.evridor.common.InvocationContext;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.evridor.common.data.SearchRegion;
import com.evridor.common.data.StaticPOI;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.TimedGeoPoint;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.nb.search.singlesearch.SingleSearchFilter;
import com.jalnetec.nb.search.singlesearch.SingleSearch;
import com.jalnetec.nb.search.singlesearch.SuggestMatch;

import evridor.sdk.RouteSegmentList;
import evridor.sdk.SearchHandle;
import evridor.sdk.SearchHelper;
import evridor.sdk.SearchRequestFactory;
import evridor.sdk.SingleSearchCallback;
import evridor.sdk.SingleSearchRequestHandler;

/**
 * Represents a single search request. Used to request the server to search for POIs based on the keyword, user's location or category
 * (like movies, restaurants, cinemas) within a specified region and location. After the search request is sent, the server returns information about the
 * requested search for your application to process.
 * <p>
 * 
 * Based on the type of your search, a {@code SingleSearchRequest} can be created in several ways:
 * <ul>
 * <li>From the user's location, with
 * {@link #SingleSearchRequest(LTKContext,MapLocation,SearchRegion[],SingleSearchListener,SingleSearchConfiguration)}.
 * <li>From a place and its search filter, with
 * {@link #SingleSearchRequest(LTKContext,Place,SearchRegion[],SingleSearchListener,SingleSearchConfiguration)}.
 * <li>For a specific POI, with
 * {@link #SingleSearchRequest(LTKContext,StaticPOI,Coordinates,SingleSearchListener,SingleSearchConfiguration)}.
 * <li>For another slice of the results of a previous request, with
 * {@link #SingleSearchRequest(LTKContext,SingleSearchRequest,SingleSearchInformation,byte,SingleSearchListener)}.
 * <li>From a suggest match returned by a suggestion search, with
 * {@link #SingleSearchRequest(LTKContext,SuggestionSearchInformation,int,SearchRegion[],SingleSearchListener,SingleSearchConfiguration)}.
 * <li>By keyword, with
 * {@link #SingleSearchRequest(LTKContext,String,SearchRegion[],SingleSearchListener)}.
 * <li>By keyword and categories, with
 * {@link #SingleSearchRequest(LTKContext,String,SearchRegion[],String[],String[],String[],String[],SingleSearchListener,SingleSearchConfiguration)}.
 * </ul>
 * 
 */

public class SingleSearchRequest implements LTKObject, LTKRequest {

	/**
	 * Every constructor assigns this once, and it is never reassigned. The handle always pairs a
	 * SingleSearch with a SingleSearchParameters, which the casts in startRequest depend on.
	 */
	private SearchHandle internalRequest;

	/**
	 * Creates a search request around the given location.
	 * 
	 * @param context LTK context.
	 * @param location The user's nearby Location.
	 * @param regions The search region.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @param config The SingleSearchConfiguration object.
	 */
	public SingleSearchRequest(LTKContext context, MapLocation location, SearchRegion[] regions,
			SingleSearchListener listener, SingleSearchConfiguration config) {
		this(context, location, regions, listener, config, context.getLanguage());
	}

	/**
	 * Creates a search request around the given location.
	 * 
	 * @param context LTK context.
	 * @param location The user's nearby Location.
	 * @param regions The search region.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @param config The SingleSearchConfiguration object.
	 * @param locale The locale for the request.
	 */
	public SingleSearchRequest(LTKContext context, MapLocation location, SearchRegion[] regions,
			SingleSearchListener listener, SingleSearchConfiguration config, String locale) {
		// Validation runs first, so arguments it rejects fail before any parameters or tasks are
		// created.
		SingleSearchValidator.validateLocationSearch(context, location, regions, listener, config);
		SingleSearchParameters singleSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(context, null, regions,
				3, null, config, locale);
		// This is set after the factory call, so the caller's location is applied on top of the
		// parameters derived from the regions.
		singleSearchParam.setLocation((GeoPoint) location.getInternalObject());
		SingleSearchCallback searchCallback = new SingleSearchCallback(this, listener);
		NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());
		SingleSearch singleSearch = SearchRequestFactory.createSearch(new SingleSearchRequestHandler(
				searchCallback), nbiContext.getSearchEngine());
		this.internalRequest = new SearchHandle(singleSearch, singleSearchParam);
	}

	/**
	 * Creates a search request for the given place.
	 * 
	 * @param context LTK context.
	 * @param place The place where best results are to be searched for.
	 * @param regions The search region.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @param config The SingleSearchConfiguration object.
	 */
	public SingleSearchRequest(LTKContext context, Place place, SearchRegion[] regions, SingleSearchListener listener,
			SingleSearchConfiguration config) {
		this(context, place, regions, listener, config, context.getLanguage());
	}

	/**
	 * Creates a search request for the given place.
	 * 
	 * @param context LTK context.
	 * @param place The place where best results are to be searched for.
	 * @param regions The search region.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @param config The SingleSearchConfiguration object.
	 * @param locale The locale for the request.
	 */
	public SingleSearchRequest(LTKContext context, Place place, SearchRegion[] regions, SingleSearchListener listener,
			SingleSearchConfiguration config, String locale) {
		SingleSearchValidator.validatePlaceSearch(context, place, regions, listener, config);
		// When the place filter's internal object is non-null, the factory uses it and never reads
		// the 0 passed as search type.
		SingleSearchParameters singleSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(context, null, regions,
				0, (SearchFilter) place.getSearchFilter().getInternalObject(), config,
				locale);
		SingleSearchCallback searchCallback = new SingleSearchCallback(this, listener);
		NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());
		SingleSearch singleSearch = SearchRequestFactory.createSearch(new SingleSearchRequestHandler(
				searchCallback), nbiContext.getSearchEngine());
		this.internalRequest = new SearchHandle(singleSearch, singleSearchParam);
	}

	/**
	 * Creates a search request for the given POI.
	 * 
	 * @param context LTK context.
	 * @param poi The POI of which the best results are to be requested.
	 * @param coordinates The coordinates of the POI.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @param config The SingleSearchConfiguration object.
	 */
	public SingleSearchRequest(LTKContext context, StaticPOI poi, Coordinates coordinates,
			SingleSearchListener listener, SingleSearchConfiguration config) {
		this(context, poi, coordinates, listener, config, context.getLanguage());
	}

	/**
	 * Creates a search request for the given POI.
	 * 
	 * @param context LTK context.
	 * @param poi The POI of which the best results are to be requested.
	 * @param coordinates The coordinates of the POI.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @param config The SingleSearchConfiguration object.
	 * @param locale The locale for the request.
	 */
	public SingleSearchRequest(LTKContext context, StaticPOI poi, Coordinates coordinates,
			SingleSearchListener listener, SingleSearchConfiguration config, String locale) {

		SingleSearchValidator.validateStaticPoiSearch(context, poi, coordinates, listener, config);
		NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());
		// The POI coordinates become a one-element region array, so no secondary location or
		// multi-region flag is set.
		SingleSearchParameters nbSingleParam = SingleSearchParameterFactory.createSingleSearchParameters(context, null,
				new SearchRegion[] { new SearchRegion(coordinates.getLatitude(), coordinates.getLongitude()) },
				1, null, config, locale);
		// Name and POI id are added as filter pairs. The next line casts the factory's filter to
		// SingleSearchFilter, so it must be of that type.
		nbSingleParam.getSearchFilter().addFilter(new Pair("name", poi.getName()));
		nbSingleParam.getSearchFilter().addFilter(new Pair("poi-id", poi.getPoiId()));
		((SingleSearchFilter) nbSingleParam.getSearchFilter()).setSource((byte) 31);
		SingleSearchCallback searchCallback = new SingleSearchCallback(this, listener);
		SingleSearch singleSearch = SearchRequestFactory.createSearch(new SingleSearchRequestHandler(
				searchCallback), nbiContext.getSearchEngine());
		this.internalRequest = new SearchHandle(singleSearch, nbSingleParam);
	}

	/**
	 * Creates a request for another slice of the results of a previous request.
	 * 
	 * @param context LTK context.
	 * @param oldRequest The previous SingleSearch request.
	 * @param oldInfo The previous SingleSearchInformation returned
	 *            from the previous request.
	 * @param iteratorCommand the manipulation type to iterate in the result
	 *            list. Must be 2 or 3; 2 requests the next slice.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @exception IllegalArgumentException Thrown if the iterator command is not 2 or 3.
	 * @exception IllegalStateException Thrown if the next slice is requested and there are no more results.
	 */
	public SingleSearchRequest(LTKContext context, SingleSearchRequest oldRequest, SingleSearchInformation oldInfo,
			byte iteratorCommand, SingleSearchListener listener) {
		SingleSearchValidator.validateSearchRequest(context, oldRequest, oldInfo, listener);
		// Only 2 and 3 are accepted. Any other byte throws before the previous request's
		// parameters are touched.
		if (iteratorCommand != 2 && iteratorCommand != 3) {
			throw new IllegalArgumentException("invalid iteratorCommand");
		}
		// Only command 2 checks hasMoreResults. Command 3 goes ahead whatever the previous
		// information reports.
		if (iteratorCommand == 2) {
			if (!oldInfo.hasMoreResults()) {
				throw new IllegalStateException("There are no more results for this request");
			}
		}

		// The SingleSearchParameters is taken from the previous request's handle, and that same instance is given
		// to the new handle. It is changed in place by the iterator command rather than rebuilt
		// from a configuration.
		SingleSearchParameters logBase = (SingleSearchParameters) ((SearchHandle) oldRequest.getInternalObject()).getListener();
		// The previous information's internal object must be a RouteSegmentList, since the
		// iterator command is applied together with it.
		logBase.setIterationCommand(iteratorCommand, (RouteSegmentList) oldInfo.getInternalObject());
		SingleSearchCallback searchCallback = new SingleSearchCallback(this, listener);
		NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());
		SingleSearch singleSearch = SearchRequestFactory.createSearch(new SingleSearchRequestHandler(
				searchCallback), nbiContext.getSearchEngine());
		this.internalRequest = new SearchHandle(singleSearch, logBase);
	}

	/**
	 * Creates a search request from a suggest match of a suggestion search.
	 * 
	 * @param context LTK context.
	 * @param information The previous SuggestionSearchInformation
	 *            returned from the Suggest request.
	 * @param suggestedMatchIndex The index of the suggest match returned from the
	 *            Suggest request. The caller can retrieve from input
	 *            information the SuggestMatch which will be used to derive
	 *            the search for the current request.
	 * @param regions The search region.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @param config The SingleSearchConfiguration object.
	 */
	public SingleSearchRequest(LTKContext context, SuggestionSearchInformation information, int suggestedMatchIndex,
			SearchRegion[] regions, SingleSearchListener listener, SingleSearchConfiguration config) {
		this(context, information, suggestedMatchIndex, regions, listener, config, context.getLanguage());
	}

	/**
	 * Creates a search request from a suggest match of a suggestion search.
	 * 
	 * @param context LTK context.
	 * @param information The previous SuggestionSearchInformation
	 *            returned from the Suggest request.
	 * @param suggestedMatchIndex The index of the suggest match returned from the
	 *            Suggest request. The caller can retrieve from input
	 *            information the SuggestMatch which will be used to derive
	 *            the search for the current request.
	 * @param regions The search region.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 * @param config The SingleSearchConfiguration object.
	 * @param locale The locale for the request.
	 */
	public SingleSearchRequest(LTKContext context, SuggestionSearchInformation information, int suggestedMatchIndex,
			SearchRegion[] regions, SingleSearchListener listener, SingleSearchConfiguration config, String locale) {
		SingleSearchValidator.validateSuggestionSearch(context, information, regions, listener, config);
		// Only the lower bound is checked here. An index past the last suggest match is passed to
		// getSuggestMatch unchecked by this constructor.
		SingleSearchValidator.checkNonNegative("suggestionIndex", suggestedMatchIndex);
		// A slice size of -1 becomes 10 on the caller's configuration object itself, before the
		// factory reads it. A configuration shared with other requests keeps 10 afterwards.
		if (config.getSliceSize() == -1) {
			config.setSliceSize(10);
		}
		SingleSearchParameters singleSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(context, null, regions,
				0, ((SuggestMatch) information.getSuggestMatch(suggestedMatchIndex)
						.getInternalObject()).getSearchFilter(), config, locale);
		SingleSearchCallback searchCallback = new SingleSearchCallback(this, listener);
		NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());
		SingleSearch singleSearch = SearchRequestFactory.createSearch(new SingleSearchRequestHandler(
				searchCallback), nbiContext.getSearchEngine());
		this.internalRequest = new SearchHandle(singleSearch, singleSearchParam);
	}

	/**
	 * Creates a keyword search request.
	 * 
	 * @param context LTK context.
	 * @param query The name of the location where best results are to be
	 *            searched for.
	 * @param regions The search region.
	 * @param listener The listener instance of {@link SingleSearchListener}.
	 */
	public SingleSearchRequest(LTKContext context, String query, SearchRegion[] regions, SingleSearchListener listener) {
		// This overload takes no configuration. Slice size, POI cookies, premium and content flags
		// are never set from one here. Related search, search result id and both address forms are
		// always requested.
		SingleSearchValidator.validateRegionListener(context, regions, listener);
		SingleSearchValidator.checkNotEmptyString("keyword", query);
		// regions[0] is read directly, so a non-empty regions array is required by the time this
		// line runs.
		SingleSearchParameters singleSearchParam = new SingleSearchParameters(new LatLon(regions[0].getCenter().getLatitude(), regions[0]
				.getCenter().getLongitude()), "@SEARCH_SCHEME_LOCATION_SEARCH@", 8);
		((SingleSearchFilter) singleSearchParam.getSearchFilter()).setSource((byte) 27);
		if (regions.length > 1) {
			singleSearchParam.setSecondaryLocation(new TimedGeoPoint(regions[1].getCenter().getLatitude(), regions[1]
					.getCenter().getLongitude(), 0, 0L));
			singleSearchParam.setMultiRegion(true);
		}
		if (query.length() > 0) {
			singleSearchParam.setName(query);
		}

		// The language comes only from the context locale; this overload has no language
		// parameter.
		singleSearchParam.setLanguage(((NBIContextImpl) context.getInternalObject()).getLocale());
		singleSearchParam.setWantRelatedSearch(true);
		if (regions[0].getBoundingBox() != null && regions[0].getBoundingBox().getPoint1() != null
				&& regions[0].getBoundingBox().getPoint2() != null) {
			singleSearchParam.setBoundingBox(new LatLon(regions[0].getBoundingBox().getPoint1().getLatitude(),
					regions[0].getBoundingBox().getPoint1().getLongitude()), new LatLon(regions[0].getBoundingBox()
							.getPoint2().getLatitude(),
					regions[0].getBoundingBox().getPoint2().getLongitude()));
		}
		singleSearchParam.setWantSearchResultId(true);
		singleSearchParam.setWantExtendedAddress(true);
		singleSearchParam.setWantCompactAddress(true);

		SingleSearchCallback searchCallback = new SingleSearchCallback(this, listener);
		NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());
		SingleSearch singleSearch = SearchRequestFactory.createSearch(new SingleSearchRequestHandler(
				searchCallback), nbiContext.getSearchEngine());
		this.internalRequest = new SearchHandle(singleSearch, singleSearchParam);
	}

	/**
	 * Creates a search request by keyword and categories.
	 * 
	 * @param context LTK context.
	 * @param query The name of the location where best results are to be
	 *            searched for.
	 * @param regions The search region.
	 * @param categoryIds The IDs pertaining to the category(ies) in which
	 *            the search is to be made.
	 * @param categoryLevels The levels of the categories in which the parent is
	 *            found,hierarchically (e.g. watching a movie can be parent and then
	 *            type of movie, followed by the movie itself).
	 * @param categories The actual categories whether of the parent, or the
	 *            child-category that appears as a sub-category to the
	 *            parent category/ies.
	 * @param languages The languages in which the category is called. For
	 *            example,movies can be called in English, French, etc)
	 * @param listener The listener instance of SingleSearchListener.
	 * @param config The SingleSearchConfiguration object.
	 */
	public SingleSearchRequest(LTKContext context, String query, SearchRegion[] regions, String[] categoryIds,
			String[] categoryLevels, String[] categories, String[] languages, SingleSearchListener listener,
			SingleSearchConfiguration config) {
		this(context, query, regions, categoryIds, categoryLevels, categories, languages, listener, config, context.getLanguage());
	}

	/**
	 * Creates a search request by keyword and categories.
	 * 
	 * @param context LTK context.
	 * @param query The name of the location where best results are to be
	 *            searched for.
	 * @param regions The search region.
	 * @param categoryIds The IDs pertaining to the category(ies) in which
	 *            the search is to be made.
	 * @param categoryLevels The levels of the categories in which the parent is
	 *            found,hierarchically (e.g. watching a movie can be parent and then
	 *            type of movie, followed by the movie itself).
	 * @param categories The actual categories whether of the parent, or the
	 *            child-category that appears as a sub-category to the
	 *            parent category/ies.
	 * @param languages The languages in which the category is called. For
	 *            example,movies can be called in English, French, etc)
	 * @param listener The listener instance of SingleSearchListener.
	 * @param config The SingleSearchConfiguration object.
	 * @param locale The locale for the request.
	 */
	public SingleSearchRequest(LTKContext context, String query, SearchRegion[] regions, String[] categoryIds,
			String[] categoryLevels, String[] categories, String[] languages, SingleSearchListener listener,
			SingleSearchConfiguration config, String locale) {

		SingleSearchValidator.validateRegionListenerConfig(context, regions, listener, config);

		// This is the same -1 to 10 replacement as in the suggestion constructor, again written
		// into the caller's configuration.
		if (config.getSliceSize() == -1) {
			config.setSliceSize(10);
		}

		int queryType;
		// This must be resolved before the factory call, because it becomes the factory's search
		// type: 1 for a non-blank query, 6 otherwise.
		queryType = resolveSearchType(query, categoryIds, categories);

		SingleSearchParameters singleSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(context, query, regions,
				queryType, null, config, locale);

		((SingleSearchFilter) singleSearchParam.getSearchFilter()).setSource((byte) 21);

		// Ids are handled in array order. An id equal to "AIRPORTS", ignoring case, goes to
		// setName instead of setCategory, after the factory has already called setName with the
		// query.
		if (categoryIds != null) {
			for (int i = 0; i < categoryIds.length; i++) {
				if (categoryIds[i] != null && categoryIds[i].equalsIgnoreCase("AIRPORTS")) {
					singleSearchParam.setName(categoryIds[i]);
				} else {
					singleSearchParam.setCategory(categoryIds[i]);
				}
			}
		}
		// This runs after the category id loop, so when categories is non-empty this comma-joined
		// text is the last setName call. For example, {"Food", "Cafe"} gives "Food,Cafe". An empty
		// array leaves the name as it was.
		if (categories != null) {
			if (categories.length > 0) {
				StringBuffer categoriesString = new StringBuffer();
				for (int i = 0; i < categories.length; i++) {
					categoriesString.append(categories[i]);
					if (i != categories.length - 1) {
						categoriesString.append(",");
					}
				}
				singleSearchParam.setName(categoriesString.toString());
			}
		}
		SingleSearchCallback searchCallback = new SingleSearchCallback(this, listener);
		NBIContextImpl nbiContext = ((NBIContextImpl) context.getInternalObject());

		SingleSearch singleSearch = SearchRequestFactory.createSearch(new SingleSearchRequestHandler(
				searchCallback), nbiContext.getSearchEngine());
		// Only this constructor reads isSearchAddressOnly; the other overloads never set the
		// address-only result style.
		if (config.isSearchAddressOnly()) {
			singleSearchParam.getSearchFilter().setResultStyle("address-only");
		}

		this.internalRequest = new SearchHandle(singleSearch, singleSearchParam);
	}

	/**
	 * Resolves the query type of the search: 1 when a query is given, 6 otherwise.
	 * 
	 * @param query The specified query.
	 * @param categoryIds The IDs pertaining to the category(ies) in which
	 *            the search is to be made.
	 * @param categories The categories in which the search is to be made.
	 * @return The resolved search type Integer.
	 */
	private int resolveSearchType(String query, String[] categoryIds, String[] categories) {
		int queryType;

		if (query != null && query.trim().length() > 0) {
			queryType = 1;
			return queryType;
		}

		// Once the query is blank, every path below returns 6, with or without a non-blank
		// category entry. A query of "  " gives 6, while " x " gives 1, because only the trimmed
		// length is tested.
		if (categoryIds != null) {
			for (int i = 0; i < categoryIds.length; i++) {
				if (categoryIds[i] != null && categoryIds[i].trim().length() > 0) {
					queryType = 6;
					return queryType;
				}
			}
		}

		if (categories != null) {
			for (int i = 0; i < categories.length; i++) {
				if (categories[i] != null && categories[i].trim().length() > 0) {
					queryType = 6;
					return queryType;
				}
			}
		}

		queryType = 6;
		return queryType;

	}

	/**
	 * This method is called to cancel the single search requests previously
	 * submitted.
	 */
	@Override
	public void cancelRequest() {
		// One trace call is made before the delegation and one after, told apart by their first
		// argument. Neither call runs while tracing is off.
		if (SdkConfig.traceEnabled) {
			NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.cancelRequest()", "");
		}
		internalRequest.cancelRequest();
		if (SdkConfig.traceEnabled) {
			NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.cancelRequest()", "");
		}
	}

	@Override
	public Object getInternalObject() {
		return this.internalRequest;
	}

	/**
	 * Returns whether the request is in progress.
	 * 
	 * @return boolean True if the request is still being processed.
	 */
	@Override
	public boolean isRequestInProgress() {
		if (SdkConfig.traceEnabled) {
			NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.isRequestInProgress()", "");
		}
		boolean ret = internalRequest.isRequestInProgress();
		if (SdkConfig.traceEnabled) {
			// The boolean result is logged as text by concatenating it with an empty string.
			NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.isRequestInProgress()", ret + "");
		}
		return ret;
	}

	/**
	 * Starts the search request. This method is called once all the parameters
	 * that are required for the requests are set.
	 */
	@Override
	public void startRequest() {
		// The task is started with the handle's SingleSearchParameters. After a next-slice request is built, that
		// SingleSearchParameters is the same instance the earlier request holds.
		if (SdkConfig.traceEnabled) {
			NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.startRequest()", "");
		}
		((SingleSearch) internalRequest.getRequest()).startSearch((SingleSearchParameters) internalRequest.getListener());
		if (SdkConfig.traceEnabled) {
			NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.startRequest()", "");
		}
	}

	/**
	 * update invocation context
	 * @param invocationContext invocation context
	 */
    public void updateInvocationContext(InvocationContext invocationContext){
		// This acts on the existing handle after construction. The configuration's invocation
		// context, by contrast, is read only while the parameters are built.
		SearchHelper.applySearchContext(invocationContext, internalRequest);
    }
}
