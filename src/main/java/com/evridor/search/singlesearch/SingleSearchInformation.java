package com.evridor.search.singlesearch;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.EventSummary;
import com.evridor.common.data.POI;
import com.evridor.common.data.ProxMatchContent;
import com.evridor.common.data.ResultDescription;

/**
 * Provides the additional information for the search results. For each
 * {@link SingleSearchRequest} object, one or more {@code SingleSearchInformation} objects may be returned after processing by the server depending on how many
 * search results match the search criteria. {@code SingleSearchInformation} objects help provide all the information you request such as how many
 * search results are returned, the summaries for the search results, and paginate through multiple pages of the results, etc. You can also get the search results
 * {@link POI}s from this class
 * <p>
 * 
 * To get the actual results returned by the server, use {@link #getPOI(int)} details.
 * 
 * @see SingleSearchRequest
 * 
 */
public interface SingleSearchInformation extends LTKInformation {
    /**
     * Gets the search result object {@link POI} for the specified result index.
     * The index of the first result is zero. Fetching a different result (a different index) that is not yet populated fails with
     * {@link IndexOutOfBoundsException}.
     * 
     * For example, as the user pages through the results, values at various indexes, like 0-9, 10-19, 20-29, etc., lie in different slices. Asking for
     * an index in a different slice that is not yet retrieved, or pre-fetched, results in the exception being thrown.
     * 
     * @param index The search result index.
     * @return This POI at the specified index of this search result.
     * @throws IndexOutOfBoundsException If the specified index is not within the range.
     *         The bounds are {@code 0} (inclusive) to {@code count} (exclusive); {@code count} is the number of results and slices retrieved so far.
     */
    POI getPOI(int index) throws IndexOutOfBoundsException;

    /**
     * Gets proximity match content.  To get proximity match summaries,{@link EventSummary} use {@link #getProxMatchSummary(int)}
     * The index of the first result is zero.
     *
     * @param index The proximity match index.
     * @return The ProxMatchContent of the search result at the given index.
     * @throws IndexOutOfBoundsException If the specified index is not within the range.
     */
    ProxMatchContent getProxMatchContent(int index) throws IndexOutOfBoundsException;

    /**
     * Gets proximity match content count
     *
     * @return The number of proximity match content in this SingleSearchResult. 
     */
    int getProxMatchContentCount();

    /**
     * Gets the matching summary for the specified index. The index of the first
     * result is zero.
     * 
     * The matching summary consists of the list of event summaries. The event
     * is one day or less activity that happens on a given POI. For example a
     * music performance happens in a concert hall. On the other hand, the POI,
     * so the concert hall itself is the original POI information. The matching
     * summary only includes the information related to the event, not POI.
     * 
     * @param index The search result index.
     * @return The proximity summary of the search result at the given index.
     * @throws IndexOutOfBoundsException If the specified index is not within the range.
     *         The bounds are {@code 0} (inclusive) to {@code count} (exclusive); {@code count} is the number of results and slices retrieved so far.
     */
    EventSummary getProxMatchSummary(int index) throws IndexOutOfBoundsException;

    
    /**
     * Gets the proximity match summary count.
     * 
     * @return The number of proximity match summaries in this search result.
     */
    int getProxMatchSummaryCount();

    /**
     * Gets the number of results.
     * 
     * @return The number of search results in this search result.
     */
    int getResultCount();

    /**
     * Gets the result description for this search result. Returns {@code null} if the result description is not returned.
     * 
     * @return The ResultDescription.
     */
    ResultDescription getResultDescription();

    /**
     * This is redeclared from LTKInformation. The next-slice constructor of SingleSearchRequest
     * calls it only for iterator command 2 and throws IllegalStateException when it returns false;
     * command 3 does not consult it.
     */
    @Override
    boolean hasMoreResults();
}
