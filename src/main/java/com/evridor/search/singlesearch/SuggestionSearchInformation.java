package com.evridor.search.singlesearch;

import com.evridor.common.LTKInformation;
import com.evridor.common.data.SuggestMatch;

/**
 * Encapsulates the information returned by a {@link SuggestionSearchRequest}.
 * The information consists of a list of {@link com.evridor.common.data.SuggestMatch}.
 */
public interface SuggestionSearchInformation extends LTKInformation {

    /**
     * Returns the number of available SuggestMatch.
     *
     * @return Number of available SuggestMatch
     */
    public int getResultCount();

    /**
     * Returns the SuggestMatch contained at the specified <code>index</code>.
     *
     * @param index the index to retrieve a SuggestMatch from
     * @return the SuggestMatch contained at the given <code>index</code>.
     * @throws IndexOutOfBoundsException if <code>index</code> is out of range
     *                                   (index < 0 || index >= {@link #getResultCount()})
     */
    public SuggestMatch getSuggestMatch(int index) throws IndexOutOfBoundsException;

}
