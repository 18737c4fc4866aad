package com.evridor.search.singlesearch;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.SearchRegion;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.search.singlesearch.SingleSearchFilter;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;

import evridor.sdk.SearchHandle;
import evridor.sdk.SearchRequestFactory;
import evridor.sdk.SuggestionSearchHandler;

/**
 * Used to submit a singleSearch suggestion request to the server.
 * <p/>
 * Upon successful execution returns a
 * {@link com.evridor.search.singlesearch.SuggestionSearchInformation}.
 */
public class SuggestionSearchRequest implements LTKObject, LTKRequest {

    /**
     * Explore search type.
     * Use value is 3.
     */
    public static final int SEARCH_TYPE_EXPLORE = 3;

    /**
     * Interest search type.
     * Use value is 2.
     */
    public static final int SEARCH_TYPE_INTEREST = 2;

    /**
     * Suggest search type.
     * Use value is 1.
     */
    public static final int SEARCH_TYPE_SUGGEST = 1;
    private SearchHandle nbSearchTask;

    /**
     * Constructs a suggestion search request.
     *
     * @param ltkContext   the context object
     * @param type         the search type for this suggestion
     * @param keyword      user entered keyword to filter the result
     * @param regions      the search regions
     * @param listener     a listener that the SuggestionSearchInformation will get callbacks on
     * @param config       the SingleSearchConfiguration under which this request is made
     */
    public SuggestionSearchRequest(LTKContext ltkContext, int type, String keyword,
                                   SearchRegion[] regions, SuggestionSearchListener listener,
                                   SingleSearchConfiguration config) {
        // ltkContext is dereferenced for its language before validation, so a null context fails
        // here with NullPointerException.
        this(ltkContext, type, keyword, regions, listener, config, ltkContext.getLanguage());
    }

    /**
     * Constructs a suggestion search request.
     *
     * @param ltkContext   the context object
     * @param type         the search type for this suggestion
     * @param keyword      user entered keyword to filter the result
     * @param regions      the search regions
     * @param listener     a listener that the SuggestionSearchInformation will get callbacks on
     * @param config       the SingleSearchConfiguration under which this request is made
     * @param language     specified the language for search
     */
    public SuggestionSearchRequest(LTKContext ltkContext, int type, String keyword,
                                   SearchRegion[] regions, SuggestionSearchListener listener,
                                   SingleSearchConfiguration config, String language) {

        SingleSearchValidator.validateRegionListenerConfig(ltkContext, regions, listener, config);
        // Unlike the suggestion list request, a keyword is required; it is checked before the
        // slice-size default is written.
        SingleSearchValidator.checkNotEmptyString("keyword", keyword);
        // An unset slice size (-1) defaults to 10, stored back into the caller's configuration.
        if (config.getSliceSize() == -1) {
            config.setSliceSize(10);
        }

        SingleSearchParameters nbiParameters = SingleSearchParameterFactory.createSingleSearchParameters(ltkContext,
                keyword, regions, toNavSearchType(type), null, config, language);
        // Interest and explore share source 32; suggest and any unrecognised type value get 21,
        // because type is never range-checked.
        if (type == SEARCH_TYPE_INTEREST || type == SEARCH_TYPE_EXPLORE) {
            ((SingleSearchFilter) nbiParameters.getSearchFilter()).setSource((byte) 32);
        } else {
            ((SingleSearchFilter) nbiParameters.getSearchFilter()).setSource((byte) 21);
        }
        SuggestionSearchListenerImpl adapter = new SuggestionSearchListenerImpl(this, listener);
        NBIContextImpl iNBIContext = (NBIContextImpl) ltkContext.getInternalObject();
        nbSearchTask = new SearchHandle(SearchRequestFactory.createSearch(new SuggestionSearchHandler(adapter), iNBIContext.getNbContext()),
                nbiParameters);
        // Registering the context comes last, so a constructor that throws leaves the shared
        // manager untouched.
        SuggestionSearchManager.getInstance().attachContext(ltkContext);
    }

    // Only the interest type maps to search type 9; every other type uses 2.
    private int toNavSearchType(int type) {
        switch (type) {
            case SEARCH_TYPE_INTEREST:
                return 9;
            case SEARCH_TYPE_EXPLORE:
            case SEARCH_TYPE_SUGGEST:
            default:
                return 2;
        }
    }

    @Override
    public void cancelRequest() {
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 0, "SingleSearchRequest.cancelRequest()", "");
        }
        // Cancellation goes through the shared manager rather than the search handle, matching
        // startRequest, which submits through it.
        SuggestionSearchManager.getInstance().release(this);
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
        // The request is handed to the manager rather than started on the handle directly, as the
        // other request types do.
        SuggestionSearchManager.getInstance().submit(this);
        if (SdkConfig.traceEnabled) {
            NbiEventLogger.logApiCall((byte) 1, "SingleSearchRequest.startRequest()", "");
        }
    }
}
