package evridor.sdk;

import com.jalnetec.ab.asr.internal.SearchParams;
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
    public abstract SearchParams getRecognition(int index) throws IndexOutOfBoundsException;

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
     * Returns the number of recognitions.
     *
     * @return the number of recognitions.
     */
    public int getRecognitionCount();

    /**
     * returns the location of the first address matched.
     *
     * @return the first address location, or null.
     */
    public GeoPoint getFirstAddressLocation();

    /**
     * return the first POI matched.
     *
     * @return the first POI, or null.
     */
    public SearchResult getFirstPoi();

    /**
     * returns the search id.
     *
     * @return the search id.
     */
    public String getId();

}
