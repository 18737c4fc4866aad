package evridor.sdk;

import com.jalnetec.nb.data.TrafficIncidentResult;
import com.jalnetec.nb.search.SearchResultsBase;

/**
 * Base for result lists. Subclasses supply the count and indexed access, with valid indexes from 0
 * to getResultCount() - 1.
 */
public abstract class SearchResultList2 extends SearchResultsBase {
    protected SearchResultList2() {}

    /*
	 * Returns the number of search result available in this list.
	 */
    public abstract int getResultCount();

    /**
     * Return search result at a specific index. Valid indexes are [0,
     * ResultCount -1].</br>
     *
     * @param index
     * @return the search result at the given index
     */
    public abstract TrafficIncidentResult getResult(int index) throws IndexOutOfBoundsException;

}
