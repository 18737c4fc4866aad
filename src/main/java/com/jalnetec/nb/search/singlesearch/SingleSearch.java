package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.nb.search.BaseSearchRequest;
import com.jalnetec.nb.search.SearchFilterHolder;
import com.jalnetec.tps.TpsNode;

/**
 * One single search at a time (callers also name it SingleSearchTask / AbstractSingleSearchHandler).
 */
public abstract class SingleSearch extends BaseSearchRequest {
    public static SingleSearch create(SingleSearchListener listener, LogBase context) {
        return new evridor.sdk.SingleSearchHandler(listener, context);
    }

    public abstract void startSearch(SingleSearchParameters params);

    /** The reply's search-filter, or null when it has none. */
    protected SearchFilterHolder parseSummary(TpsNode reply) {
        SingleSearchFilter filter = SearchResultParser.parseSearchFilter(reply);
        return filter == null ? null : new SearchFilterHolder(filter);
    }
}
