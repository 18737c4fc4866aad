/*
 * Wraps a SearchFilter and forwards each lookup to it; getName reads the value under the key name.
 */
package com.jalnetec.nb.search;

public class SearchFilterHolder {
	private SearchFilter searchFilter;
	
	public SearchFilterHolder(SearchFilter filter) {
		searchFilter = filter;
	}
	public String getName() {
		return searchFilter.getValue("name");
	}
	
	public String getValue(String key) {
		return searchFilter.getValue(key);
	}
	
}
