package com.evridor.search.singlesearch;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.SearchRegion;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.nb.search.singlesearch.SingleSearch;

import evridor.sdk.SearchHandle;
import evridor.sdk.SearchRequestFactory;
import evridor.sdk.SuggestionListAdapter;
import evridor.sdk.SuggestionRequest;

/**
 * Used to submit a suggested queries singleSearch request to the server.
 * After the request finished successfully,
 * it returns a SuggestionListInformation object
 * containing a list of SuggestionList.
 */
public class SuggestionListRequest implements LTKObject, LTKRequest {
    /**
     * Slice size used when the configuration does not specify one.
     */

    public static final int SLICE_RESULTS_EXPLORE = 50;
    /**
     * Built once in the constructor and never reassigned, so every method below can delegate to it
     * without a null check.
     */
    private  SearchHandle nbSearchTask;

    /**
     * Constructs a SuggestionListRequest object.
     *
     * @param context       the context object
     * @param regions       the search regions
     * @param listner       a listener that will get callbacks on the SuggestionListInformation object
     * @param configuration the SingleSearchConfiguration under which this request is made
     */
    public SuggestionListRequest(LTKContext context, SearchRegion[] regions,
                                 SuggestionListListener listner,
                                 SingleSearchConfiguration configuration) {

        // context is dereferenced for its language before any validation runs, so a null context
        // fails here with NullPointerException rather than the validator's error.
        this(context, regions, listner, configuration, context.getLanguage());
    }

    /**
     * Constructs a SuggestionListRequest object.
     *
     * @param context       the context object
     * @param regions       the search regions
     * @param listener      the listner will get callbacks on the SuggestionListInformation object
     * @param configuration the SingleSearchConfiguration under which this request is made
     * @param language      specified the language for search
     */
    public SuggestionListRequest(LTKContext context, SearchRegion[] regions,
                                 SuggestionListListener listener,
                                 SingleSearchConfiguration configuration, String language) {

        // Validation runs before the configuration is touched, so invalid arguments leave the
        // caller's configuration unchanged.
        SingleSearchValidator.validateRegionListenerConfig(context, regions, listener, configuration);
        // -1 marks an unset slice size. The default is written into the caller's own configuration
        // object, so reusing that object later keeps 50 instead of -1.
        if (configuration.getSliceSize() == -1) {
            configuration.setSliceSize(SLICE_RESULTS_EXPLORE);
        }


        // No query text is sent; this request carries no keyword.
        SingleSearchParameters nbSearchParam = SingleSearchParameterFactory.createSingleSearchParameters(context, null,
                regions, 13, null, configuration, language);
        nbSearchParam.getSearchFilter().setSource((byte) 32);
        nbSearchParam.setWantIconId(configuration.isWantIconId());
        SuggestionListAdapter adapter = new SuggestionListAdapter(this, listener);
        // The context's internal object must be an NBIContextImpl; any other type fails here with
        // ClassCastException.
        NBIContextImpl nbiContext = (NBIContextImpl) context.getInternalObject();
        nbSearchTask = new SearchHandle(SearchRequestFactory.createSearch(new SuggestionRequest(adapter), nbiContext.getNbContext()),
                nbSearchParam);
    }

    @Override
    public void cancelRequest() {
        nbSearchTask.cancelRequest();
    }

    @Override
    public Object getInternalObject() {
        return nbSearchTask;
    }

    @Override
    public boolean isRequestInProgress() {
        return nbSearchTask.isRequestInProgress();
    }

    @Override
    public void startRequest() {
        ((SingleSearch) nbSearchTask.getRequest()).startSearch((SingleSearchParameters) nbSearchTask.getListener());
    }
}
