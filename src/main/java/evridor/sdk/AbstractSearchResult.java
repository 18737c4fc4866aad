/*
 * Declares a search result that is also a RouteSegmentList and leaves every accessor abstract, so
 * subclasses supply the count, the description and indexed access, which may throw
 * IndexOutOfBoundsException for an index outside the results.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Detail;
import com.jalnetec.nb.data.PlaceNearby;
import com.jalnetec.nb.data.SearchResult;

public abstract class AbstractSearchResult extends RouteSegmentList {

    // Constructor
    protected AbstractSearchResult () {
    }
    
    public abstract Detail getFirstResult();

    public abstract Detail getSecondResult();

    @Override
    public abstract SearchResult getPoi(int parseCount)
            throws IndexOutOfBoundsException;

    @Override
    public abstract int getResultCount();

    public abstract com.jalnetec.nb.data.ResultDescription getResultDescription();

    public abstract PlaceNearby getItemAt(int parseCount)
            throws IndexOutOfBoundsException;

}
