/*
 * Common state for search results: the filter holder, a relevance score, opaque iteration data and
 * a finished flag that subclasses set. hasMoreResults reports the negation of that flag.
 */
package com.jalnetec.nb.search;

import com.jalnetec.nb.search.SearchResultSet.ScoredText;

public abstract class SearchResultsBase {
	protected SearchFilterHolder filter;
	
	protected ScoredText relevance;
	protected Object data;
	protected boolean finished;
	protected SearchResultsBase(){
		
	}
	/**
	 * Retrieves the search filter of this search info.
	 *     
	 * @return SearchFilterHolder
	 */
	public SearchFilterHolder getFilter(){
		return filter;
	}
	public boolean hasMoreResults(){
		return !finished;
	}
	public Object getData(){
		return this.data;
	}
	public ScoredText getRelevance(){
		return relevance;
	}
}
