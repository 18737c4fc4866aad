package evridor.sdk;

/**
 * Listener for search results.
 * 
 */
public interface SearchResultListener extends com.jalnetec.nb.RequestListener {

    /**
     * Callback invoked with the results of a search query.
     *
     * @param source The search result data
     * @param requestFactory The request factory passed along with the results
     */
    public void onResult(DataSource2 source, RequestFactory requestFactory);
}
