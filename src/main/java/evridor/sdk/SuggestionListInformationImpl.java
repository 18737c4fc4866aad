package evridor.sdk;

import com.evridor.common.data.SuggestionList;
import com.evridor.search.singlesearch.SuggestionListInformation;
import com.jalnetec.nb.search.singlesearch.SuggestListResult;

/**
 * Keeps information of the SuggestionList.
 */
public class SuggestionListInformationImpl implements SuggestionListInformation
{
	private SuggestListResult searchResult;

	/**
	 * Constructs this object with a SuggestListResult object.
	 * @param searchResult
	 */
	public SuggestionListInformationImpl(Object searchResult)
	{
		// Any object other than a SuggestListResult fails here with ClassCastException. A null is
		// accepted, but every later count or list call then fails.
		this.searchResult = (SuggestListResult) searchResult;
	}

    /**
     * Returns the associated object. 
     * @return The internal data associated with this object.
     */
	@Override
	public Object getInternalObject()
	{
		return searchResult;
	}

	@Override
	public int getResultCount()
	{
		return searchResult.getResultCount();
	}

	@Override
	public SuggestionList getSuggestionList(int index)
	{
		// Each call wraps a fresh SuggestionList.
		return new SuggestionList(searchResult.getList(index));
	}

	@Override
	public boolean hasMoreResults()
	{
		// This type never offers further pages.
		return false;
	}
}
