/*
 * Abstract search results with indexed access to POIs, prox-match content and prox-match
 * summaries, plus their counts, a summary filter, result removal and a payload setter. Subclasses
 * supply every operation.
 */
package evridor.sdk;

import com.jalnetec.nb.data.ProxmatchEvent;
import com.jalnetec.nb.data.SearchResponse;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.SearchFilterHolder;
import com.jalnetec.nb.search.SearchResultsBase;

public abstract class RouteSegmentList extends SearchResultsBase {

    protected RouteSegmentList() {
    }

    public abstract SearchFilterHolder getSummary();

    /**
     * Like the other indexed getters, this declares IndexOutOfBoundsException for an index outside
     * its collection.
     */
    public abstract SearchResult getPoi(int index) throws IndexOutOfBoundsException;

    public abstract int getProxMatchContentCount();

    public abstract int getProxMatchSummaryCount();

    public abstract int getResultCount();

    public abstract ProxmatchEvent getProxMatchContentAt(int index) throws IndexOutOfBoundsException;

    public abstract SearchResponse getProxMatchSummaryAt(int index) throws IndexOutOfBoundsException;

    public abstract void setPayload(Object payload);

    public abstract void removeResult(Object result);
}
