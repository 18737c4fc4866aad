package evridor.sdk;

import java.util.List;

/**
 * A filter knows whether to accept a given item.
 */
public interface ItemFilter {
    /**
     * Returns true if the item should be accepted.
     */
    public boolean accept(com.jalnetec.nb.data.RouteRegion item);

    /**
     * Gets the filtered items.
     * 
     * @return the filtered items.
     */
    public List getItems();
}
