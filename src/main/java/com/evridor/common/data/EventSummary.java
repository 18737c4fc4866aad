package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.data.SearchResponse;

/**
 * EventSummary class provides summary information for the local search
 * request.
 * <p>
 * EventSummary contains information such as the category that has been saved
 * with search request, the request type and time, and the total number of
 * POIs returned in the original query.
 * </p>
 */
public class EventSummary implements LTKObject
{
    /**
     * Every accessor delegates to this response.
     */
    private SearchResponse  internal;

    /**
     * Class constructor with internal SearchResponse
     * 
     * @param object
     *            Internal SearchResponse
     */
    public EventSummary(Object object)
    {
        // The argument must be a SearchResponse, or this cast throws ClassCastException.
        this.internal = (SearchResponse) object;
    }

    /**
     * Returns the category.
     * 
     * @return Category
     */
    public Category getCategory()
    {
        // Each call builds a new Category. The request info must be a RequestInfo for Category's
        // cast to succeed.
        return new Category(this.internal.getRequestInfo());
    }

    /**
     * Return the number of POIs found for the original query.
     * 
     * @return count
     */
    public int getCount()
    {
        return this.internal.getCount();
    }

    /**
     * Returns the Nth filter key-value pair stored.
     * 
     * @param index
     *            index to retrieve filter, in range of (0, GetFilterCount-1)
     *            inclusive
     * @return Pair
     * @throws IndexOutOfBoundsException
     *             index is out of range,
     */
    public Pair getFilter(int index) throws IndexOutOfBoundsException
    {
        // Lookup is by position here, and the result is wrapped in this package's Pair.
        return new Pair(this.internal.getFilterPair(index));
    }

    /**
     * Returns the value of the specified key.
     * 
     * @param key
     *            Key of the filter
     * @return String Value of the filter. Returns Null if the key is not found
     */
    public String getFilter(String key)
    {
        // Lookup is by key here, and the raw value is returned with no wrapping.
        return this.internal.getFilter(key);
    }
    
    /**
     * Returns number of filters.
     * 
     * @return count of filters
     */
    public int getFilterCount()
    {
        return this.internal.getFilterCount();
    }
    
    /**
     * Returns the internal object.
     * 
     * @return Object
     */
    @Override
    public Object getInternalObject()
    {
        return this.internal;
    }
    
    /**
     * Return the time it took LTK to process the original query request.
     * 
     * @return long The SearchResult time.
     */
    public long getTime()
    {
        return this.internal.getTime();
    }

    /**
     * Returns the type of request was saved with the search result.
     * 
     * @return String Search type
     */
    public String getType()
    {
        return this.internal.getType();
    }

    /**
     * Returns the UTC offset of this search result.
     * 
     * @return long UTC offset
     */
    public long getUtcOffset()
    {
    	return this.internal.getUtcOffset();
    }
}
