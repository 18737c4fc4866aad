/*
 * Builds a point-of-interest search filter with the "all" result style and source 0, and can add a
 * "rating" filter pair.
 */
package com.jalnetec.nb.search.poi.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

public class POISearchFilter extends SearchFilter {
	
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	private static final String DEFAULT_RESULT_STYLE = "all";
				
	public POISearchFilter() {
		super();
		this.resultStyle = DEFAULT_RESULT_STYLE;
		setSource((byte) 0);
	}
	
	public void setRating(boolean isReq) {
		// The flag is stored as the text "true" or "false".
		setFilter(new Pair("rating", isReq ? TRUE : FALSE));
	}
}
