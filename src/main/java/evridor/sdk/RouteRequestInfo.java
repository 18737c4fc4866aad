package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SearchResult;

/**
 * This interface defines the abstract behavior of a route search result.
 */
public interface RouteRequestInfo {

    /**
     * returns the item at the given index.
     *
     * @param index
     *            the index of the value to be retrieved.
     * @return the <code>SearchParams</code> object at position
     *         <code>index</code>
     * @exception IndexOutOfBoundsException
     *                if the index argument is out of range.
     */
    public abstract SearchParams getItem(int index) throws IndexOutOfBoundsException;

    /**
     * return the country used in the search.
     *
     * @return the country of the search.
     */
    public String getCountry();

    /**
     * return the language used in the search.
     *
     * @return the language of the search.
     */
    public String getLanguage();

    /**
     * Returns the total number of results.
     *
     * @return the number of results.
     */
    public int getResultTotal();

    /**
     * returns the data source.
     *
     * @return the data source used in this search.
     */
    public GeoPoint getDataSource();

    /**
     * return the search location object.
     *
     * @return the search location object.
     */
    public SearchResult getLocation();

    /**
     * returns the search id.
     *
     * @return the search id.
     */
    public String getId();

}
