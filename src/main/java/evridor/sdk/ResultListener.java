/*
 * Request listener extension that receives search data together with the search request that
 * produced it.
 */
package evridor.sdk;

public interface ResultListener extends com.jalnetec.nb.RequestListener {
	void onResult(SearchResultData data, SearchRequest7 search);
}
