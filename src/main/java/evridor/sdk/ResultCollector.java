/*
 * Collects results for a set of ServiceRegistry children. It receives overall NavPosition results,
 * per-child results and Place2 errors, sets a result cap, and lets callers add, remove, update and
 * test children.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.NavPosition;

public interface ResultCollector
{

    public abstract void onResult(NavPosition result);

    public abstract void onError(Place2 place);

    public abstract void onItemResult(ServiceRegistry service, NavPosition result);
    
    public abstract void setMaxResults(int count);
    
    public abstract void addItem(ServiceRegistry childService);
    
    public abstract void removeItem(ServiceRegistry childService);
    
    public abstract void updateItem(ServiceRegistry childService);
    
    public abstract boolean containsItem(ServiceRegistry childService);
    
}
