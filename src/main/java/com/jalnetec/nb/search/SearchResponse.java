package com.jalnetec.nb.search;

import java.util.Vector;

/**
 * Represents the response of the server matching a search query.
 *
 */
public interface SearchResponse {
	
	/**
	 * Returns the query.
	 *
	 */
	public String getQuery();


	/**
	 * Returns suggested corrections of the query.
	 * 
	 */
	public Vector getSuggestions();

	/**
	 * Registers a listener for this response.
	 * 
	 */
	public void setListener(com.jalnetec.nb.RequestListener listener);


	/**
	 * Set the query string.
	 *
	 */	
	public void setQuery(String query);

}
