package evridor.sdk;

import com.jalnetec.nb.data.ProxmatchEvent;
import com.jalnetec.nb.data.SearchArea;
import com.jalnetec.nb.data.SearchResponse;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.search.SearchResultsBase;

public abstract class RouteSegmentList extends SearchResultsBase {

    /**
     * The constructor is protected, so instances only come from subclasses.
     */
    protected RouteSegmentList() {
    }

    public abstract SearchArea getSearchArea();

    /**
     * The indexed getters declare IndexOutOfBoundsException for an index outside the available
     * range.
     */
    public abstract SearchResult getResultItem(int index) throws IndexOutOfBoundsException;

    public abstract int getProxMatchContentCount();

    public abstract int getProxMatchSummaryCount();

    public abstract int getResultCount();

    public abstract ProxmatchEvent getContentMatch(int index) throws IndexOutOfBoundsException;

    public abstract SearchResponse getSummaryMatch(int index) throws IndexOutOfBoundsException;

    public abstract void setPayload(Object payload);
}
