package com.evridor.search.singlesearch;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.SuggestionList;

/**
 * Encapsulates the information returned by a {@link SuggestionListRequest}.
 * The information consists of a series of {@link SuggestionList} each containing a list of suggested queries.
 */
public interface SuggestionListInformation extends LTKInformation {

    /**
     * Returns the number of available SuggestionList.
     *
     * @return Number of available SuggestionList
     */
    public int getResultCount();

    /**
     * Returns the SuggestionList contained at the specified <code>index</code>.
     *
     * @param index the index to retrieve a SuggestionList from
     * @return the SuggestionList contained at the given <code>index</code>.
     * @throws IndexOutOfBoundsException if <code>index</code> is out of range
     * (index < 0 || index >= {@link #getResultCount()})
     */
    public SuggestionList getSuggestionList(int index) throws IndexOutOfBoundsException;
}
