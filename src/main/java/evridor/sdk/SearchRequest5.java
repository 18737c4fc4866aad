/*
 * Factory base for fuel searches: create checks its arguments and returns a FuelSearchRequest, and
 * subclasses implement execute to run one FuelSearch.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.search.BaseSearchRequest;
import com.jalnetec.nb.search.fuel.internal.FuelSearchRequest;

public abstract class SearchRequest5 extends BaseSearchRequest
{
    protected SearchRequest5() {}
    
    public static SearchRequest5 create(ResponseCallback listener, LogBase nbContext) throws IllegalArgumentException {    
        // The context is checked before the listener, so when both are invalid the error names the
        // context.
        if (nbContext == null || !nbContext.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        return new FuelSearchRequest(listener, nbContext);
    }         
    
    public abstract void execute(FuelSearch fuelSearch) throws IllegalStateException;
}
