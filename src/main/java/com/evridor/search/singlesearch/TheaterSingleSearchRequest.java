/*
 * Builds theater single-search requests and runs each one through a SearchHandle, which pairs a
 * search created by SearchRequestFactory with its SingleSearchParameters. Every constructor
 * validates its inputs and gets parameters, either from SingleSearchParameterFactory or, when
 * iterating, from an earlier request's handle. It then wraps the listener in a
 * SingleSearchListenerAdapter inside a SingleSearchRequestHandler and stores the resulting handle.
 * Nothing is sent until startRequest, which calls startSearch with the parameters held by the
 * handle; cancelRequest and isRequestInProgress forward to the same handle. When
 * SdkConfig.traceEnabled is set, each of those three methods logs an entry call (byte 0) and an
 * exit call (byte 1) around its work.
 */
package com.evridor.search.singlesearch;

import com.evridor.common.InvocationContext;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.RelatedSearch;
import com.evridor.common.data.SearchRegion;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.singlesearch.SingleSearchFilter;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.nb.search.singlesearch.SingleSearch;

import evridor.sdk.RouteSegmentList;
import evridor.sdk.SearchHandle;
import evridor.sdk.SearchHelper;
import evridor.sdk.SearchRequestFactory;
import evridor.sdk.SingleSearchListenerAdapter;
import evridor.sdk.SingleSearchRequestHandler;

public class TheaterSingleSearchRequest implements LTKObject, LTKRequest {
    /**
     * Assigned once in each constructor. It holds the search object and the parameters that
     * startRequest reads back, and getInternalObject exposes it so that a later request can
     * iterate from this one.
     */
    private SearchHandle nbSearchTask;

    /**
     * Builds a follow-up request from an earlier request and the information it returned, reusing
     * that request's parameters with a new iteration command instead of building new ones.
     */
    public TheaterSingleSearchRequest(LTKContext context,
                                      LTKRequest ltkRequest,
                                      SingleSearchInformation ltkInformation,
                                      byte iterationCommand,
                                      TheaterSingleSearchListener listener) {
        // All four arguments are null-checked before any of them is cast or read below.
        SingleSearchValidator.checkNotNull(LTKContext.class.getSimpleName(), context);
        SingleSearchValidator.checkNotNull(TheaterSingleSearchRequest.class.getSimpleName(), ltkRequest);
        SingleSearchValidator.checkNotNull(SingleSearchInformation.class.getSimpleName(), ltkInformation);
        SingleSearchValidator.checkNotNull(TheaterSingleSearchListener.class.getSimpleName(), listener);

        // Only iteration commands 2 and 3 are accepted. Any other byte, for example 0, throws
        // IllegalArgumentException before the earlier parameters are touched.
        if (iterationCommand != 2 &&
                iterationCommand != 3) {
            throw new IllegalArgumentException("invalid iteratorCommand");
        }
        // Command 2 also needs the earlier information to report more results: 2 with
        // hasMoreResults false throws IllegalStateException, while 3 skips this check.
        if (iterationCommand == 2 && !ltkInformation.hasMoreResults()) {
            throw new IllegalStateException("There are no more results for this request");
        }

        // The earlier request must expose a SearchHandle as its internal object, as this class
        // does. The parameters read through getListener then get the iteration command and the
        // earlier information's internal object, cast to RouteSegmentList.
        SearchHandle searchTask = (SearchHandle) ltkRequest.getInternalObject();
        SingleSearchParameters nbSearchParam = (SingleSearchParameters) searchTask.getListener();
        nbSearchParam.setIterationCommand(iterationCommand, (RouteSegmentList) ltkInformation.getInternalObject());
        // A new handler, search and handle are built around those parameters, so cancel and
        // progress calls on this request go to its own handle rather than the earlier request's.
        SingleSearchListenerAdapter adapter = new SingleSearchListenerAdapter(this, listener);
        NBIContextImpl nbiContext = (NBIContextImpl) context.getInternalObject();
        nbSearchTask = new SearchHandle(SearchRequestFactory.createSearch(
                new SingleSearchRequestHandler(adapter), nbiContext.getNbContext()), nbSearchParam);
    }

    /**
     * Delegates using the context's language.
     */
    public TheaterSingleSearchRequest(LTKContext context,
                                      RelatedSearch searchFilter,
                                      SearchRegion[] regions,
                                      TheaterSingleSearchListener listener,
                                      SingleSearchConfiguration configuration) {
        this(context, searchFilter, regions, listener, configuration, context.getLanguage());
    }

    /**
     * @param context       current context
     * @param searchFilter  filter for what category to query
     * @param regions       search regions
     * @param listener      listener to handle errors
     * @param configuration search configuration
     * @param language      specified the language for search
     */
    public TheaterSingleSearchRequest(LTKContext context,
                                      RelatedSearch searchFilter,
                                      SearchRegion[] regions,
                                      TheaterSingleSearchListener listener,
                                      SingleSearchConfiguration configuration, String language) {
        // Context, regions, the RelatedSearch and configuration are validated in one call; the
        // listener is null-checked separately after it.
        SingleSearchValidator.validateRegionListenerConfig(context, regions, searchFilter, configuration);
        SingleSearchValidator.checkNotNull(TheaterSingleSearchListener.class.getSimpleName(), listener);

        // The query is defined by the RelatedSearch's filter, cast to the library SearchFilter,
        // with no keyword and type 0. Unlike the other variants, the slice size is left exactly as
        // configured.
        SingleSearchParameters nbSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(context, null, regions, 0,
                (SearchFilter) searchFilter.getSearchFilter().getInternalObject(), configuration, language);

        SingleSearchListenerAdapter adapter = new SingleSearchListenerAdapter(this, listener);
        NBIContextImpl nbiContext = (NBIContextImpl) context.getInternalObject();
        nbSearchTask = new SearchHandle(SearchRequestFactory.createSearch(
                new SingleSearchRequestHandler(adapter), nbiContext.getNbContext()), nbSearchParam);
    }

    /**
     * Delegates using the context's language.
     */
    public TheaterSingleSearchRequest(LTKContext ltkContext,
                                      SearchRegion[] searchRegions,
                                      TheaterSingleSearchListener listener,
                                      SingleSearchConfiguration singleSearchConfiguration) {
        this(ltkContext, searchRegions, listener, singleSearchConfiguration, ltkContext.getLanguage());
    }

    /**
     * @param ltkContext                 context objects
     * @param searchRegions              search regions
     * @param listener                   listener to handle error
     * @param singleSearchConfiguration  config for this search
     * @param language                   specified the language for search
     */
    public TheaterSingleSearchRequest(LTKContext ltkContext,
                                      SearchRegion[] searchRegions,
                                      TheaterSingleSearchListener listener,
                                      SingleSearchConfiguration singleSearchConfiguration, String language) {

        SingleSearchValidator.validateRegionListenerConfig(ltkContext, searchRegions, listener, singleSearchConfiguration);
        // A slice size of -1 makes this call setExtendedConfiguration(10) on the caller's
        // configuration object before the factory reads it, so that change stays on the caller's
        // object.
        if (singleSearchConfiguration.getSliceSize() == -1) {
            singleSearchConfiguration.setExtendedConfiguration(10);
        }

        // No keyword and no base filter, type 12. The filter is cast to SingleSearchFilter so that
        // its source byte can be set to 29.
        SingleSearchParameters nbSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(ltkContext, null,
                searchRegions, 12, null,
                singleSearchConfiguration, language);

        ((SingleSearchFilter) nbSearchParam.getSearchFilter()).setSource((byte) 29);
        SingleSearchListenerAdapter adapter = new SingleSearchListenerAdapter(this, listener);
        NBIContextImpl nbiContext = (NBIContextImpl) ltkContext.getInternalObject();
        nbSearchTask = new SearchHandle(
                SearchRequestFactory.createSearch(
                        new SingleSearchRequestHandler(adapter),
                        nbiContext.getNbContext()),
                nbSearchParam);
    }

    /**
     * Delegates using the context's language.
     */
    public TheaterSingleSearchRequest(LTKContext ltkContext,
                                      SearchRegion[] searchRegions,
                                      TheaterSingleSearchListener listener,
                                      SingleSearchConfiguration singleSearchConfiguration,
                                      String theaterId, String startTime, String category) {
        this(ltkContext, searchRegions, listener, singleSearchConfiguration, theaterId, startTime, category, ltkContext.getLanguage());

    }

    /**
     * @param ltkContext                 context objects
     * @param searchRegions              search regions
     * @param listener                   listener to handle error
     * @param singleSearchConfiguration  config for this search
     * @param theaterId                  theaterId
     * @param startTime                  startTime
     * @param category                   search category
     * @param language                   specified the language for search
     */
    public TheaterSingleSearchRequest(LTKContext ltkContext,
                                      SearchRegion[] searchRegions,
                                      TheaterSingleSearchListener listener,
                                      SingleSearchConfiguration singleSearchConfiguration,
                                      String theaterId, String startTime, String category, String language) {

        SingleSearchValidator.validateRegionListenerConfig(ltkContext, searchRegions, listener, singleSearchConfiguration);
        // theaterId, startTime and category must all be non-null; category is checked under the
        // name keyName.
        SingleSearchValidator.checkNotNull("theaterID", theaterId);
        SingleSearchValidator.checkNotNull("startTime", startTime);
        SingleSearchValidator.checkNotNull("keyName", category);

        if (singleSearchConfiguration.getSliceSize() == -1) {
            singleSearchConfiguration.setExtendedConfiguration(10);
        }
        // category is passed as the keyword, with type 1. The filter then gets theater-id and
        // start-time as name/value pairs, and source byte 29 as in the region-only variant.
        SingleSearchParameters nbSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(ltkContext, category,
                searchRegions, 1, null, singleSearchConfiguration, language);
        nbSearchParam.getSearchFilter().addFilter(new Pair("theater-id", theaterId));
        nbSearchParam.getSearchFilter().addFilter(new Pair("start-time", startTime));
        ((SingleSearchFilter) nbSearchParam.getSearchFilter()).setSource((byte) 29);

        SingleSearchListenerAdapter adapter = new SingleSearchListenerAdapter(this, listener);
        NBIContextImpl nbiContext = (NBIContextImpl) ltkContext.getInternalObject();
        nbSearchTask = new SearchHandle(SearchRequestFactory.createSearch(
                new SingleSearchRequestHandler(adapter), nbiContext.getNbContext()), nbSearchParam);
    }

    @Override
    public void cancelRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.cancelRequest()", "");
        }
        // Cancellation goes straight to the handle, between the trace entry and exit logs.
        nbSearchTask.cancelRequest();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.cancelRequest()", "");
        }
    }

    @Override
    public Object getInternalObject() {
        return nbSearchTask;
    }

    @Override
    public boolean isRequestInProgress() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.isRequestInProgress()", "");
        }
        // The result is captured first so that the exit trace can log it as a string before it is
        // returned.
        boolean res = nbSearchTask.isRequestInProgress();
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.isRequestInProgress()", String.valueOf(res));
        }
        return res;
    }

    @Override
    public void startRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.startRequest()", "");
        }
        ((SingleSearch) nbSearchTask.getRequest()).startSearch((SingleSearchParameters) nbSearchTask.getListener());
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.startRequest()", "");
        }
    }

    /**
     * Applies the invocation context to this request's handle through
     * SearchHelper.applySearchContext.
     */
    public void updateInvocationContext(InvocationContext ic) {
        SearchHelper.applySearchContext(ic, nbSearchTask);
    }

}
