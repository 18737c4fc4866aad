/*
 * Keeps a search mode and query in a ClippingRecord, storing the mode via setRect and the query
 * via setDescription2; each getter reads the matching ClippingRecord field back.
 */
package evridor.sdk;

/**
 * Defines the search request with mode and text input.
 */
public class SearchRequest4 extends SearchFilterHolder {
	ClippingRecord params = new ClippingRecord();

	public SearchRequest4(){
	}

	public SearchRequest4(SearchFilterHolder.PhoneContact mode, String query) {
		params.setRect(mode);
		params.setDescription2(query);
	}

	public void setMode(SearchFilterHolder.PhoneContact mode) {
		params.setRect(mode);
	}

	public void setQuery(String query) {
		params.setDescription2(query);
	}

	public SearchFilterHolder.PhoneContact getMode() {
		return params.getRect();
	}

	public String getQuery() {
		return params.getDescription2();
	}
}
